/*
 * Sends SMS broadcasts under Robolectric and checks FlashONsms through the toggles Torch counts,
 * two per blink.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SmsFlashTest {
    private Application app;
    private ServiceController<FlashONsms> flashOnSms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Torch.reset();
    }

    /** Delivers an SMS broadcast and plays the host's part: the stopped service goes, the started one is created. */
    private void sms() {
        // ReceiveOnSMS answers this by stopping and restarting FlashONsms, which the shadow only
        // records.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FlashONsms.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FlashONsms.class.getName(), started.getComponent().getClassName());
        // Destroying the earlier instance first mirrors the stop, so two instances are not
        // blinking at once.
        if (flashOnSms != null) {
            flashOnSms.destroy();
        }
        flashOnSms = Robolectric.buildService(FlashONsms.class, started).create();
    }

    @Test
    public void eachSmsBlinksFiveTimes() throws Exception {
        sms();
        // Five blinks, each turning the torch on and off.
        assertEquals(10, Torch.toggles());
        sms();
        // Toggles are not reset between messages, so the second SMS raises the count to 20.
        assertEquals(20, Torch.toggles());
    }

    @Test
    public void noFlashWhenSwitchedOffOrBatteryLow() throws Exception {
        // With the SMS switch off, the restarted service does not blink.
        Torch.settings().putBoolean("flashAlertSMS", false).commit();
        sms();
        assertEquals(0, Torch.toggles());

        Torch.settings().putBoolean("flashAlertSMS", true).commit();
        // Switched back on but at 19 percent, which also gives no toggles.
        Torch.battery(19);
        sms();
        assertEquals(0, Torch.toggles());
    }
}
