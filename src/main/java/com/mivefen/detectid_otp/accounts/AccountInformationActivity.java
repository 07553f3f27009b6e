/*
 * Shows the details of one enrolled account and offers actions on it: opening the OTP token view,
 * scanning a QR code to authenticate, editing the nickname, opening PIN settings and removing the
 * account. The account is looked up by the registration date passed in the launching intent.
 * accountDetailsInfoConf fills the views and shows or hides the auth buttons from the account's
 * service flags, buttonConfiguration wires the click handlers, and QRAuthenticationConfig
 * registers an SDK listener that forwards QR transactions to a custom screen. Buttons are disabled
 * on pause and before some child screens open, and re-enabled on resume. Per-account PIN and
 * fingerprint flags live in the "preferences" SharedPreferences under keys built from organization
 * name, registration date and a suffix, so every path must build identical keys.
 */
package com.mivefen.detectid_otp.accounts;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivefen.detectid_otp.BarcodeCaptureActivity;
import com.mivefen.detectid_otp.DIDApplication;
import com.mivefen.detectid_otp.QRCodeCustomTransactionActivity;
import com.mivefen.detectid_otp.R;
import com.mivefen.detectid_otp.UsernameDialogActivity;
import com.mivefen.detectid_otp.settings.SettingActivity;
import com.mivefen.detectid_otp.utils.EncryptHelper;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.touchid.TochIDListener;
import net.teldalix.did.common.touchid.TouchIDController;
import net.teldalix.did.common.touchid.TouchIDTransactionViewProperties;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.qr_auth.QRCodeAuthController;
import net.teldalix.did.qr_auth.listener.QRCodeScanTransactionListener;

public class AccountInformationActivity extends Activity {
    /**
     * Request code for the barcode capture screen; onActivityResult matches it, together with a
     * success status, to start QR authentication with the scanned text.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * Request code used when the QR listener launches the custom transaction screen.
     */
    private static final int QR_PIN = 3000;

    TextView organizationNameText;
    private TextView usernameText;
    TextView activationDateText;
    TextView activationMethodText;
    TextView activateServicesText;
    LinearLayout otpAuthenticationButton;
    LinearLayout qrAuthenticationButton;
    LinearLayout removeAccountButton;
    private LinearLayout editUserButton;
    private LinearLayout setupPINButton;

    Context myContext;
    /**
     * Lookup key for the account, read from the launching intent and passed on to
     * AccountController and the nickname editor.
     */
    private long clientRegistrationDate;
    private ArrayList<String> activeServices;
    /**
     * Loaded in accountDetailsInfoConf and reloaded after nickname editing, so handlers that read
     * it at click time see the current record.
     */
    private Account account;

    Gson gson;
    /**
     * Last transaction handed to the QR listener, kept besides the JSON copy placed in the intent.
     */
    TransactionInfo transactionInfoQR;

    SharedPreferences prefs;
    /**
     * Single editor used by the removal path; its removals take effect only on commit.
     */
    private SharedPreferences.Editor editor;

    String clientName;
    boolean hasToken = false;

    /**
     * Request code for nickname editing, also passed to setResult when back is pressed.
     */
    private static final int USERNAME_SETUP = 1000;

    /**
     * True once this screen has asked for the camera permission; a later denial shows the settings
     * dialog only when it is set.
     */
    protected boolean permission = false;
    /**
     * Set when a QR scan is started and cleared when a barcode result with data comes back.
     */
    protected boolean qrEnable = false;

    boolean hasQRAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        setContentView(R.layout.account_detail_activity);
        organizationNameText = (TextView) findViewById(R.id.textClientName);
        usernameText = (TextView) findViewById(R.id.textUsername);

        // Same store that holds each account's PIN hash and its PIN and fingerprint flags.
        prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = prefs.edit();

        activationDateText = (TextView) findViewById(R.id.TextDate);
        activationMethodText = (TextView) findViewById(R.id.TextMethod);
        activateServicesText = (TextView) findViewById(R.id.TextServices);
        activateServicesText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        otpAuthenticationButton = (LinearLayout) findViewById(R.id.buttonOTP);
        qrAuthenticationButton = (LinearLayout) findViewById(R.id.buttonQRCode);
        editUserButton = (LinearLayout) findViewById(R.id.buttonEditUsername);
        setupPINButton = (LinearLayout) findViewById(R.id.buttonSetupPIN);
        removeAccountButton = (LinearLayout) findViewById(R.id.buttonRemove);


        // Serializes TransactionInfo into the extra sent to the custom QR transaction screen.
        gson = new Gson();
        // accountDetailsInfoConf runs first so the account field is set before any click handler
        // or the QR listener reads it.
        accountDetailsInfoConf();
        buttonConfiguration();
        QRAuthenticationConfig();
    }

    /**
     * Registers a listener on the SDK's QR API: each transaction it receives is stored, serialized
     * to JSON and sent with the account's organization name and registration date to
     * QRCodeCustomTransactionActivity. The SDK's default transaction dialog is then switched off,
     * so this screen's handling is what the user sees.
     */
    private void QRAuthenticationConfig() {
        DetectID.sdk(myContext).QR_API.setQRCodeScanTransactionListener(new QRCodeScanTransactionListener() {
            @Override
            public void onScanQRCodeTransaction(TransactionInfo transactionInfo) {
                Intent intent = new Intent();
                transactionInfoQR = transactionInfo;
                intent.setClass(myContext, QRCodeCustomTransactionActivity.class);
                String transactionJSON = gson.toJson(transactionInfo);
                intent.putExtra("QR_TRANSACTION", transactionJSON);
                intent.putExtra("clientName", account.organizationName);
                intent.putExtra("clientRegistrationDate", account.registrationDate);
                startActivityForResult(intent,QR_PIN);
            }
        });
        DetectID.sdk(myContext).QR_API.enableQRCodeTransactionDefaultDialog(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from nickname editing, even a cancel, reloads the account, rebuilds the views
        // and listeners, and re-enables the buttons disabled before the editor opened.
        if (requestCode == USERNAME_SETUP) {
            accountDetailsInfoConf();
            buttonConfiguration();
            enableClickeableBtn();
        }

        // Only a successful scan that returned data starts QR authentication, with the current
        // account and the barcode's display text.
        if (requestCode == RC_BARCODE_CAPTURE && resultCode == CommonStatusCodes.SUCCESS) {
            if (data != null) {
                qrEnable = false;
                Barcode barcode = data.getParcelableExtra("Barcode");
                QRCodeAuthController.getInstance(myContext).QRAuthenticationProcess(account, barcode.displayValue);
            }
        }
    }

    /**
     * Reads the client name and registration date from the launching intent, loads the matching
     * account, and builds the list of active services. Both auth buttons are hidden first and
     * shown only for active QR or OTP, so a reload after an edit starts from a clean state.
     */
    private void accountDetailsInfoConf() {
        Bundle extras = getIntent().getExtras();
        clientName = extras.getString("clientName");
        clientRegistrationDate = extras.getLong("clientRegistrationDate");

        account = AccountController.getInstance(myContext).getAccountByRegistrationDate(clientRegistrationDate);

        otpAuthenticationButton.setVisibility(View.GONE);
        qrAuthenticationButton.setVisibility(View.GONE);

        activeServices = new ArrayList<>();

        if (account.activePushAuth)
            activeServices.add(myContext.getString(R.string.push_authentication));

        if (account.activePushAlert)
            activeServices.add(myContext.getString(R.string.push_alert));

        if (account.activeQRAuth) {
            qrAuthenticationButton.setVisibility(View.VISIBLE);
            activeServices.add(myContext.getString(R.string.qr_authentication));
        }

        if (account.activeOTPAuth) {
            otpAuthenticationButton.setVisibility(View.VISIBLE);
            activeServices.add(myContext.getString(R.string.otp_authentication));
        }

        if (account.activeVoiceAuth)
            activeServices.add(myContext.getString(R.string.voice_authentication));

        if (account.activeFaceAuth)
            activeServices.add(myContext.getString(R.string.face_authentication));

        // Joins the service names with newlines in the order checked above; for example, active
        // push authentication and OTP give two lines, push first. With no active service the
        // string stays null and the services text shows nothing.
        String activeServicesString = null;
        for (String service : activeServices) {
            if (activeServicesString != null)
                activeServicesString += String.format("\n%s", service);
            else
                activeServicesString = service;
        }

        // Pattern for the activation date; registrationDate is passed to format as a number, which
        // DateFormat treats as epoch milliseconds.
        SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        if (account != null) {
            organizationNameText.setText(clientName);
            // A null or empty username shows the "none" placeholder instead of a blank field.
            if (account.username != null && account.username.length() > 0)
                usernameText.setText(account.username);
            else
                usernameText.setText(myContext.getString(R.string.account_nickname_none));
            activationDateText.setText(dfm.format(account.registrationDate));
            activationMethodText.setText(account.getRegistrationMethodName(myContext));
            activateServicesText.setText(activeServicesString);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports USERNAME_SETUP as the result code before the screen closes.
        setResult(USERNAME_SETUP);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Buttons stay unclickable while paused; onResume turns them back on, so taps during a
        // transition do not start a second screen.
        disableClickeableBtn();
    }

    private void buttonConfiguration() {

        otpAuthenticationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpPINValidation(account);
            }
        });

        qrAuthenticationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until onResume, so repeated taps cannot start more than one scan.
                disableClickeableBtn();
                qrEnable = true;
                // Before Android M no runtime permission is needed and the scanner opens at once.
                // On later versions a missing camera permission is requested instead, and the
                // scanner is opened from onRequestPermissionsResult once granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startActivityForResult(new Intent(myContext, BarcodeCaptureActivity.class).putExtra("AutoFocus", true), RC_BARCODE_CAPTURE);
                } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permission = true;
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, DIDApplication.PERMISSIONCAMERA);
                } else
                    startActivityForResult(new Intent(myContext, BarcodeCaptureActivity.class).putExtra("AutoFocus", true), RC_BARCODE_CAPTURE);
            }
        });

        editUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableClickeableBtn();
                Intent intent = new Intent();
                intent.setClass(myContext, UsernameDialogActivity.class);
                // The editor receives the same registration date key so it can find this account.
                intent.putExtra("clientRegistrationDate", clientRegistrationDate);
                startActivityForResult(intent, USERNAME_SETUP);
            }
        });

        setupPINButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(myContext, SettingActivity.class);
                intent.putExtra("clientRegistrationDate", account.registrationDate);
                // Started without a result code, so returning from settings does not reload this
                // screen.
                myContext.startActivity(intent);
            }
        });

        removeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteAccountDialog();
            }
        });
    }

    private void enableClickeableBtn() {
        otpAuthenticationButton.setClickable(true);
        editUserButton.setClickable(true);
        setupPINButton.setClickable(true);
        qrAuthenticationButton.setClickable(true);
        removeAccountButton.setClickable(true);
    }

    private void disableClickeableBtn() {
        otpAuthenticationButton.setClickable(false);
        editUserButton.setClickable(false);
        setupPINButton.setClickable(false);
        qrAuthenticationButton.setClickable(false);
        removeAccountButton.setClickable(false);
    }

    /**
     * Asks for confirmation before removing the account; cancel does nothing.
     */
    private void confirmDeleteAccountDialog() {
        AlertDialog.Builder confirmPassDialog = new AlertDialog.Builder(myContext);

        confirmPassDialog.setTitle(myContext.getString(R.string.remove_accont_title));

        confirmPassDialog.setMessage(myContext.getString(R.string.remove_accont_messate));
        confirmPassDialog.setPositiveButton(myContext.getString(R.string.dialog_ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The "FN" extra with RESULT_OK is set before finish; finish only
                        // schedules closing, so the removal steps below still run.
                        Intent intent = new Intent();
                        intent.putExtra("FN", "FN");
                        setResult(RESULT_OK, intent);
                        finish();
                        DetectID.sdk(myContext).removeAccount(account);
                        // Keys are built exactly as in otpPINValidation and
                        // loginPINValidationDialog so this account's PIN hash, PIN flag and
                        // fingerprint flag are removed; for example, organization "Org" registered
                        // at 1500000000000 gives "Org-1500000000000-password".
                        String pinAccountId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "password");
                        String hasPinId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "hasAutentication");
                        String hasTouchId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "has_touch_id");
                        editor.remove(hasPinId);
                        editor.remove(hasTouchId);
                        editor.remove(pinAccountId);
                        // commit writes the removals synchronously before the toast is shown.
                        editor.commit();
                        // Resets the SDK's fingerprint transaction view properties with all four
                        // flags turned off.
                        disableTouchIDProperties();
                        Toast.makeText(myContext, myContext.getString(R.string.success_remove_otp_message), Toast.LENGTH_SHORT).show();
                    }
                });

        confirmPassDialog.setNegativeButton(myContext.getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        confirmPassDialog.show();
    }

    /**
     * Picks how to protect the token view: a stored PIN flag wins and opens the password dialog,
     * otherwise a fingerprint flag starts fingerprint checking, otherwise the token view opens
     * directly when OTP is active. Missing keys read as false, so an account with no stored flags
     * goes straight to the token.
     */
    private void otpPINValidation(Account account) {
        String hasPinId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "hasAutentication");
        String hasTouchId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "has_touch_id");
        boolean hasAutenticacion = prefs.getBoolean(hasPinId, false);
        boolean hasTouch = prefs.getBoolean(hasTouchId, false);
        if (hasAutenticacion) {
            loginPINValidationDialog(account);
        } else if (hasTouch) {
            startFingerActivity(account);
        } else
        if (account.activeOTPAuth) {
            DetectID.sdk(myContext).OTP_API.configureTokenView(account);
            Intent intent = new Intent();
            intent.setClass(myContext, TokenAccountActivity.class);
            intent.putExtra("activation", account.organizationName);
            myContext.startActivity(intent);
        }
    }

    private void disableTouchIDProperties() {
        TouchIDTransactionViewProperties properties = new TouchIDTransactionViewProperties(myContext);
        properties.activePushTransaction = false;
        properties.activeQRCodeTransaction = false;
        properties.forceTouchIDRegistration = false;
        properties.allowSecondPassword = false;
        DetectID.sdk(myContext).setTouchIDTransactionViewProperties(properties);
    }

    /**
     * Shows a non-cancelable password dialog; the entry is hashed with EncryptHelper.getHashMD5
     * and compared with the hash stored under this account's "password" key.
     */
    private void loginPINValidationDialog(final Account account) {

        AlertDialog.Builder PINDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                android.R.style.Theme_Dialog));
        PINDialog.setTitle(myContext.getString(R.string.dialog_password_title));
        PINDialog.setMessage(myContext.getString(R.string.dialog_password_message));
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        PINDialog.setView(input);
        PINDialog.setCancelable(false);
        PINDialog.setPositiveButton(myContext.getString(R.string.dialog_ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String pass = input.getText().toString();
                        String hashPass = EncryptHelper.getHashMD5(pass);
                        String pinAccountId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "password");
                        // With no stored hash this is null, equals returns false and the entry is
                        // rejected.
                        String actualPass = prefs.getString(pinAccountId, null);
                        if (!hashPass.equals(actualPass)) {
                            Toast.makeText(myContext, myContext.getString(R.string.error_password_message), Toast.LENGTH_SHORT).show();
                            // Hides the keyboard after a wrong entry; the dialog then closes and
                            // the token view is not opened.
                            InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        } else {
                            // A matching hash opens the token view, but only when OTP is active
                            // for the account.
                            if (account.activeOTPAuth) {
                                DetectID.sdk(myContext).OTP_API.configureTokenView(account);
                                Intent intent = new Intent();
                                intent.setClass(myContext, TokenAccountActivity.class);
                                intent.putExtra("activation", account.organizationName);
                                myContext.startActivity(intent);
                            }
                        }
                    }
                });
        PINDialog.setNegativeButton(myContext.getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Hides the keyboard before cancelling, since the dialog's input field had
                        // focus.
                        InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        dialog.cancel();
                    }
                });
        PINDialog.show();
    }

    private void touchValidationAction(Account account) {
        boolean isTransaction = prefs.getBoolean("validate_transaction_touchid", false);
        boolean isConfirm = prefs.getBoolean("is_confirm_transaction", false);
        if (isTransaction) {
            if (isConfirm) {
                DetectID.sdk(myContext).PUSH_API.confirmPushTransactionAction(DIDApplication.transactionInfoPush);
            } else {
                DetectID.sdk(myContext).PUSH_API.declinePushTransactionAction(DIDApplication.transactionInfoPush);
            }
        } else if (account.activeOTPAuth) {
            DetectID.sdk(myContext).OTP_API.configureTokenView(account);
            Intent intent = new Intent();
            intent.setClass(myContext, TokenAccountActivity.class);
            intent.putExtra("activation", account.organizationName);
            myContext.startActivity(intent);
            finish();
        }
    }

    /**
     * Registers a fingerprint listener with TouchIDController and then starts its fingerprint
     * activity. On success the SDK token view is configured for accountSf and TokenAccountActivity
     * opens; a failed fingerprint has no effect here.
     */
    public void startFingerActivity(final Account accountSf) {

        TouchIDController.getInstance(myContext).setFingerprintListener(new TochIDListener() {
            @Override
            public void onSuccessFingerprint() {
                if (account.activeOTPAuth) {
                    DetectID.sdk(myContext).OTP_API.configureTokenView(accountSf);
                    Intent intent = new Intent();
                    intent.setClass(myContext, TokenAccountActivity.class);
                    intent.putExtra("activation", accountSf.organizationName);
                    myContext.startActivity(intent);
                }
            }

            @Override
            public void onFailedFingerprint() {

            }
        });
        TouchIDController.getInstance(myContext).startPushFingerprintActivity();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Checks the camera permission again instead of reading grantResults. If still denied, the
        // settings dialog appears only when this screen made the request; if granted, the barcode
        // scanner is opened.
        switch (requestCode) {
            case DIDApplication.PERMISSIONCAMERA:
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (permission)
                        showSettingsDialog(getResources().getString(R.string.title_alert), getResources().getString(R.string.message_camera), 2);
                    break;
                }
                startActivityForResult(new Intent(myContext, BarcodeCaptureActivity.class).putExtra("AutoFocus", true), RC_BARCODE_CAPTURE);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableClickeableBtn();
    }

    /**
     * Explains why the permission is needed; cancel only dismisses, and the positive button opens
     * the app's system settings page.
     */
    public void showSettingsDialog(String title, String message, final int permission) {
        AlertDialog.Builder aler = new AlertDialog.Builder(myContext);

        aler.setTitle(title);
        aler.setMessage(message);
        aler.setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        aler.setPositiveButton(getResources().getString(R.string.go_settigs), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToSettings(2);
            }
        });
        aler.create();
        aler.show();
    }

    private void goToSettings(int permission) {
        // Opens the system app-details page for this package; FLAG_ACTIVITY_NEW_TASK starts it in
        // its own task.
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, 2);
    }
}
