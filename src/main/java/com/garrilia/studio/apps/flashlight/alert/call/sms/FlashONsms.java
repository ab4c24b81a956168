/*
 * Flashes the camera torch once for an incoming text message. All the work happens in onCreate: it
 * loads the FlashonCallSMS preferences and, if the flashAlertSMS switch and the battery check both
 * pass, starts a FlashThread that opens the camera, toggles the torch with a pause between
 * changes, and releases it. The service is not stopped from within this class, and
 * START_NOT_STICKY keeps the system from recreating it after it is killed.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.util.prefs.Preferences;

public class FlashONsms extends Service {

    boolean on;
    int delay = 100;
    /**
     * This class never clears flag, so every blink run goes through all of its toggles.
     */
    boolean flag = true;
    private SharedPreferences sharedPref;

    private static boolean isInit = false;
    private static Preferences mPreferences;
    private static PowerManager.WakeLock mWakeLock;
    private static Camera mCamera;
    private static Camera.Parameters mParams;
    private static boolean isFlashOn = false;

    @Override
    public void onCreate() {

        sharedPref = getSharedPreferences("FlashonCallSMS", Context.MODE_PRIVATE);

        try {
            // Both checks run once, when the service is created. onStartCommand does not flash, so
            // starting an already created service gives no new blink run.
            if (sharedPref.getBoolean("flashAlertSMS", true)
                    && CheckBatteryStatus()) {
                new FlashThread().start();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        try {
            Log.e("SMS destory", "Called");
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @SuppressLint("NewApi")
    private void initializeCamera() {
        if (mWakeLock == null) {
            mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "NotifFlashlight");
        }

        mCamera = Camera.open();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mCamera.setPreviewDisplay(null);
            } else {
                // An off-screen texture gives the preview a target on Ice Cream Sandwich and
                // later, so no visible view is needed.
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
            // The mode comes from isFlashOn, not from the camera: false sets the torch on and
            // flips isFlashOn to true.
            mParams.setFlashMode(isFlashOn ? Camera.Parameters.FLASH_MODE_OFF
                    : Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(mParams);
            isFlashOn = !isFlashOn;
        }
    }

    private class FlashThread extends Thread {

        /**
         * This gives 10 toggles, or 5 on-off blinks. At the default blinkSpeed of 300 ms that
         * means 9 sleeps, about 2.7 seconds.
         */
        int times = 5;

        // How frequently the flash blinks when an SMS is received
        int delay = sharedPref.getInt("blinkSpeed", 300);

        public FlashThread() {

        }

        @Override
        public void run() {

            try {

                initializeCamera();

                for (int i = (times * 2); i > 0; i--) {
                    if (flag) {
                        toggleFlashLight();

                        // There is no sleep after the final toggle, so the camera is released
                        // right away. The even toggle count leaves the torch in its starting
                        // state.
                        if (i != 1)
                            sleep(delay);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success or any exception, so the camera is released once the blinks
                // end.
                stopCamera();
            }

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.e("Ser SMS from Onstart", "OnStart");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system will not recreate this service after killing it.
        return Service.START_NOT_STICKY;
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

        // Level 30 of scale 100 gives 30.0, which is above the 20 percent threshold in
        // CheckBatteryStatus. Missing extras give 50, which also passes.
        return ((float) level / scale) * 100.0f;
    }

    private boolean CheckBatteryStatus() {

        // lowBattery defaults to true, so by default flashing is refused below 20 percent.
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
