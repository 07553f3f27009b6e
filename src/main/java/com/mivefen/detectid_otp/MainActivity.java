/*
 * Serves as the main screen of an authenticator app. It lists the accounts held by the DetectID
 * SDK and shows an inbox button when transactions exist. It routes OTP, QR scanning, account info
 * and PIN setup actions to other activities. onCreate and onResume both rebuild the account list
 * and click handlers and register push listeners, while onActivityResult is the shared return
 * point for username setup, OTP PIN entry, barcode capture and the restart check. A preferences
 * file named "preferences" holds per-account flags keyed "organization-registrationDate-suffix",
 * and these flags decide whether a PIN, a fingerprint or no check guards each action.
 */
package com.mivefen.detectid_otp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mivefen.detectid_otp.accounts.AccountAdapter;
import com.mivefen.detectid_otp.accounts.AccountInformationActivity;
import com.mivefen.detectid_otp.accounts.ActivationAccountActivity;
import com.mivefen.detectid_otp.accounts.TokenAccountActivity;
import com.mivefen.detectid_otp.settings.AboutActivity;
import com.mivefen.detectid_otp.settings.SettingActivity;
import com.mivefen.detectid_otp.utils.EncryptHelper;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.touchid.TochIDListener;
import net.teldalix.did.common.touchid.TouchIDController;
import net.teldalix.did.common.touchid.TouchIDTransactionViewProperties;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.push_auth.alert.listener.PushAlertReceivedListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionOpenListener;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionReceivedListener;
import net.teldalix.did.qr_auth.QRCodeAuthController;
import net.teldalix.did.qr_auth.listener.QRCodeScanTransactionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionActionListener;

public class MainActivity extends AppCompatActivity {

    /**
     * Intent extra key under which a transaction, serialized to JSON with Gson, is passed to the
     * QR transaction activities.
     */
    public static final String QR_TRANSACTION_INTENT = "QR_TRANSACTION";
    /**
     * Request code shared by username setup, account activation and the single-account info
     * screen; any result with it rebuilds the account list and the click handlers.
     */
    private static final int USERNAME_SETUP = 1000;
    /**
     * Request code for PINActivity, launched before an OTP is shown; its result is checked against
     * the stored MD5 hash in onActivityResult.
     */
    private static final int OTP_PIN = 2000;
    /**
     * Request code used when starting QRCodeTransactionPINActivity for a QR confirm or decline
     * guarded by a PIN.
     */
    private static final int QR_PIN = 3000;
    protected static final String S5 = "S5";
    /**
     * Request code for BarcodeCaptureActivity; its result carries the scanned Barcode parcelable
     * under the "Barcode" extra.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * Set to true when the QR button requests the camera permission, so the settings dialog in
     * onRequestPermissionsResult appears only after a request made from that button.
     */
    protected boolean permission = false;
    protected boolean editBtn = false;
    /**
     * True while a QR decline waits for PIN entry; it is sent to the PIN activity as the "decline"
     * extra, so it must be set before QRCodeTransactionPINValidation runs.
     */
    private boolean declineEnable = false;
    /**
     * Serializes TransactionInfo objects into JSON strings for intent extras.
     */
    Gson gson = new Gson();
    /**
     * Holds the account only when accountsConfiguration finds exactly one; barcode results and QR
     * scan callbacks use it, and it stays null until that happens.
     */
    private Account account = null;
    private Context myContext;
    /**
     * Starts empty and is replaced by the SDK list in accountsConfiguration; the row-click handler
     * reads its size to choose behaviour.
     */
    private ArrayList<Account> accounts;

    private ImageView transactionButton;

    private ImageView aboutButton;

    private LinearLayout otpButton;
    private LinearLayout qrButton;
    private LinearLayout infoButton;
    private LinearLayout setupPINButton;
    private LinearLayout accountMenu;
    private ListView accountList;
    private FloatingActionButton addAccountButton;

    // Cuenta pendiente de validación de PIN para el OTP
    private Account accountOTP;
    private AccountAdapter clientAdapter;

    private TochIDListener fingerprintListener;

    private SharedPreferences prefs;
    /**
     * Created in onCreate and reused there and in QRCodeTransactionPINValidation; onStart and
     * onStop use their own local editors instead.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Records "in_main" as true while the activity is visible; QRCodeTransactionPINValidation
     * reads it when it resets "to_splashscreen".
     */
    @Override
    public void onStart() {
        super.onStart();
        prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("in_main", true);
        // commit writes synchronously, so the flag is stored before the lifecycle continues.
        editor.commit();
    }

    /**
     * Clears "in_main" once the activity is no longer visible, which is the state
     * QRCodeTransactionPINValidation checks for.
     */
    @Override
    public void onStop() {
        super.onStop();
        prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("in_main", false);
        editor.commit();
    }

    /**
     * Binds views, reads the inbox count and registers push listeners. It then either launches the
     * username dialog or builds the account UI directly, and it registers the QR listeners in both
     * cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because every later SDK and preferences call goes through myContext.
        myContext = this;
        setContentView(R.layout.accounts_activity);

        accountList = (ListView) findViewById(R.id.listViewClients);
        accountMenu = (LinearLayout) findViewById(R.id.accountMenu);

        otpButton = (LinearLayout) findViewById(R.id.buttonOTP);
        qrButton = (LinearLayout) findViewById(R.id.buttonQRCode);
        infoButton = (LinearLayout) findViewById(R.id.buttonDetails);

        setupPINButton = (LinearLayout) findViewById(R.id.buttonSetupPIN);
        addAccountButton = (FloatingActionButton) findViewById(R.id.addTokenButton);

        aboutButton = (ImageView) findViewById(R.id.aboutButton);
        transactionButton = (ImageView) findViewById(R.id.transactionButton);

        accounts = new ArrayList<>();

        prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Runs after the views are bound because it changes the visibility of transactionButton.
        getCountTransaction();
        pushTransactions();
        // A pending username request defers the account UI to onActivityResult with
        // USERNAME_SETUP; the flag is cleared at once so the dialog is requested only one time.
        boolean askUsername = prefs.getBoolean("askUsername",false);
        if(askUsername){

            Intent intent = new Intent();
            editBtn = true;
            intent.setClass(myContext, UsernameDialogActivity.class);
            startActivityForResult(intent, USERNAME_SETUP);
            editor.putBoolean("askUsername",false);
            editor.commit();
        } else {

            accountsConfiguration();
            buttonConfiguration();

        }

        // QR Activity
        QRAuthenticationConfig();
    }

    /**
     * Each request code has its own independent if, and the "FN" check runs for any code, so more
     * than one block can act on a single result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Undoes the disableBtn from onPause, whatever the request code or result.
        enableBtn();
        // Username Activity
        if (requestCode == USERNAME_SETUP) {

            // Accounts may have been added, changed or removed by the screen that returned, so the
            // list and handlers are rebuilt.
            accountsConfiguration();
            buttonConfiguration();
            try{
                // Closes the activity referenced by IntroAccountActivity.fa; any exception, such
                // as a NullPointerException when that reference is null, is printed and ignored.
                IntroAccountActivity.fa.finish();
            }catch (Exception e){

                e.printStackTrace();

            }
        }


        //OTP
        if(requestCode == OTP_PIN){

            if (resultCode == RESULT_OK) {

                // The entered PIN is hashed with MD5 and compared with the hash stored under
                // "organization-registrationDate-password", for example "Org-1500-password" for
                // organization Org registered at 1500.
                String pass = data.getStringExtra("textPIN");
                String hashPass = EncryptHelper.getHashMD5(pass);

                String pinAccountId = String.format("%s-%s-%s", accountOTP.organizationName, accountOTP.registrationDate, "password");
                // A missing stored hash yields null, so equals returns false and the error toast
                // is shown.
                String actualPass = prefs.getString(pinAccountId, null);

                if (!hashPass.equals(actualPass)) {
                    Toast.makeText(myContext,myContext.getString(R.string.error_password_message),Toast.LENGTH_SHORT).show();
                } else {

                    // Even after a correct PIN, the token screen opens only if the account has OTP
                    // enabled.
                    if(accountOTP.activeOTPAuth){

                        DetectID.sdk(myContext).OTP_API.configureTokenView(accountOTP);

                        Intent intent = new Intent();
                        intent.setClass(myContext, TokenAccountActivity.class);
                        intent.putExtra("activation", accountOTP.organizationName);
                        myContext.startActivity(intent);

                    }

                }
            }
        }


        // A result carrying the "FN" extra while the SDK reports no accounts finishes this
        // activity and starts the package's launch intent with CLEAR_TOP.
        if (data != null && data.getExtras() != null) {
            if (data.getExtras().containsKey("FN") &&
                    !DetectID.sdk(myContext).existAccounts()) {
                finish();
                Intent i = getBaseContext().getPackageManager().
                        getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }

        if (requestCode == RC_BARCODE_CAPTURE) {
            // The barcode screen reports success with CommonStatusCodes.SUCCESS rather than
            // RESULT_OK.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    // The scanned text goes to the QR controller together with the account field,
                    // which holds the sole account when the list has exactly one.
                    QRCodeAuthController.getInstance(myContext).QRAuthenticationProcess(account,barcode.displayValue);
                }
            }
        }
    }

    /**
     * Makes all controls unclickable while paused; enableBtn undoes this on resume, on any
     * activity result, or after a failed fingerprint.
     */
    @Override
    protected void onPause(){
        super.onPause();
        disableBtn();
    }


    /**
     * Handles only DIDApplication's camera request code. The permission is read again with
     * checkSelfPermission instead of from grantResults. If it is granted the scanner opens, and if
     * it is denied the settings dialog appears when the request came from the QR button.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case DIDApplication.PERMISSIONCAMERA:
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (permission){
                        showSettingsDialog(getResources().getString(R.string.title_alert), getResources().getString(R.string.message_camera), 2);
                    }
                } else {
                    startActivityForResult(new Intent(myContext, BarcodeCaptureActivity.class).putExtra("AutoFocus", true), RC_BARCODE_CAPTURE);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a Theme_Dialog alert whose cancel button only dismisses it and whose positive button
     * opens this app's system details page.
     */
    public void showSettingsDialog(String title, String message, final int permission) {

        AlertDialog.Builder aler = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_Dialog));
        aler.setTitle(title);
        aler.setMessage(message);
        aler.setNegativeButton(getResources().getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        aler.setPositiveButton(getResources().getString(R.string.go_settigs), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                goToSettings(2);
            }
        });
        aler.create();
        aler.show();
    }

    /**
     * Builds an app-details settings intent with a "package:" URI for this package and starts it
     * in a new task.
     */
    private void goToSettings(int permission) {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, 2);
    }

    /**
     * Reloads the accounts from the SDK and shows the action menu only when there is exactly one
     * account. With zero or several accounts the menu is hidden and the list container takes the
     * remaining height.
     */
    private void accountsConfiguration() {
        accounts = DetectID.sdk(myContext).getAccounts();
        clientAdapter = new AccountAdapter(myContext, R.layout.account_row, accounts);
        accountList.setAdapter(clientAdapter);

        LinearLayout containerClientList = (LinearLayout) findViewById(R.id.containerLisViewClients);

        // With exactly one account, the container and list wrap their content so the action menu
        // fits below them.
        if (accounts.size() == 1) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            containerClientList.setLayoutParams(params);
            accountList.setLayoutParams(params);

            accountMenu.setVisibility(View.VISIBLE);

            // Also kept in the field so that QR scan and barcode results use this account.
            final Account account = accounts.get(0);
            this.account=account;
            // Features that are disabled on the account hide their buttons.
            if(!account.activeOTPAuth)
                otpButton.setVisibility(View.GONE);

            if(!account.activeQRAuth)
                qrButton.setVisibility(View.GONE);

            otpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    otpPINValidation(account);
                }
            });
            qrButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Below API 23 the permission is granted at install,
                                                // so the scanner opens directly. Otherwise a missing
                                                // camera permission is requested, and the flow
                                                // continues in onRequestPermissionsResult.
                                                if (Build.VERSION.SDK_INT < 23) {
                                                    startActivityForResult(new Intent(myContext, BarcodeCaptureActivity.class)
                                                                    .putExtra("AutoFocus", true),
                                                            RC_BARCODE_CAPTURE);
                                                } else {

                                                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                        permission = true;
                                                        requestPermissions(new String[]{Manifest.permission.CAMERA}, DIDApplication.PERMISSIONCAMERA);
                                                    } else {
                                                        startActivityForResult(new Intent(myContext, BarcodeCaptureActivity.class)
                                                                        .putExtra("AutoFocus", true),
                                                                RC_BARCODE_CAPTURE);
                                                    }
                                                }
                                            }
                                        }

            );
           // Index 0 matches the only row, and the USERNAME_SETUP code makes the return rebuild
           // the list.
           infoButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  Intent intent = new Intent();
                                                  intent.setClass(myContext, AccountInformationActivity.class);
                                                  intent.putExtra("infoIndex", 0);
                                                  intent.putExtra("clientName", account.organizationName);
                                                  intent.putExtra("clientRegistrationDate", account.registrationDate);

                                                  startActivityForResult(intent, USERNAME_SETUP);

                                              }
                                          }

            );

            // PIN setup is opened without a result code, so returning only triggers the normal
            // onResume rebuild.
            setupPINButton.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      Intent intent = new Intent();
                                                      intent.setClass(myContext, SettingActivity.class);
                                                      intent.putExtra("clientRegistrationDate", account.registrationDate);
                                                      myContext.startActivity(intent);
                                                  }
                                              }

            );

        } else {
            // A height of zero with weight 1 lets the container fill the space left in its parent.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 1);
            containerClientList.setLayoutParams(params);
            accountMenu.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the inbox button when the SDK holds at least one transaction of any type. Otherwise
     * the button is set INVISIBLE, so it keeps its layout space.
     */
    private void getCountTransaction(){

        List<TransactionInfo> transactions = DetectID.sdk(myContext).INBOX_API.getAllTransactionsByType(TransactionInfo.TransactionType.ALL);
        if(transactions.size() > 0){

            transactionButton.setVisibility(View.VISIBLE);

        }else{

            transactionButton.setVisibility(View.INVISIBLE);

        }
    }


    /**
     * Opening a push transaction routes to validateTouchID, and receiving a transaction or an
     * alert makes the inbox button visible. The receive callbacks post through runOnUiThread so
     * the view change runs on the UI thread, whichever thread calls back.
     */
    private void pushTransactions(){

        DetectID.sdk(myContext).PUSH_API.setPushTransactionOpenListener(new PushTransactionOpenListener() {
            @Override
            public void onPushTransactionOpen(TransactionInfo transactionInfo) {

                validateTouchID(transactionInfo);

            }
        });

        DetectID.sdk(myContext).PUSH_API.setPushTransactionReceivedListener(new PushTransactionReceivedListener() {
            @Override
            public void onPushTransactionReceived(TransactionInfo transactionInfo) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        transactionButton.setVisibility(View.VISIBLE);
                    }
                });

            }
        });

        DetectID.sdk(myContext).PUSH_API.setPushAlertReceivedListener(new PushAlertReceivedListener() {
            @Override
            public void onPushAlertReceived(TransactionInfo transactionInfo) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        transactionButton.setVisibility(View.VISIBLE);
                    }
                });

            }
        });

    }


    /**
     * Sets the SDK fingerprint view options for the transaction's account. Only a stored
     * has_touch_id flag turns them on. For example, PIN true with touch false turns them off, PIN
     * false with touch true turns them on, and both false turns them off.
     */
    private void validateTouchID(TransactionInfo transactionInfo){

        Account account = transactionInfo.account;

        // Keys follow "organization-registrationDate-suffix", for example
        // "Org-1500-hasAutentication" and "Org-1500-has_touch_id".
        String hasPinId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "hasAutentication");
        String hasTouchId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "has_touch_id");

        boolean hasPIN = prefs.getBoolean(hasPinId, false);
        boolean hasTouch = prefs.getBoolean(hasTouchId, false);
        if(hasPIN && !hasTouch){
            disableTouchIDProperties();
        }else if(hasTouch){
            enableTouchIDProperties();
        }else{
            disableTouchIDProperties();
        }
    }


    /**
     * Attaches the click handlers for the list, add, about and inbox buttons. It runs after
     * accountsConfiguration in both onCreate paths and in onResume, so the handlers see the
     * current list.
     */
    private void buttonConfiguration(){


        // Click en el elemento del listView
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                Account account = (Account) accountList.getItemAtPosition(position);
                // A row tap opens details only when there are two or more accounts; with one
                // account the menu below the list handles it. Request code 1 matches none of the
                // named codes, so on return only enableBtn and the "FN" check apply.
                if (accounts.size() > 1) {
                    Intent intent = new Intent();
                    intent.setClass(myContext, AccountInformationActivity.class);
                    intent.putExtra("infoIndex", position);
                    intent.putExtra("clientName", account.organizationName);
                    intent.putExtra("clientRegistrationDate", account.registrationDate);

                    startActivityForResult(intent, 1);
                }
            }
        });


        // Click en el botón de agregar
        addAccountButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(myContext, ActivationAccountActivity.class);
                                                    // Activation returns with USERNAME_SETUP, so a newly
                                                    // added account appears as soon as this screen comes
                                                    // back.
                                                    startActivityForResult(intent, USERNAME_SETUP);
                                                }
                                            }

        );

        // Click en el botón de acerca de
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(myContext, AboutActivity.class);
                startActivity(intent);
            }
        });


        // Click en el botón de transactions
        transactionButton.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {

                                                     // The badge is reset before the SDK inbox is
                                                     // displayed.
                                                     DetectID.sdk(myContext).INBOX_API.resetBadgeNumber();
                                                     DetectID.sdk(myContext).INBOX_API.displayTransactionInbox();
                                                 }
                                             }

        );


    }

    /**
     * Rebuilds the inbox button, the account list and the handlers, and registers the push
     * listeners again on every resume, so changes made on other screens appear. It also asks the
     * SDK to check Google Play services.
     */
    @Override
    protected void onResume() {
        super.onResume();
        enableBtn();
        getCountTransaction();
        accountsConfiguration();
        buttonConfiguration();
        pushTransactions();
        DetectID.sdk(myContext).checkGooglePlayServices();
    }

    /**
     * Chooses the check before an OTP is shown. A PIN flag wins and goes through PINActivity;
     * otherwise a fingerprint flag goes through the fingerprint activity. With neither flag, the
     * SDK fingerprint options are turned off and the token screen opens directly if OTP is
     * enabled. For example, with both flags true the PIN path is taken.
     */
    public void otpPINValidation (final Account account)
    {
        String hasPinId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "hasAutentication");
        String hasTouchId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "has_touch_id");
        boolean hasAutenticacion = prefs.getBoolean(hasPinId,false);
        boolean hasTouch = prefs.getBoolean(hasTouchId, false);

        if (hasAutenticacion) {
            loginPINValidationDialog(account);
        }else if(hasTouch) {
            startFingerActivity(account);

        }else {

            if(account.activeOTPAuth){
                disableTouchIDProperties();
                DetectID.sdk(myContext).OTP_API.configureTokenView(account);

                Intent intent = new Intent();
                intent.setClass(myContext, TokenAccountActivity.class);
                intent.putExtra("activation", account.organizationName);
                myContext.startActivity(intent);

            }

        }
    }

    /**
     * The list is disabled with setEnabled, and every other control with setClickable.
     */
    private void disableBtn(){
        transactionButton.setClickable(false);
        accountList.setEnabled(false);
        otpButton.setClickable(false);
        qrButton.setClickable(false);
        infoButton.setClickable(false);
        addAccountButton.setClickable(false);
        setupPINButton.setClickable(false);
        infoButton.setClickable(false);
        aboutButton.setClickable(false);
    }

    private void enableBtn(){
        transactionButton.setClickable(true);
        accountList.setEnabled(true);
        otpButton.setClickable(true);
        qrButton.setClickable(true);
        infoButton.setClickable(true);
        addAccountButton.setClickable(true);
        setupPINButton.setClickable(true);
        aboutButton.setClickable(true);
        infoButton.setClickable(true);
    }


    /**
     * Sends the SDK a new properties object with push, QR, forced registration and second password
     * all turned off.
     */
    private void disableTouchIDProperties(){

        TouchIDTransactionViewProperties properties = new TouchIDTransactionViewProperties(myContext);
        properties.activePushTransaction = false;
        properties.activeQRCodeTransaction = false;
        properties.forceTouchIDRegistration = false;
        properties.allowSecondPassword = false;
        DetectID.sdk(myContext).setTouchIDTransactionViewProperties(properties);

    }

    /**
     * Sends the SDK a new properties object with push, QR, forced registration and second password
     * all turned on.
     */
    private void enableTouchIDProperties(){

        TouchIDTransactionViewProperties properties = new TouchIDTransactionViewProperties(myContext);
        properties.activePushTransaction = true;
        properties.activeQRCodeTransaction = true;
        properties.forceTouchIDRegistration = true;
        properties.allowSecondPassword = true;
        DetectID.sdk(myContext).setTouchIDTransactionViewProperties(properties);

    }

    /**
     * Stores the account in accountOTP before starting PINActivity, because onActivityResult needs
     * it to build the password key and to open the token screen.
     */
    private void loginPINValidationDialog(Account account){

        accountOTP = account;
        Intent intent = new Intent();
        intent.setClass(this, PINActivity.class);
        startActivityForResult(intent, OTP_PIN);
    }


    /**
     * When "validate_transaction_touchid" is set, it confirms or declines the push transaction
     * held in DIDApplication.transactionInfoPush, according to "is_confirm_transaction". Otherwise
     * it opens the token screen for an OTP-enabled account.
     */
    private void touchValidationAction(final Account account){

        boolean isTransaction = prefs.getBoolean("validate_transaction_touchid", false);
        boolean isConfirm = prefs.getBoolean("is_confirm_transaction", false);
        if (isTransaction) {
            if (isConfirm) {
                DetectID.sdk(myContext).PUSH_API.confirmPushTransactionAction(DIDApplication.transactionInfoPush);
            } else {
                DetectID.sdk(myContext).PUSH_API.declinePushTransactionAction(DIDApplication.transactionInfoPush);
            }
        } else {

            if(account.activeOTPAuth){
                DetectID.sdk(myContext).OTP_API.configureTokenView(account);

                Intent intent = new Intent();
                intent.setClass(myContext, TokenAccountActivity.class);
                intent.putExtra("activation", account.organizationName);
                myContext.startActivity(intent);
            }

        }
    }

    /**
     * Allows a second password in the SDK fingerprint view, registers the listener and then starts
     * the fingerprint activity, so the listener is in place before any outcome arrives. On success
     * the token screen opens without checking activeOTPAuth; on failure only the buttons are
     * re-enabled.
     */
    public void startFingerActivity(final Account accountSf){

        // The other properties keep the values given by the constructor.
        TouchIDTransactionViewProperties properties = new TouchIDTransactionViewProperties(myContext);
        properties.allowSecondPassword = true;
        DetectID.sdk(myContext).setTouchIDTransactionViewProperties(properties);

        TouchIDController.getInstance(myContext).setFingerprintListener(new TochIDListener() {
            @Override
            public void onSuccessFingerprint() {


                DetectID.sdk(myContext).OTP_API.configureTokenView(accountSf);

                Intent intent = new Intent();
                intent.setClass(myContext, TokenAccountActivity.class);
                intent.putExtra("activation", accountSf.organizationName);
                myContext.startActivity(intent);

            }

            @Override
            public void onFailedFingerprint() {
                enableBtn();
            }
        });

        TouchIDController.getInstance(myContext).startPushFingerprintActivity();

    }


    /**
     * Turns off the SDK default QR dialog and registers the listeners. A scanned transaction opens
     * QRCodeCustomTransactionActivity. Confirm and decline either act at once or leave the action
     * to the PIN activity.
     */
    private void QRAuthenticationConfig(){

        //QR CODE TRANSACTIONS CONFIGURATION
        DetectID.sdk(myContext).QR_API.setQRCodeScanTransactionListener(new QRCodeScanTransactionListener() {
            @Override
            public void onScanQRCodeTransaction(TransactionInfo transactionInfo) {


                // The scanned transaction is sent as JSON, together with the organization and
                // registration date of the account field.
                Intent intent = new Intent();
                intent.setClass(myContext, QRCodeCustomTransactionActivity.class);
                String transactionJSON = gson.toJson(transactionInfo);

                intent.putExtra(QR_TRANSACTION_INTENT,transactionJSON);
                intent.putExtra("clientName", account.organizationName);
                intent.putExtra("clientRegistrationDate", account.registrationDate);

                myContext.startActivity(intent);
            }
        });

        DetectID.sdk(myContext).QR_API.enableQRCodeTransactionDefaultDialog(false);

        DetectID.sdk(myContext).QR_API.setQRCodeTransactionActionListener(new QRCodeTransactionActionListener() {

            @Override
            public void onConfirmQRCodeTransaction(TransactionInfo transactionInfo) {

                // Resets the decline marker so that a PIN activity started for a confirm receives
                // false.
                declineEnable = false;
                String organizationName = transactionInfo.organizationName;
                long registrationDate = transactionInfo.registrationDate;
                // The fingerprint key comes from the transaction's own organization and date,
                // while the PIN check reads these values from preferences.
                String hasTouchId = String.format("%s-%s-%s", organizationName, registrationDate, "has_touch_id");
                boolean hasTouch = prefs.getBoolean(hasTouchId, false);

                // With a fingerprint flag the SDK confirms directly. Otherwise a true result means
                // a PIN exists and the PIN activity has been launched, and a false result confirms
                // directly.
                if(hasTouch){
                    DetectID.sdk(myContext).QR_API.confirmQRCodeTransactionAction(transactionInfo);
                }else{
                    // With a PIN configured the confirmation is left to the PIN activity
                    if(!QRCodeTransactionPINValidation(transactionInfo,true)){
                        DetectID.sdk(myContext).QR_API.confirmQRCodeTransactionAction(transactionInfo);
                    }
                }

            }

            @Override
            public void onDeclineQRCodeTransaction(TransactionInfo transactionInfo) {

                // Set before the PIN check, which copies the value into the "decline" extra.
                declineEnable = true;

                String organizationName = transactionInfo.organizationName;
                long registrationDate = transactionInfo.registrationDate;
                String hasTouchId = String.format("%s-%s-%s", organizationName, registrationDate, "has_touch_id");
                boolean hasTouch = prefs.getBoolean(hasTouchId, false);

                if(hasTouch){
                    DetectID.sdk(myContext).QR_API.declineQRCodeTransactionAction(transactionInfo);
                }else{
                    // With a PIN configured the decline is left to the PIN activity
                    if(QRCodeTransactionPINValidation(transactionInfo,true)){
                    }else{
                        DetectID.sdk(myContext).QR_API.declineQRCodeTransactionAction(transactionInfo);
                        // Reset after a direct decline, so no decline marker is left for a later
                        // PIN launch.
                        declineEnable = false;
                    }
                }

            }
        });
    }

    /**
     * Finds the PIN flag using the account named by "qr_transaction_client_name" and
     * "qr_transaction_client_registration_date" in preferences, not by the transaction. It returns
     * whether a PIN exists. If one does, it first starts QRCodeTransactionPINActivity with the
     * JSON transaction, the password key, the authorized value and the decline marker.
     */
    boolean QRCodeTransactionPINValidation(TransactionInfo transactionInfo,boolean authorized) {

        boolean hasAuthentication;
        String organizationName;
        long registrationDate;
        organizationName = prefs.getString("qr_transaction_client_name", null);
        registrationDate = prefs.getLong("qr_transaction_client_registration_date", 0);

        String hasPinId = String.format("%s-%s-%s", organizationName, registrationDate, "hasAutentication");
        String pinAccountId = String.format("%s-%s-%s", organizationName, registrationDate, "password");

        hasAuthentication = prefs.getBoolean(hasPinId, false);
        if (hasAuthentication) {
            // Either way "to_splashscreen" ends up false; the inner check only skips the write
            // when the value is already false.
            if(prefs.getBoolean("in_main", false)){
                editor.putBoolean("to_splashscreen",false);
                editor.commit();
            }else {
                if(prefs.getBoolean("to_splashscreen",false)){
                    editor.putBoolean("to_splashscreen",false);
                    editor.commit();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("authorized",authorized);
            intent.putExtra("pinAccountId",pinAccountId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(myContext, QRCodeTransactionPINActivity.class);
            String transactionJSON = gson.toJson(transactionInfo);
            intent.putExtra(QR_TRANSACTION_INTENT,transactionJSON);
            intent.putExtra("decline",declineEnable);
            startActivityForResult(intent,QR_PIN);

        }
        // Callers rely on this result: true means the PIN activity now owns the confirm or
        // decline, and false means they must act themselves.
        return hasAuthentication;
    }

}
