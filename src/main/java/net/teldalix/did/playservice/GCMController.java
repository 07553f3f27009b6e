/*
 * Starts GCM registration once Google Play Services is confirmed available. One shared instance
 * keeps the first context it was given. init checks availability, then starts
 * GCMRegistrationIntentServices from an AsyncTask, and tells the optional listener on the main
 * thread when that start step ends.
 */
package net.teldalix.did.playservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GCMController {


    private static final String TAG = "DIDPush";
    private Context myContext;
    private GCMlistener gcmListener;

    /**
     * Created lazily by getInstance; the context passed on any later call is ignored.
     */
    private static GCMController INSTANCE = null;

    public static GCMController getInstance(Context context) {
        createInstance(context);
        return INSTANCE;
    }

    private static void createInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (GCMController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GCMController(context);
                }
            }
        }
    }

    private GCMController(Context context) {
        this.myContext = context;

    }
    ///////////// listener notified once the GCM registration has been started

    public void setGcmListener(GCMlistener gcmListener) {
        // Read only in onPostExecute, so a listener set at any point before the background step
        // ends is still called.
        this.gcmListener = gcmListener;
    }


    public void init() {
        if (checkPlayServices(myContext)) {
            registerInBackground();
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Intent intent = new Intent(myContext, GCMRegistrationIntentServices.class);
                    myContext.startService(intent);
                } catch (Exception ex) {
                    String msg = "Error :" + ex.getMessage();
                    Log.i(TAG, msg);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Fires once startService has returned or thrown, not when a token has been
                // obtained; the service does its work on its own thread.
                if (gcmListener != null) {
                    gcmListener.onFinsihLoadGCM();
                }
            }
        }.execute();
    }


    // check if device has Google Play Services installed
    public boolean checkPlayServices(Context context) {
        boolean checkPlayServices = false;
        try {
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
                // A resolvable problem shows the system error notification and returns false; any
                // other failure casts the context to Activity and finishes it.
                if (resultCode != ConnectionResult.SUCCESS) {
                    if (apiAvailability.isUserResolvableError(resultCode)) {
                        apiAvailability.showErrorNotification(context, resultCode);
                    } else {
                        // If the context is not an Activity, the cast throws, the catch prints it,
                        // and the method still returns false.
                        Log.i(TAG, "This device is not supported.");
                        ((Activity) context).finish();
                    }
                } else {
                    checkPlayServices = true;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkPlayServices;
    }
}
