/*
 * Lets the user long-press a RecyclerView item and drag it. A gesture detector fed from
 * onInterceptTouchEvent starts the drag, and dragStart hides the pressed child and paints a copy
 * into the overlay ImageView. From then on, intercepting returns true, so moves arrive at
 * onTouchEvent, which shifts the overlay by the finger's distance from the press and swaps the
 * dragged item with the child under the finger through RecyclerViewAdapter. Lifting or cancelling
 * shows the real child again and slides it into place.
 */
package com.calvilor.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * And drag and drop controller ;)
 *
 */
public class DragController implements RecyclerView.OnItemTouchListener {
    private final GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;
    private ImageView overlay;
    private Context mContext;
    private boolean isDragging = false;
    public static final int ANIMATION_DURATION = 100;
    private boolean isFirst = true;
    private View draggingView;
    /**
     * Stable adapter id of the dragged item, so it can still be found after swaps move it to
     * another position; -1 until a drag starts.
     */
    private long draggingId = -1;
    private float startY = 0;
    private float startX = 0;
    private Rect startBounds = null;

    public DragController(RecyclerView rv, ImageView overlayView, Context context) {
        recyclerView = rv;
        overlay = overlayView;
        mContext = context;
        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Set before dragStart so that dragStart can clear it when no child lies under the
                // press.
                isDragging = true;
                dragStart(e.getX(), e.getY());
            }
        };
        gestureDetector = new GestureDetectorCompat(rv.getContext(), gestureListener);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true while dragging makes the RecyclerView route later events to onTouchEvent
        // instead of scrolling; otherwise events only feed the long-press detector.
        if (isDragging) {
            // A gesture cancelled before its first move reaches only this method.
            if (e.getAction() == MotionEvent.ACTION_CANCEL) {
                onTouchEvent(rv, e);
            }
            return true;
        } else {
            gestureDetector.onTouchEvent(e);
            return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int y = (int) e.getY();
        int x = (int) e.getX();
        // Lifting the finger, or a cancelled gesture, ends the drag; every other action moves the
        // overlay.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            dragEnd();
            isDragging = false;
        } else {
            drag(x, y);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private void dragStart(float x, float y) {
        draggingView = recyclerView.findChildViewUnder(x, y);
        // A press on empty space or a gap between items has nothing to drag.
        if (draggingView == null) {
            isDragging = false;
            return;
        }
        View firstView = recyclerView.getChildAt(0);
        isFirst = (draggingView == firstView);
        startX = x;
        startY = y;
        paintViewToOverlay(draggingView);
        // The real child is hidden so that only the overlay copy is seen moving.
        draggingView.setVisibility(View.INVISIBLE);
        draggingId = recyclerView.getChildItemId(draggingView);
        startBounds = new Rect(draggingView.getLeft(), draggingView.getTop(), draggingView.getRight(), draggingView.getBottom());
    }

    private void drag(int x, int y) {
        overlay.setTranslationY(y - startY);
        overlay.setTranslationX(x - startX);
        if (!isInPreviousBounds()) {
            View collidingView = recyclerView.findChildViewUnder(x, y);
            // The child at adapter position 0 is never a swap target.
            if (collidingView != null && recyclerView.getChildPosition(collidingView) != 0) {
                swapViews(collidingView);
            }
        }
    }

    /**
     * Returns false in every case, so drag checks for a swap on every move.
     */
    public boolean isInPreviousBounds() {
        return false;
    }

    /**
     * moveItem exchanges the two items in the adapter's list, and startBounds takes the target
     * child's rect, which dragEnd later uses for the drop animation.
     */
    private void swapViews(View collidingView) {
        long collidingId = recyclerView.getChildItemId(collidingView);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) recyclerView.getAdapter();
        int collidingPosition = adapter.getPositionForId(collidingId);
        int draggedPosition = adapter.getPositionForId(draggingId);
        adapter.moveItem(collidingPosition, draggedPosition);
        startBounds.top = collidingView.getTop();
        startBounds.bottom = collidingView.getBottom();
        startBounds.left = collidingView.getLeft();
        startBounds.right = collidingView.getRight();
    }

    /**
     * Needs the draggingView set by dragStart. The real child starts offset by the overlay's final
     * vertical translation minus startBounds.top and animates to 0 in 100 ms; for example, a
     * translation of 250 and a top of 200 start it 50 pixels low.
     */
    private void dragEnd() {

        overlay.setVisibility(View.INVISIBLE);
        draggingView.setVisibility(View.VISIBLE);
        float endY = overlay.getTranslationY();
        draggingView.setTranslationY(endY - startBounds.top);
        draggingView.animate().translationY(0).setDuration(ANIMATION_DURATION).start();
    }

    private void paintViewToOverlay(View target) {

        // The bitmap matches the view's size; a zero width or height makes createBitmap throw.
        Bitmap bitmapView = Bitmap.createBitmap(
                target.getWidth(), target.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapView);
        Drawable drawable = target.getBackground();

        // If there is either an image or a color in the background then save it
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        target.draw(canvas);

        overlay.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmapView));
        overlay.setVisibility(View.VISIBLE);
        // The overlay sits at the origin, so the translations set in drag alone place it.
        overlay.setTop(0);
        overlay.setLeft(0);
    }
}
