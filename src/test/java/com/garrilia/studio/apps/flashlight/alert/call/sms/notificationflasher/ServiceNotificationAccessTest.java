/*
 * Tests ServiceNotificationAccess as the host binds it: the service is found through the manifest,
 * created and connected, then fed notification events. A ticked package should give five blinks
 * unless the battery is low with lowBattery on. A camera whose preview fails should still be
 * released.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms.notificationflasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.view.accessibility.AccessibilityEvent;

import com.garrilia.studio.apps.flashlight.alert.call.sms.Torch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationAccessTest {
    private ServiceNotificationAccess service;

    @Before
    public void bindAsTheHostWould() throws Exception {
        Torch.reset();
        // Ticks the chat package, as AppList would.
        Torch.settings().putBoolean("com.example.chat", true).commit();
        // Resolves the service from its manifest declaration; exactly one accessibility service
        // must be declared.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(AccessibilityService.SERVICE_INTERFACE), 0);
        assertEquals(1, found.size());
        Class<? extends AccessibilityService> serviceClass =
                Class.forName(found.get(0).serviceInfo.name).asSubclass(AccessibilityService.class);
        service = (ServiceNotificationAccess) Robolectric.buildService(serviceClass).create().get();
        // Creating the service does not connect it, so the test calls this as the host would after
        // binding.
        service.onServiceConnected();
    }

    private void notificationFrom(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void notificationFromTickedAppBlinksFiveTimes() throws Exception {
        notificationFrom("com.example.chat");
        assertEquals(10, Torch.toggles());
        notificationFrom("com.example.other");
        // An unticked package adds nothing, so the count stays at 10.
        assertEquals(10, Torch.toggles());
    }

    @Test
    public void noFlashUnderTwentyPercentWhileLowBatteryIsOn() throws Exception {
        Torch.battery(19);
        notificationFrom("com.example.chat");
        assertEquals(0, Torch.toggles());

        // With the low-battery check off, the same 19 percent no longer blocks the flash.
        Torch.settings().putBoolean("lowBattery", false).commit();
        notificationFrom("com.example.chat");
        assertEquals(10, Torch.toggles());
    }

    /** A camera whose preview does not start. */
    @Implements(Camera.class)
    public static class PreviewFails extends ShadowCamera {
        static ShadowCamera opened;

        @Implementation
        protected void startPreview() {
            // Keeps this camera so the test can check it was released after the failure.
            opened = this;
            throw new RuntimeException("startPreview failed");
        }
    }

    @Test
    @Config(shadows = PreviewFails.class)
    public void cameraIsReleasedWhenThePreviewFails() throws Exception {
        notificationFrom("com.example.chat");
        // The failed preview gives no toggles.
        assertEquals(0, Torch.toggles());
        assertTrue(PreviewFails.opened.isReleased());
    }
}
