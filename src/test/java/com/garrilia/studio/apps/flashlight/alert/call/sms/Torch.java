package com.garrilia.studio.apps.flashlight.alert.call.sms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The device's side of a flash: the battery, the "FlashonCallSMS" settings, and the torch toggles
 * that every flash thread reports on System.err.
 */
public final class Torch {
    private static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.err;
        // Every byte goes to ERR and still reaches the console; synchronized because flash threads
        // write at once.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                ERR.write(b);
                console.write(b);
            }
        }, true));
    }

    /** A charged battery, a quick blink and no toggles counted yet. */
    public static void reset() {
        battery(80);
        settings().putInt("blinkSpeed", 1).commit();
        ERR.reset();
    }

    public static void battery(int percent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    public static SharedPreferences.Editor settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FlashonCallSMS", 0).edit();
    }

    /** The toggles so far, without waiting. */
    public static int count() {
        // Limit -1 keeps trailing empty pieces, so two markers always give 3 pieces and a count of
        // 2.
        return ERR.toString().split("#toggleFlashLight\\(\\)", -1).length - 1;
    }

    /** Waits for every flash thread to end, then counts the toggles. */
    public static int toggles() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A thread still running after 30 seconds is left, and the count is taken as it
            // stands.
            if (thread.getClass().getName().endsWith("$FlashThread")) {
                thread.join(30000);
            }
        }
        return count();
    }
}
