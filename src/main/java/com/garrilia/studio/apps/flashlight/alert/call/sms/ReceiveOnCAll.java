/*
 * Reacts to phone-state broadcasts by driving FlashONCall. On ringing it sends the speakCallerName
 * broadcast, which the running FlashONCall turns into a blink run; in silent mode it does so only
 * when the AnnouncewhileSilentMode preference allows. On idle or off-hook it clears
 * FlashONCall.callRinging and stops FlashONCall, which ends its blink loop. When a number is
 * present it also cancels the pending AlarmReceiver broadcast. Any other state clears the stored
 * number and stops the service.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ReceiveOnCAll extends BroadcastReceiver {

    Intent service_intent;
    static String incomingNumber;
    AudioManager am;
    Context ctx;
    private SharedPreferences sharedPref;

    static int countRepeatSpeakingName = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        sharedPref = context.getSharedPreferences("FlashonCallSMS", Context.MODE_PRIVATE);
        service_intent = new Intent(context, FlashONCall.class);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        countRepeatSpeakingName = 1;

        // Reads the state extra of the phone-state broadcast. The branches compare it with
        // ringing, then idle, then off-hook.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
                TelephonyManager.EXTRA_STATE_RINGING)) {

            // A call is incoming
            incomingNumber = intent.getStringExtra("incoming_number");

            if (incomingNumber != "") {

                // The default label sits just before the normal case, so vibrate and any other
                // non-silent mode fall through to the same unconditional broadcast.
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        // This defaults to true, so silent mode still flashes unless the user
                        // turns it off.
                        if (sharedPref.getBoolean("AnnouncewhileSilentMode", true)) {
                            context.sendBroadcast(new Intent("speakCallerName"));
                            Log.e("Send Broadcast2", "Sent2");

                            FlashONCall.callRinging = true;
                        }
                        break;
                    default:
                    case AudioManager.RINGER_MODE_NORMAL:
                        context.sendBroadcast(new Intent("speakCallerName"));
                        Log.e("Send Broadcast2", "Sent2");
                        FlashONCall.callRinging = true;
                        break;
                }

            }

        } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
                TelephonyManager.EXTRA_STATE_IDLE)) {


            incomingNumber = intent.getStringExtra("incoming_number");

            if (incomingNumber == "") {
                FlashONCall.callRinging = false;

                // Stopping the service runs its onDestroy, which clears the blink flag, so
                // flashing ends as soon as the call is dropped or answered.
                context.stopService(service_intent);
                


            } else {
                FlashONCall.callRinging = false;
                context.stopService(service_intent);

                // Cancel the pending alarm.
                AlarmManager manager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);

                // AlarmManager.cancel removes only alarms whose PendingIntent matches this one, so
                // the target class and the request code 0 must equal those used when the alarm was
                // set.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        0, alarmIntent, 0);

                manager.cancel(pendingIntent);

            } // end of comparing incoming number

        } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
                TelephonyManager.EXTRA_STATE_OFFHOOK)) {

            incomingNumber = intent.getStringExtra("incoming_number");

            if (incomingNumber == "") {
                FlashONCall.callRinging = false;

                context.stopService(service_intent);
               


            } else {
                FlashONCall.callRinging = false;
                context.stopService(service_intent);

                // Cancel the pending alarm.
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);

                // Built the same way as in the idle branch so that it matches the same alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

                manager.cancel(pendingIntent);

            } // end of comparing incoming number

        } else {
            incomingNumber = "";

            context.stopService(service_intent);

        }

    }

    private boolean isMyServiceRunning(Class<?> serviceClass, Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to Integer.MAX_VALUE running services and compares fully qualified class
        // names, so a same-named class in another package does not match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
