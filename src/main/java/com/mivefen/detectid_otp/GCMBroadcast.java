/*
 * Subclasses the SDK's GCM broadcast receiver unchanged, giving it a class in this package.
 */
package com.mivefen.detectid_otp;

import net.teldalix.did.playservice.GCMBroadcastReceiver;

public class GCMBroadcast extends GCMBroadcastReceiver {

}
