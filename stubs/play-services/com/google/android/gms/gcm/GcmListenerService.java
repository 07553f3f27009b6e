/*
 * Stand-in for Google Play services' GcmListenerService (play-services-gcm). Google Play services
 * is a host program that cannot run here, so no GCM message ever reaches this service by itself:
 * a driver hands a message to onMessageReceived. Only the members that the project calls.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String msgId, String error) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
