package com.garrilia.studio.apps.flashlight.alert.call.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the alarm that ReceiveOnCAll cancels when a call is answered or ends.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Does nothing when the alarm fires; the class only gives the alarm a component to target.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
