/*
 * Declares an empty public class that has no fields or methods.
 */
package com.garrilia.studio.apps.flashlight.alert.call.sms.notificationflasher;

public class FlashonNoticaition {
}
