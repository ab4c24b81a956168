/*
 * Shows the installed non-system apps as a checkable list, so the user can choose which apps'
 * notifications should flash the light. onCreate starts FlashONCall and walks the PackageManager's
 * installed applications. It turns each kept app into an unchecked Contact_Model with its label,
 * package name and icon, and hands the list to AppListAdapter. The adapter restores and saves each
 * tick in the "FlashonCallSMS" preferences, keyed by package name.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms.notificationflasher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import com.garrilia.studio.apps.flashlight.alert.call.sms.FlashONCall;
import com.garrilia.studio.apps.flashlight.alert.call.sms.R;

import java.util.ArrayList;
import java.util.List;

public class AppList extends AppCompatActivity {
    ListView app_list;
    AppListAdapter listAdapter;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list);
        // FlashONCall must be running before a call rings, to hear its "speakCallerName" broadcast.
        startService(new Intent(this, FlashONCall.class));

        final PackageManager pm = getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        sharedPref = getSharedPreferences("FlashonCallSMS", MODE_PRIVATE);
        prefEditor = sharedPref.edit();
        app_list = findViewById(R.id.appList);
        List<ApplicationInfo> installedApps = new ArrayList<ApplicationInfo>();
        ArrayList<Contact_Model> ArrayAppList = new ArrayList<Contact_Model>();
        for (ApplicationInfo packageInfo : packages) {
            // Updated system apps go into installedApps, and the continue skips the display list,
            // so they never get a row.
            if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                installedApps.add(packageInfo);
                continue;
            }
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Only non-system apps are shown in the list.
                installedApps.add(packageInfo);
                // Every row starts unchecked; AppListAdapter.getView then marks it checked when
                // the saved preference for that package is true.
                ArrayAppList.add(new Contact_Model(pm.getApplicationLabel(packageInfo).toString(), packageInfo.packageName, pm.getApplicationIcon(packageInfo), false));
                Log.e("This is App", pm.getApplicationLabel(packageInfo).toString());
            }
        }
        // The adapter keeps this same list object, so the ticks it records through setChecked live
        // in these models.
        listAdapter = new AppListAdapter(this, ArrayAppList);
        app_list.setAdapter(listAdapter);

    }
}
