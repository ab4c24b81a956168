/*
 * Opens AppList as a launcher would, then takes the host's part by creating and starting the
 * FlashONCall service the activity asked for, and reports what a user would see.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilia.studio.apps.flashlight.alert.call.sms.notificationflasher.AppList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as a launcher would: {@code mvn -B test -Dtest=Launch}.
 * Prints the rows of the app list and saves the screen to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        AppList activity = Robolectric.buildActivity(AppList.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        // Robolectric only records the start request, so the service is built from that intent and
        // given one start command.
        Robolectric.buildService(FlashONCall.class, started).create().startCommand(0, 1);
        System.out.println("Started " + started.getComponent().getShortClassName());
        // Runs pending main-thread work so the list has its rows before they are read.
        shadowOf(activity.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.appList);
        // Only rows that have been laid out are child views, so a long list prints just its
        // visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.App_Name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.PackageName)).getText() + "  ticked: "
                    + ((CheckBox) row.findViewById(R.id.AppCheckBox)).isChecked());
        }

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode lets the decor view draw real pixels into this bitmap at its
        // laid-out size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launch.png");
    }
}
