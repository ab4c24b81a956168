/*
 * Holds one listed app: its label, package name, icon and whether it is selected for flashing.
 * AppList creates one per non-system app, and AppListAdapter flips the checked flag as the box
 * changes.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms.notificationflasher;

import android.graphics.drawable.Drawable;

public class Contact_Model implements Comparable<Contact_Model> {

    private boolean checked;
    String app_name, package_name;
    Drawable app_icon;


    public Contact_Model() {
    }

    public Contact_Model(String name, String package_name, Drawable icon, boolean checked) {
        this.app_name = name;
        this.package_name = package_name;
        this.app_icon = icon;
        this.checked = checked;
    }

    public String getName() {
        return app_name;
    }

    public void setName(String name) {
        this.app_name = name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public Drawable getAppIcon() {
        return app_icon;
    }

    public void setPackageName(String package_name) {
        this.package_name = package_name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    @Override
    public int compareTo(Contact_Model other) {
        // This orders models by the number parsed from characters 1 to 14 of app_name. Both names
        // must be at least 15 characters long with only digits in that range; otherwise substring
        // or Long.valueOf throws.
        Long date1 = Long.valueOf(app_name.substring(1, 15));
        Long date2 = Long.valueOf(other.app_name.substring(1, 15));

        if (date2 > date1)
            return -1;
        else if (date2.equals(date1))
            return 0;
        else
            return 1;
    }

}
