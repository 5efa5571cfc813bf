/*
 * Fills a list of apps for one department and shows each as a row with two checkboxes, an icon, a
 * name and a package name. add() appends each app both to the adapter's own list and to the base
 * ArrayAdapter. getCount and getItem read only the adapter's own list, so that list sets the row
 * order and sortList reorders it in place. Ticking either checkbox writes straight into the
 * WhiteListApplication for that row and sets haveChangesBeenMade. getSelectedApplications later
 * collects the ticked apps and numbers them.
 */
package com.calvilor.pledgewhitelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.domain.Department;
import com.calvilor.domain.WhiteListApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AppArrayAdapter extends ArrayAdapter<WhiteListApplication> {

    /**
     * Backing list for getCount, getItem and the rows; the copy kept by the base class is not read
     * by these methods.
     */
    private List<WhiteListApplication> applications = new ArrayList<WhiteListApplication>();
    Context context;
    /**
     * Set to true by either checkbox listener on any click, even one that unticks a box ticked
     * earlier; nothing here resets it.
     */
    public boolean haveChangesBeenMade = false;
    /**
     * Given once in the constructor and public so callers can read which department the list
     * belongs to.
     */
    public Department departmentToDisplay;

    @Override
    public void add(WhiteListApplication object) {
        // Appending here as well as in super keeps getCount and getItem, which read only this
        // list, in step with the added items.
        applications.add(object);
        super.add(object);
    }

    public AppArrayAdapter(Context context, int textViewResourceId,Department departmentToDisplay) {
        super(context, textViewResourceId);
        this.context = context;
        this.departmentToDisplay = departmentToDisplay;
    }

    @Override
    public int getCount() {
        return this.applications.size();
    }

    @Override
    public WhiteListApplication getItem(int index) {
        return this.applications.get(index);
    }

    public List<WhiteListApplication> getApplications() {
        return applications;
    }

    /**
     * Returns a new list, but the apps in it are the same objects, whose item IDs are changed as a
     * side effect.
     */
    public ArrayList<WhiteListApplication> getSelectedApplications(){
        Iterator<WhiteListApplication> iterator = applications.iterator();
        // IDs start at 1 and count only selected apps, in current list order. Example: [A
        // selected, B not, C selected] gives A id 1 and C id 2. B keeps whatever ID it had before.
        long count = 1;
        ArrayList<WhiteListApplication> selectedApps = new ArrayList<WhiteListApplication>();
        while(iterator.hasNext()){
            WhiteListApplication app = iterator.next();
            if(app.isSelected()){
                app.setItemID(count++);
                selectedApps.add(app);
            }
        }
        return selectedApps;
    }

    /**
     * Sorts the adapter's own list by name, ignoring case, so getItem(0) becomes the
     * alphabetically first app. The base class's copy keeps insertion order.
     */
    public void sortList(){
        Collections.sort(applications, new Comparator<WhiteListApplication>() {
            @Override
            public int compare(WhiteListApplication lhs, WhiteListApplication rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
    }


    /**
     * Caches only the two checkboxes so they are looked up once per inflated row; the text views
     * and icon are still found on every bind.
     */
    private class ViewHolder{
        public CheckBox checkBoxAppSelected;
        public CheckBox checkBoxAllowInteraction;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        WhiteListApplication application = getItem(position);
        // A new row is inflated only when there is no recycled view. The click listeners are
        // attached once here and reused for every app the row later shows.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.listitem_app, parent, false);

            holder = new ViewHolder();
            holder.checkBoxAppSelected = (CheckBox) convertView.findViewById(R.id.checkBoxSelected);
            holder.checkBoxAllowInteraction = (CheckBox) convertView.findViewById(R.id.checkBoxAllowInteraction);
            convertView.setTag(holder);

            holder.checkBoxAppSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener finds its app through the checkbox tag rather than a captured
                    // variable, because a recycled row shows different apps over time.
                    CheckBox checkBoxSource = (CheckBox) v;
                    ((WhiteListApplication) checkBoxSource.getTag()).setSelected(
                            checkBoxSource.isChecked());
                    haveChangesBeenMade = true;
                }
            });
            holder.checkBoxAllowInteraction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBoxSource = (CheckBox) v;
                    ((WhiteListApplication) checkBoxSource.getTag()).isInteractionAllowed =
                            checkBoxSource.isChecked();
                    haveChangesBeenMade = true;
                }
            });

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind resets both the checked state and the tag, so a recycled row points at its new
        // app. setChecked does not fire an OnClickListener, so binding never sets
        // haveChangesBeenMade.
        holder.checkBoxAppSelected.setChecked(application.isSelected());
        holder.checkBoxAppSelected.setTag(application);
        holder.checkBoxAllowInteraction.setChecked(application.isInteractionAllowed);
        holder.checkBoxAllowInteraction.setTag(application);

        TextView appName = (TextView) convertView.findViewById(R.id.appname);
        appName.setText(application.getName());
        TextView packageName = (TextView) convertView.findViewById(R.id.packagename);
        packageName.setText(application.getPackageName());

        ImageView icon = (ImageView) convertView.findViewById(R.id.imageViewIcon);

        if(application.getIcon()!=null){
            icon.setImageDrawable(application.getIcon());
        } else {
            // A recycled row would otherwise keep the icon of the app it showed before.
            icon.setImageDrawable(null);
        }

        return convertView;
    }
}
