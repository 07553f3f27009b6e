/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base), a host program
 * that cannot run here. It reports the services as present, so that the GCM registration runs
 * against the InstanceID stand-in.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void showErrorNotification(Context context, int errorCode) {
    }
}
