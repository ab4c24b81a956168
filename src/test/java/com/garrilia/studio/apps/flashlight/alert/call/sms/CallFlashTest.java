/*
 * Drives FlashONCall with phone-state broadcasts and judges it by the toggles Torch counts, two
 * per blink. A full ring gives 40 toggles. Answering or hanging up must cut that short, stop and
 * restart the service and cancel a pending alarm, while silent mode, the caller switch or a low
 * battery suppress the flash.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {
    private Application app;
    private ServiceController<FlashONCall> flashOnCall;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Torch.reset();
        flashOnCall = Robolectric.buildService(FlashONCall.class).create();
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Delivers the queued broadcast on the main looper before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingCallBlinksTwentyTimes() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(40, Torch.toggles());
    }

    @Test
    public void answeredOrEndedCallStopsTheFlashAndCancelsTheAlarm() throws Exception {
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            Torch.reset();
            // A slower blink than the 1 that reset sets, so the run is still going when the call
            // state changes.
            Torch.settings().putInt("blinkSpeed", 50).commit();
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // An alarm aimed at AlarmReceiver a minute ahead, which the service should cancel.
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                    PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), 0));

            phoneState(TelephonyManager.EXTRA_STATE_RINGING);
            // Waits until the flash has really begun before the call is answered or ended.
            while (Torch.count() < 2) {
                Thread.sleep(5);
            }
            phoneState(state);

            assertEquals(FlashONCall.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            // Robolectric only records the stop, so the test destroys the instance as the host
            // would.
            flashOnCall.destroy();
            assertTrue(Torch.toggles() < 40);
            assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
            // it starts itself again, ready for the next call
            Intent restarted = shadowOf(app).getNextStartedService();
            assertEquals(FlashONCall.class.getName(), restarted.getComponent().getClassName());
            // The next pass, and the ring after the loop, use this restarted instance, which must
            // again give a full 40 toggles.
            flashOnCall = Robolectric.buildService(FlashONCall.class, restarted).create();
        }
        Torch.reset();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(40, Torch.toggles());
    }

    @Test
    public void noFlashWhenSwitchedOffSilencedOrBatteryLow() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Torch.settings().putBoolean("AnnouncewhileSilentMode", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, Torch.toggles());
        // Vibrate mode, so silence does not mask the later cases.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        Torch.settings().putBoolean("flashAlertCaller", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, Torch.toggles());

        Torch.settings().putBoolean("flashAlertCaller", true).commit();
        // 19 percent while lowBattery is still at its default, and the service is then recreated
        // before ringing.
        Torch.battery(19);
        flashOnCall.destroy();
        flashOnCall = Robolectric.buildService(FlashONCall.class).create();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, Torch.toggles());

        // Switching lowBattery off lets the flash run at the same 19 percent.
        Torch.settings().putBoolean("lowBattery", false).commit();
        flashOnCall.destroy();
        flashOnCall = Robolectric.buildService(FlashONCall.class).create();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(40, Torch.toggles());
    }
}
