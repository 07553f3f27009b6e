/*
 * Sets up the SDK and gives the app one entry point to it. The constructor opens the private
 * "preferences" store and obtains the push, push-auth and inbox helpers. Most methods either
 * forward to the account, registration, token or pinning controllers, or write dialog texts and
 * flags into that store. initWithDIDServer is the setup call: it saves the version and server URL,
 * runs the one-time legacy conversions guarded by preference flags, and turns push on or off
 * depending on whether a sender ID is passed. Every preference write goes through one shared
 * editor and is committed synchronously before the method returns.
 */
package net.teldalix.did.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import net.teldalix.did.application.DeviceFingerprintValidate;
import net.teldalix.did.application.DeviceRecognition;
import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.application.ForegroundActivityAnalyzer;
import net.teldalix.did.application.pinning.HttpsConnectionManager;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.common.registration.RegistrationViewProperties;
import net.teldalix.did.common.registration.agreement.AgreementActivity;
import net.teldalix.did.common.registration.listener.DeviceRegistrationServerResponseListener;
import net.teldalix.did.common.touchid.TouchIDRegistrationViewProperties;
import net.teldalix.did.common.touchid.TouchIDTransactionViewProperties;
import net.teldalix.did.inbox.TransactionInboxAPI;
import me.leolin.shortcutbadger.ShortcutBadger;
import net.teldalix.did.otp_auth.TokenController;
import net.teldalix.did.playservice.GCMController;
import net.teldalix.did.push_auth.PushAuthController;

public class CommonAPI {

    private Context myContext;
    private SharedPreferences preferences;
    /**
     * One editor shared by every method; its puts are only stored once commit() runs, which each
     * writing method does after its last put.
     */
    private SharedPreferences.Editor editor;
    private GCMController notificationService;
    private PushAuthController pushAuthController;
    private TransactionInboxAPI transactionInboxAPI;

    /**
     * Needs a non-null Context; every helper below is bound to this same context, and the
     * preference file is opened in private mode so it is readable only by the calling app.
     */
    public CommonAPI(Context myContext){
        this.myContext = myContext;
        this.preferences= myContext.getSharedPreferences("preferences",Context.MODE_PRIVATE);
        this.editor= preferences.edit();
        this.notificationService=GCMController.getInstance(myContext);
        this.pushAuthController=PushAuthController.getInstance(this.myContext);
        this.transactionInboxAPI=new TransactionInboxAPI(this.myContext);
    }

    /*it enables the push authentications activating the DID server URL and the SENDER ID assigned*/
    public void initWithDIDServer(String APIProjectNumber,String serverURL){


        // The account validation runs only while the "fingerprint_valid" key is absent; this
        // method never writes that key itself, so it stops running only once other code sets it.
        if(!preferences.contains("fingerprint_valid")){
            DeviceFingerprintValidate deviceFingerprintValidate= new DeviceFingerprintValidate(myContext);
            deviceFingerprintValidate.validateAccounts();
        }

        // Stores the hard-coded SDK version when none is saved or when the saved one differs, so
        // any other saved value is replaced on the next init.
        if(preferences.getString("sdk_version", null)==null){
            editor.putString("sdk_version", "5.0.2");
            editor.commit();
        }else if(!preferences.getString("sdk_version", null).equals("5.0.2")){
            editor.putString("sdk_version", "5.0.2");
            editor.commit();
        }

        //one-time conversion of legacy seeds and accounts
        boolean convertAccounts=preferences.getBoolean("convert_legacy_accounts",false);
        // Seeds are protected before accounts are converted, and the flag is written only after
        // both calls return, so if either throws, the conversion is tried again on the next init.
        if(!convertAccounts){
            TokenController.getInstance(myContext).protectLegacySeeds();

            AccountController.getInstance(myContext).convertLegacyAccounts();


            editor.putBoolean("convert_legacy_accounts", true);
            editor.commit();
        }
        boolean convertAccountsV135=preferences.getBoolean("convert_legacy_accounts_v135",false);
        // A separate flag lets this second conversion run exactly once, even on installs that
        // already finished the first one.
        if(!convertAccountsV135){

            AccountController.getInstance(myContext).convertLegacyAccountsV135();

            editor.putBoolean("convert_legacy_accounts_v135", true);
            editor.commit();
        }

        //save the server URL
        editor.putString("server_did", serverURL);
        editor.commit();

        // A null project number is the only switch between the two push modes; an empty string is
        // non-null and still enables push.
        if(APIProjectNumber!=null)
        {
            //save the sender ID
            editor.putString("sender_id", APIProjectNumber);
            editor.putBoolean("push_service_enable", true);
            editor.commit();

            // The sender ID and the enable flag are committed before the notification service is
            // started and the installed apps are scanned.
            notificationService.init();
            //I will check all the apps installed to define the ones that should be used for the
            //push authentication process
            pushAuthController.scanInstalledApps();

        }
        else{

            //Sender ID is null. In consequence, we are not going to use the push notification method
            editor.putString("sender_id", null);
            // The stored registration ID is cleared as well, so no earlier ID stays paired with a
            // disabled push service.
            editor.putString("registration_id", null);
            editor.putBoolean("push_service_enable", false);
            editor.commit();

            /*we need to notify the server about this change*/
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    String msg = "";
                    try {
                        // Runs on the AsyncTask worker thread, so initWithDIDServer returns before
                        // the server update finishes; a failure is only logged under the
                        // "RegIntentService" tag and is not retried, while the local push settings
                        // stay disabled.
                        RegistrationController.getInstance(myContext).updatePhoneIdAccounts();

                    } catch (Exception ex) {
                        msg = "Error :" + ex.getMessage();
                        Log.i("RegIntentService", msg );
                    }
                    return null;
                }

            }.execute();
        }

        /*I will reset all numbers from transactions*/
        if(preferences.getBoolean("reset_badge_number",true)){
            // The key defaults to true, so badges are reset on every init unless something has
            // stored false for it.
            transactionInboxAPI.resetBadgeNumber();
        }

    }



    public boolean checkGooglePlayServices(){
        // Forwards the stored context; the answer comes entirely from the notification
        // controller's check.
        return notificationService.checkPlayServices(myContext);
    }


    /*it displays the simple registration Dialog*/
    public void displayDeviceRegistrationDialog() {
        RegistrationController.getInstance(myContext).displayDeviceRegistrationDialog();
    }

    /*it activates the device registration by code*/

    public void deviceRegistrationByCode(String url) {
        // Trimmed first so surrounding whitespace does not affect the substring test or the
        // registration request; a null url throws NullPointerException here.
        url=url.trim();
        // Nothing happens at all unless the registration controller's ID check returns true.
        if (RegistrationController.getInstance(myContext).regIDValidation()) {
            // A link that contains the terms-agreement path first opens AgreementActivity with the
            // URL, so the terms are shown before registering; any other link registers at once.
            // Method 0 is the value Account maps to URL registration.
            if (url.contains("mobile-authentication-terms-agreement")) {
                Intent intent = new Intent();
                // Required because myContext need not be an Activity, and starting an activity
                // from a non-Activity context without this flag throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(this.myContext, AgreementActivity.class);
                intent.putExtra("agreementURL", url);
                intent.putExtra("registration_method", 0);
                this.myContext.startActivity(intent);
            } else {
                RegistrationController.getInstance(myContext).registerDeviceTask(url, 0);
            }
        }
    }

    /*it activates device registration by QR Code */
    public void deviceRegistrationByQRCode() {
        RegistrationController.getInstance(myContext).deviceRegistrationByQRCode();
    }

    public void enableRegistrationServerResponseAlerts(boolean enabled) {
        // Only stores the flag under this key; no alert is shown or hidden by this method.
        editor.putBoolean("showRegistrationResponseAlerts", enabled);
        editor.commit();
    }

    /*Listener used to pass the server response back to the front level*/
    public void setDeviceRegistrationServerResponseListener(
            DeviceRegistrationServerResponseListener listener) {
        RegistrationController.getInstance(myContext).setDeviceRegistrationServerResponseListener(
                listener);
    }

    public void setAccountUsername(Account account, String username) {
        AccountController.getInstance(myContext).setAccountUsername(account, username);
    }

    public ArrayList<Account> getAccounts() {
        return AccountController.getInstance(myContext).getAccounts();
    }

    public void removeAccount(Account account) {
        AccountController.getInstance(myContext).removeAccount(account);
    }

    public boolean existAccounts() {
        // Fetches the account list twice; a null list or an empty one gives false, for example a
        // list of size 0 fails the size check.
        return AccountController.getInstance(myContext).getAccounts() != null && AccountController
                .getInstance(myContext).getAccounts().size() > 0;
    }

    public String getDeviceID() {
        // A new helper is built on every call, and the returned ID is its fingerprint value, not
        // anything stored by this class.
        EncryptHelper encryptHelper = new EncryptHelper(myContext);
        return encryptHelper.getFingerprint();
    }

    public String getSharedDeviceID(){
        return DeviceRecognition.getInstance(this.myContext).getDeviceSharedFingerprint();
    }

    public void configureSecurityCertificateConnection(int[] sslPinningCertificates) {
        // The certificate resource array is handed directly to the pinning manager's loadCA.
        HttpsConnectionManager.getInstance(myContext).loadCA(sslPinningCertificates);
    }

    public void enableSecureCertificateValidationProtocol(boolean activeProtocol){
        // Only records the pinning switch; certificates are supplied by the separate
        // configureSecurityCertificateConnection call.
        editor.putBoolean("secure_certificate_pinning_enable", activeProtocol);
        editor.commit();
    }

    public void onResumeApp(Application app){
        /* we will reset the number of all push notifications*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ForegroundActivityAnalyzer.get(app);
        }else{
            ShortcutBadger.removeCount(app.getApplicationContext());
        }
    }

    public void setRegistrationViewProperties(RegistrationViewProperties props){
        //registration dialog texts
        if (props != null) {
            // The four texts are copied without checks; a null text removes its key, because
            // putString with null acts like remove.
            editor.putString("registration_dialog_title", props.title);
            editor.putString("registration_dialog_message", props.message);
            editor.putString("registration_dialog_accept_button", props.confirmButtonText);
            editor.putString("registration_dialog_cancel_button", props.cancelButtonText);
            editor.commit();
        } else {
            // A null props object changes nothing and is only logged at debug level.
            Log.d("DID_AUTH_SDK", "RegistrationViewProperties null");
        }
    }

    public void setTouchIDRegistrationViewProperties(TouchIDRegistrationViewProperties props){
        //fingerprint registration dialog texts
        if (props != null) {
            // Same pattern as the registration dialog: four texts, one commit, and a null text
            // removes its key.
            editor.putString("fingerp_title", props.title);
            editor.putString("fingerp_registry_message", props.message);
            editor.putString("fingerp_regstry_button", props.settingsButtonText);
            editor.putString("fingerp_regstry_cancel_button", props.cancelButtonText);
            editor.commit();
        } else {
            Log.d("DID_AUTH_SDK", "TouchIDRegistrationViewProperties null");
        }
    }

    public void setTouchIDTransactionViewProperties(TouchIDTransactionViewProperties props){
        //fingerprint transaction dialog texts and options
        if (props != null) {
            editor.putString("fingerp_validate_title", props.title);
            editor.putString("fingerp_validate_message", props.message);
            editor.putString("fingerp_cancel_button", props.cancelButtonText);
            editor.putString("fingerp_state", props.defaultTouchStateMessage);
            editor.putString("fingerp_state_lockout", props.lockoutTouchStateMessage);
            editor.putString("fingerp_state_error_detected", props.notDetectedTouchStateMessage);
            editor.putString("fingerp_state_not_recognized", props.notRecognizedTouchStateMessage);
            editor.putString("fingerp_state_success", props.successTouchStateMessage);

            // The four Boolean options are tri-state: null removes the key so readers fall back to
            // their own default, otherwise the given value is stored; for example,
            // allowSecondPassword false writes false, while null deletes any earlier value.
            if (props.allowSecondPassword != null)
                editor.putBoolean("fingerp_passcode_enable", props.allowSecondPassword);
            else
                editor.remove("fingerp_passcode_enable");

            if (props.activePushTransaction != null)
                editor.putBoolean("push_fingerp_validate_enable", props.activePushTransaction);
            else
                editor.remove("push_fingerp_validate_enable");

            if (props.activeQRCodeTransaction != null)
                editor.putBoolean("qr_fingerp_validate_enable", props.activeQRCodeTransaction);
            else
                editor.remove("qr_fingerp_validate_enable");

            if (props.forceTouchIDRegistration != null)
                editor.putBoolean("fingerp_registry_enable", props.forceTouchIDRegistration);
            else
                editor.remove("fingerp_registry_enable");

            // A single commit writes all the texts and flags of this call together.
            editor.commit();
        } else {
            Log.d("DID_AUTH_SDK", "TouchIDAuthenticationViewProperties null");
        }
    }


}
