/*
 * Flashes the camera light when a selected app posts a notification. As an accessibility service,
 * it receives notification-state events and looks up the sending package as a boolean key in the
 * "FlashonCallSMS" preferences that AppListAdapter writes. It then checks the battery rule and
 * starts a FlashThread. Each thread opens the camera with a preview target, toggles torch mode ten
 * times 200 ms apart, and releases the camera in finally. mCamera, mParams and isFlashOn are
 * static, so every thread and service instance shares them.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms.notificationflasher;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.io.IOException;
import java.util.prefs.Preferences;

public class ServiceNotificationAccess extends AccessibilityService {

    /**
     * Set by initializeCamera and cleared by stopCamera; toggleFlashLight does nothing while this
     * is null.
     */
    private static Camera mCamera;
    private static Camera.Parameters mParams;

    private static Preferences mPreferences;
    private static boolean isInit = false;
    /**
     * Tracks the torch state between toggles. Ten toggles starting from false leave it false
     * again.
     */
    private static boolean isFlashOn = false;

    private PowerManager.WakeLock mWakeLock;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;
    ActivityManager activityManager;
    SharedPreferences.Editor editor;


    @Override
    public void onCreate() {
        super.onCreate();
        sharedPref = getSharedPreferences("FlashonCallSMS", MODE_PRIVATE);
        prefEditor = sharedPref.edit();

        activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("access is on", "yes On");

        return START_NOT_STICKY;
    }

    boolean on;


    @Override
    public void onDestroy() {

    }

    boolean isLocked = false;
    int delay = 100;
    /**
     * FlashThread toggles only while this is true. When it is false, the loop still counts down
     * doing nothing, and the camera is still opened and released.
     */
    boolean flag = true;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {


        // All event types are subscribed in onServiceConnected, so this filter keeps only
        // notification events.
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            Log.e((String) event.getPackageName(), "notification by");
            // Packages never ticked in AppList have no key and read false, so they never flash.
            if (sharedPref.getBoolean((String) event.getPackageName(), false)) {
                // flash only for apps selected in the app list
                try {
                    //CheckBattery if Battery is low or not
                    if (CheckBatteryStatus()) {
                        // A separate thread keeps the sleeps and camera work off the thread that
                        // delivers accessibility events.
                        new FlashThread().start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class FlashThread extends Thread {
        public FlashThread() {
        }

        int times = 5;
        int delay = 200;

        @Override
        public void run() {
            try {
                initializeCamera();
                // Counts i from 10 down to 1, giving five on/off pairs. There is no sleep after
                // the last toggle, so one run lasts about 9 × 200 = 1800 ms and ends with the
                // light off.
                for (int i = times * 2; i > 0; i--) {
                    if (flag) {
                        toggleFlashLight();
                        if (i != 1) {
                            sleep(delay);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when opening or toggling throws, so the camera is released after every
                // run.
                stopCamera();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void toggleFlashLight() {
        System.err.println("#toggleFlashLight()");

        if (mCamera != null) {
            mParams = mCamera.getParameters();
            // Torch mode holds the light on until the next toggle sets it off. isFlashOn flips
            // only after setParameters returns.
            mParams.setFlashMode(isFlashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(mParams);
            isFlashOn = !isFlashOn;
        }
    }

    /**
     * Turning a camera off and releasing all used resources
     */
    private void stopCamera() {
        try {
            if (mCamera != null) {
                // The preview is stopped before release, in the reverse order of initializeCamera.
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception any) {
            any.printStackTrace();
        }
    }


    /**
     * Opening the camera and starting a preview so the flash can be toggled
     */
    @SuppressLint("NewApi")
    private void initializeCamera() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifFlashlight");
        }

        // Camera.open gives the first back-facing camera, or null when there is none. In that
        // case, the preview call below throws, run's catch logs it, and stopCamera finds nothing
        // to release.
        mCamera = Camera.open();
        try {
            // startPreview needs a preview target. Below Ice Cream Sandwich, a null display is
            // set; from then on, a SurfaceTexture not attached to any view is used.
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

    @Override
    public void onServiceConnected() {

        try {

            Log.e("ACCESS", "***** onServiceConnected");

            AccessibilityServiceInfo info = new AccessibilityServiceInfo();


            // Every event type is delivered, and onAccessibilityEvent discards all but
            // notification changes.
            info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;


            // Events of one type are delivered at most once every 100 ms.
            info.notificationTimeout = 100;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;


            info.flags = AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE | AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;

            this.isAccessibilitySettingsOn(getBaseContext());
            this.setServiceInfo(info);
        } catch (Exception e) {

        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        return super.onKeyEvent(event);

    }

    /**
     * Returns true only when accessibility is globally on and this service's "package/canonical
     * class name" entry appears among the enabled services. Any exception, or a missing
     * ACCESSIBILITY_ENABLED setting, yields false.
     */
    public static boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        // This service's component name, as the settings list it.
        final String service = mContext.getPackageName() + "/" + ServiceNotificationAccess.class.getCanonicalName();
        try {
            try {
                accessibilityEnabled = Settings.Secure.getInt(
                        mContext.getApplicationContext().getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED);
                Log.e("Touch wala", "accessibilityEnabled = " + accessibilityEnabled);
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Touch wala",
                        "Error finding setting, default accessibility to not found: "
                                + e.getMessage());
            }
            TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
                    ':');

            // accessibilityEnabled keeps 0 when the setting is missing, which takes the disabled
            // branch.
            if (accessibilityEnabled == 1) {
                Log.e("Touch wala", "***ACCESSIBILIY IS ENABLED*** -----------------");
                String settingValue = Settings.Secure.getString(mContext
                                .getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    mStringColonSplitter.setString(settingValue);
                    // The enabled services setting is a colon-separated list, so each entry is
                    // compared to this service's name, ignoring case.
                    while (mStringColonSplitter.hasNext()) {
                        String accessibilityService = mStringColonSplitter.next();

                        Log.e("Touch wala", "-------------- > accessabilityService :: "
                                + accessibilityService);
                        if (accessibilityService.equalsIgnoreCase(service)) {
                            Log.e("Touch wala",
                                    "We've found the correct setting - accessibility is switched on!");
                            return true;
                        }
                    }
                }
            } else {
                Log.e("Touch wala", "***ACCESSIBILIY IS DISABLED***");
            }
        } catch (Exception e) {
        }

        // Every path that does not find a match ends here.
        return false;
    }

    public float getBatteryLevel() {
        // Get Battery Percentage
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The sticky battery broadcast is read without registering a real receiver. For example,
        // level 45 with scale 100 gives 45.0.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra yields 50, which is above the 20 threshold, so flashing proceeds.
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        return ((float) level / scale) * 100.0f;

    }

    private boolean CheckBatteryStatus() {
        // Returns true when the "lowBattery" guard is off, or when the level is at least 20. With
        // the key absent, the guard counts as on. At 15%, flashing happens only if the user stored
        // lowBattery false; at exactly 20.0, it always passes.
        if (!sharedPref.getBoolean("lowBattery", true) || !(getBatteryLevel() < 20)) {
            return true;
        } else {
            return false;
        }

    }
}
