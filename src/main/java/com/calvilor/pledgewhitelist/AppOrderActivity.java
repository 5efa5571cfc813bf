/*
 * Shows the shared app list from StaticValueHolder.apps as a four-column grid that the user can
 * reorder by dragging. A DragController, given the grid and an overlay image view, handles the
 * touch events. A RecyclerViewAdapter over the same shared list draws the cells. When the save
 * menu item is pressed, each app's appOrder is set to its current position in that list, and the
 * activity finishes with RESULT_OK.
 */
package com.calvilor.pledgewhitelist;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.calvilor.domain.StaticValueHolder;
import com.calvilor.domain.WhiteListApplication;
import com.calvilor.dragdrop.DragController;
import com.calvilor.dragdrop.RecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class AppOrderActivity extends AppCompatActivity implements RecyclerViewAdapter.ItemClickListener {



    private GridLayoutManager gridLayoutManager;
    private ArrayList<WhiteListApplication> apps = null;

    public static String APP_LIST_PARAMETER = "appList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_order);

        // Four columns per row; the same manager is handed to the RecyclerView below.
        gridLayoutManager = new GridLayoutManager(this,4);
        ImageView overlayImageView = (ImageView) findViewById(R.id.overlayImageView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes never resize the view itself, so it can skip a
        // full relayout on item changes.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(gridLayoutManager);
        // Registered as a touch listener so it sees touches on the grid before the item views do;
        // the overlay view is passed in for it to draw into.
        DragController controller = new DragController(recyclerView,overlayImageView,this);
        recyclerView.addOnItemTouchListener(controller);
        // The adapter works on the static shared list itself, not a copy, so the save step below
        // reads the order that list has when the menu item is pressed.
        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(this,StaticValueHolder.apps,this);
        recyclerView.setAdapter(recyclerViewAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_order_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case R.id.saveAppOrder:
                // Store the current display position of each app as its order
                Iterator<WhiteListApplication> iterator = StaticValueHolder.apps.iterator();
                // Numbering starts at 0 and follows list order. Example: after a drag leaves [C,
                // A, B], C gets 0, A gets 1 and B gets 2.
                int count = 0;
                while(iterator.hasNext()){
                    WhiteListApplication app = iterator.next();
                    app.appOrder = count++;
                }
                // Only this path sets RESULT_OK. Leaving with Back returns the default
                // RESULT_CANCELED, and appOrder values stay as they were.
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void itemClicked(WhiteListApplication whiteListApplication) {

    }
}
