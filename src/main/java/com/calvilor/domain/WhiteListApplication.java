/*
 * Holds an installed app's name, package and icon together with its whitelist state: whether it is
 * ticked, whether interaction is allowed, its saved order and a list item id. compareTo looks at
 * appOrder alone, so sorting puts the lowest order first and ties compare as equal.
 */
package com.calvilor.domain;

import android.graphics.drawable.Drawable;

/**
 * An app on the device, and its entry on a whitelist. The natural order is appOrder, the order
 * saved on the server.
 *
 */
public class WhiteListApplication implements Comparable<WhiteListApplication> {

    private String name;
    private String packageName;
    private Drawable icon;
    private boolean selected = false;
    /**
     * The RecyclerView's stable id, set when the selected apps are gathered.
     */
    private long itemID;
    public int appOrder = 0;
    public boolean isInteractionAllowed = false;

    public WhiteListApplication() {
    }

    public WhiteListApplication(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getItemID() {
        return itemID;
    }

    public void setItemID(long itemID) {
        this.itemID = itemID;
    }

    public boolean hasSamePackageName(WhiteListApplication other) {
        // A null packageName never matches, not even another null one; other itself must not be
        // null.
        return packageName != null && packageName.equals(other.getPackageName());
    }

    @Override
    public int compareTo(WhiteListApplication other) {
        // Integer.compare cannot overflow as a subtraction could; for orders 3 and 1 it gives a
        // positive result.
        return Integer.compare(appOrder, other.appOrder);
    }
}
