/*
 * Fetches a GCM token for the sender ID kept in preferences and saves it together with the app
 * version code. When the token differs from the saved one, or none was saved yet, it first starts
 * a background phone ID update through RegistrationController. The new token and version are
 * written either way. A failure in getting the token or the version code is logged, and the
 * preferences are left unchanged.
 */
package net.teldalix.did.playservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import net.teldalix.did.common.registration.RegistrationController;

public class GCMRegistrationIntentServices extends IntentService {

    private static final String TAG = "RegIntentService";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private Context myContext;

    public GCMRegistrationIntentServices() {
        super(TAG);
        myContext  = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String senderID = preferences.getString("sender_id", "");
            String token = instanceID.getToken(senderID, "GCM", null);
            Log.i(TAG, "GCM Registration Token received");
            String msg = "Device registered, registration ID = success";
            Log.i(TAG, msg);
            // Called inside the try, so a RuntimeException from getAppVersion is logged below and
            // nothing is saved.
            storeRegistrationId(myContext, token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            String msg = "Error :" + e.getMessage();
            Log.i(TAG, msg);
        }

    }


    // store new phoneId to device and update the accounts on DID when it has changed
    private void storeRegistrationId(Context context, String regId) {
        final String REG_ID = "registration_id";
        final String APP_VERSION = "appVersion";

        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);

        Log.i(TAG, "reg ID = success");
        String phoneId = preferences.getString(REG_ID, null);
        // A null saved value, as on first registration, also counts as a change.
        if (phoneId == null || !phoneId.equals(regId)) {
            Log.i(TAG, "PhoneId has been changed, try to update information account on DID");
            // update phoneId
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Update PhoneId on DID
                        RegistrationController.getInstance(myContext).updatePhoneIdAccounts();

                    } catch (Exception ex) {
                        String msg = "Error :" + ex.getMessage();
                        Log.i(TAG, msg);
                    }
                    return null;
                }

            }.execute();
            // end update PhoneId on DID

        }
        // update regID and version to SharedPreferences
        editor.putString(REG_ID, regId);
        // The version code is saved next to the token it was stored with.
        editor.putInt(APP_VERSION, appVersion);
        editor.commit();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer version from the manifest, for example 7, not the display
            // name.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
