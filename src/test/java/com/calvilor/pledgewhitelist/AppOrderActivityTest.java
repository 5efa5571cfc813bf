/*
 * Drives the app order screen with synthetic touch events and checks the shared
 * StaticValueHolder.apps list, which is both the screen's input and the order it leaves behind.
 * touch sends one event and then advances the main looper a full second, so a DOWN alone outlasts
 * the long-press timeout; drag builds a whole long-press gesture from these. ListAppsActivityTest
 * reuses names and drag.
 */
package com.calvilor.pledgewhitelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.calvilor.domain.StaticValueHolder;
import com.calvilor.domain.WhiteListApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppOrderActivityTest {

    static List<String> names(List<WhiteListApplication> apps) {
        List<String> names = new ArrayList<>();
        for (WhiteListApplication app : apps) {
            names.add(app.getName());
        }
        return names;
    }

    /** Touches the middle of a grid slot, then lets a second pass as a resting finger would. */
    static void touch(RecyclerView grid, int action, int slot) {
        View child = grid.getChildAt(slot);
        // Slot counts laid-out children, not adapter positions; the event lands at the child's
        // centre, so left 0 and right 200 give x 100.
        touch(grid, action, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
    }

    static void touch(RecyclerView grid, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Long-presses the app in slot from, moves the finger over each slot given, and lifts it there. */
    static void drag(AppOrderActivity order, int from, int... over) {
        RecyclerView grid = order.findViewById(R.id.recycler_view);
        touch(grid, MotionEvent.ACTION_DOWN, from);
        for (int slot : over) {
            // The first move after the long press is taken from the item; the next reaches the drag.
            touch(grid, MotionEvent.ACTION_MOVE, slot);
            touch(grid, MotionEvent.ACTION_MOVE, slot);
        }
        // The finger lifts over the last slot given, so over needs at least one entry.
        touch(grid, MotionEvent.ACTION_UP, over[over.length - 1]);
    }

    @Test
    public void dragSwapsTwoAppsButNeverTheFirst() {
        // A fresh list, since the static one outlives each test.
        StaticValueHolder.apps = new ArrayList<>();
        for (String name : new String[] {"A", "B", "C", "D"}) {
            WhiteListApplication app = new WhiteListApplication(name, "com.example." + name, null);
            // Item ids 1 to 4, one per app, as the grid's stable ids.
            app.setItemID(StaticValueHolder.apps.size() + 1);
            StaticValueHolder.apps.add(app);
        }
        AppOrderActivity order = Robolectric.setupActivity(AppOrderActivity.class);
        // Lets layout and posted work finish so grid children exist before they are touched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = order.findViewById(R.id.recycler_view);
        View overlay = order.findViewById(R.id.overlayImageView);

        // A long press on empty space below the row drags nothing.
        touch(grid, MotionEvent.ACTION_DOWN, 10, grid.getChildAt(0).getBottom() + 20);
        touch(grid, MotionEvent.ACTION_UP, 10, grid.getChildAt(0).getBottom() + 20);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // D over the first slot stays put; over B the two trade places and C keeps its slot.
        drag(order, 3, 0, 1);
        // From A, B, C, D: hovering over slot 0 changes nothing, and hovering over slot 1 swaps
        // indices 1 and 3; a shift would have given A, D, B, C instead.
        assertEquals(List.of("A", "D", "C", "B"), names(StaticValueHolder.apps));

        // A drag that the system cancels ends like one the finger ends.
        touch(grid, MotionEvent.ACTION_DOWN, 2);
        touch(grid, MotionEvent.ACTION_CANCEL, 2);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());

        // Saving numbers each app by its list position: D at index 1 gets order 1, B at index 3
        // gets order 3.
        order.onOptionsItemSelected(new RoboMenuItem(R.id.saveAppOrder));
        assertEquals(1, StaticValueHolder.apps.get(1).appOrder);
        assertEquals(3, StaticValueHolder.apps.get(3).appOrder);
    }
}
