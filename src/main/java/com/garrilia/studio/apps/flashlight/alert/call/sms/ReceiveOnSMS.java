package com.garrilia.studio.apps.flashlight.alert.call.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for incoming SMS: FlashONsms blinks only when it is created, so it is stopped and
 * started again for each message.
 */
public class ReceiveOnSMS extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service_intent = new Intent(context, FlashONsms.class);
        // Without this stop, starting a running service would not create it again, and the message
        // would not blink.
        context.stopService(service_intent);
        context.startService(service_intent);
    }
}
