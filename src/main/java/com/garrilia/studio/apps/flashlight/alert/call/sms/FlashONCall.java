/*
 * Flashes the camera torch while a call rings, from a long-lived service. onCreate loads the
 * FlashonCallSMS preferences and registers a receiver for the speakCallerName broadcast that
 * ReceiveOnCAll sends on ringing. The first such broadcast that passes the battery check and the
 * flashAlertCaller switch starts a FlashThread, which opens the camera, blinks it through
 * toggleFlashLight and releases it. Stopping the service clears flag to end the blink loop early,
 * and onDestroy starts a fresh instance so a receiver is registered for the next call.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.util.prefs.Preferences;

@SuppressWarnings("deprecation")
public class FlashONCall extends Service {

    /**
     * ReceiveOnCAll sets this true on ringing and false on idle or off-hook; it is static so that
     * receiver can write it without a service reference.
     */
    static boolean callRinging = true;
    private static Preferences mPreferences;
    int delay = 100;
    boolean flag = true;
    /**
     * Lets only the first accepted speakCallerName broadcast of a service instance start flashing;
     * the instance started from onDestroy begins with it true again.
     */
    boolean oneTime = true;
    boolean on;
    Handler handler;
    Runnable r;
    private SharedPreferences sharedPref;
    private final BroadcastReceiver flashOnCall = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The battery is checked before oneTime, so a broadcast refused for low battery
                // leaves oneTime true and a later broadcast can still start flashing.
                if (CheckBatteryStatus()
                        && oneTime) {

                    oneTime = false;
                    Log.e("got Broadcast", "Yes");
                    try {

                        if (sharedPref.getBoolean("flashAlertCaller", true)) {
                            new FlashThread().start();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    private static boolean isInit = false;
    private static PowerManager.WakeLock mWakeLock;
    private static Camera mCamera;
    private static Camera.Parameters mParams;
    private static boolean isFlashOn = false;

    @Override
    public void onCreate() {

        Log.e("Ser Caller activated", "Yes");

        sharedPref = getSharedPreferences("FlashonCallSMS", Context.MODE_PRIVATE);

        registerReceiver(flashOnCall, new IntentFilter("speakCallerName"));

    }

    @Override
    public void onDestroy() {
        try {
            flag = false;

            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                unregisterReceiver(flashOnCall);
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onDestroy();
            // Starts a new instance right after teardown, so stopping the service from
            // ReceiveOnCAll ends the current blink run but keeps a listener for the next call.
            startService(new Intent(this, FlashONCall.class));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            Log.e("Ser Caller from Onstart", "OnStart");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY lets the system recreate the service after killing it.
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    private void initializeCamera() {
        if (mWakeLock == null) {
            mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "NotifFlashlight");
        }

        mCamera = Camera.open();
        try {
            // The preview needs a target: before Ice Cream Sandwich a null display is passed, and
            // later an off-screen SurfaceTexture, so no visible view is required.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mCamera.setPreviewDisplay(null);
            } else {
                mCamera.setPreviewTexture(new SurfaceTexture(0));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        mCamera.startPreview();

    }

    /**
     * (off camera)
     */
    private void stopCamera() {
        try {

            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * (on or off light)
     */
    private void toggleFlashLight() {
        System.err.println("#toggleFlashLight()");
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            // The mode comes from the tracked isFlashOn state, not from the camera: with isFlashOn
            // false the torch is set on and isFlashOn becomes true.
            mParams.setFlashMode(isFlashOn ? Camera.Parameters.FLASH_MODE_OFF
                    : Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(mParams);
            isFlashOn = !isFlashOn;
        }
    }

    private class FlashThread extends Thread {

        /**
         * The run loop makes times * 2 toggles, so 20 gives 40 toggles, that is 20 on-off blinks.
         */
        int times = 20;
        // How frequently the flash blinks when an incoming call
        // is received
        int delay = sharedPref.getInt("blinkSpeed", 300);

        public FlashThread() {

        }

        @Override
        public void run() {

            try {

                initializeCamera();

                // Counts from 40 down to 1 and skips the sleep after the last toggle, so the
                // camera is released at once. The even toggle count returns the torch to its
                // starting state. With flag false, the remaining steps neither toggle nor sleep.
                for (int i = times * 2; i > 0; i--) {
                    if (flag) {
                        toggleFlashLight();

                        if (i != 1)
                            sleep(delay);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success, interruption or any camera error, so the camera is stopped
                // and released.
                stopCamera();
            }

        }

    }

    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50% when the level is unknown.
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        // Scales the raw level to a percentage: level 15 of scale 100 gives 15.0, which
        // CheckBatteryStatus treats as low.
        return ((float) level / scale) * 100.0f;
    }

    private boolean CheckBatteryStatus() {

        // With the lowBattery preference on, which is its default, flashing is refused below 20
        // percent, and the 50 percent fallback passes. With it off, any level passes.
        if (sharedPref.getBoolean("lowBattery", true)) {
            if (getBatteryLevel() < 20) {
                return false;
            } else
                return true;
        } else {
            return true;
        }

    }
}
