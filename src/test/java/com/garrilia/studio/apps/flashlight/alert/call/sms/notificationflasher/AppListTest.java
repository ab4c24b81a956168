/*
 * Checks AppList against a package manager holding one user app and one system app. Only user apps
 * are listed, and opening the list starts FlashONCall. Ticking a row's box saves a boolean under
 * that package name in the FlashonCallSMS settings, which a later list reads back.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms.notificationflasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.SpannedString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilia.studio.apps.flashlight.alert.call.sms.FlashONCall;
import com.garrilia.studio.apps.flashlight.alert.call.sms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Before
    public void installApps() {
        install("com.example.chat", 0);
        // The system flag should keep this package out of the list.
        install("com.example.settings", ApplicationInfo.FLAG_SYSTEM);
    }

    private static void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // a label can be styled text
        info.applicationInfo.nonLocalizedLabel = new SpannedString(packageName);
        // Installed into Robolectric's package manager before each test, so every new activity
        // sees both apps.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ListView open(AppList activity) {
        // Runs pending main-thread work so the list is filled before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.appList);
    }

    /**
     * Finds the row by its package-name text, so the test does not depend on the order of rows.
     */
    private static CheckBox checkBoxOf(ListView list, String packageName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.PackageName)).getText().toString().equals(packageName)) {
                return row.findViewById(R.id.AppCheckBox);
            }
        }
        throw new AssertionError(packageName + " is not shown");
    }

    /**
     * Reads only rows that are laid out as children of the list.
     */
    private static List<String> shownPackages(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.PackageName)).getText().toString());
        }
        return shown;
    }

    @Test
    public void startListsUserAppsAndStartsTheCallFlash() {
        AppList activity = Robolectric.buildActivity(AppList.class).setup().get();
        List<String> shown = shownPackages(open(activity));
        assertTrue(shown.contains("com.example.chat"));
        assertFalse(shown.contains("com.example.settings"));
        assertEquals(FlashONCall.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tickingSavesTheChoiceAndTheListShowsItAgain() {
        // The same settings file that Torch writes.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("FlashonCallSMS", 0);
        CheckBox chat = checkBoxOf(open(Robolectric.buildActivity(AppList.class).setup().get()), "com.example.chat");
        chat.performClick();
        assertTrue(preferences.getBoolean("com.example.chat", false));
        // Each click flips the saved value, which is read with the opposite default so that a
        // missing key would fail.
        chat.performClick();
        assertFalse(preferences.getBoolean("com.example.chat", true));
        // The third click leaves the chat box ticked for the reopened list.
        chat.performClick();

        ListView reopened = open(Robolectric.buildActivity(AppList.class).setup().get());
        assertTrue(checkBoxOf(reopened, "com.example.chat").isChecked());
        // The app's own package is listed too, unticked because nothing was saved for it.
        assertFalse(checkBoxOf(reopened, RuntimeEnvironment.getApplication().getPackageName()).isChecked());
    }
}
