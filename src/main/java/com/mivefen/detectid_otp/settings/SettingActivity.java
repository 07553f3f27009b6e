/*
 * Manages per-account security settings: creating, changing or removing a local PIN and switching
 * fingerprint authentication, for the account picked by the "clientRegistrationDate" extra. State
 * lives in the private "preferences" store under three keys built from the account's organization
 * name and registration date: a PIN flag, a fingerprint flag and the PIN hash. configureSettings
 * redraws toggles and containers from those flags. The listeners from configureButtons write the
 * flags, push matching fingerprint view properties to the SDK, and redraw. onCreate builds the
 * keys before either runs.
 */
package com.mivefen.detectid_otp.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mivefen.detectid_otp.R;
import com.mivefen.detectid_otp.utils.EncryptHelper;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.touchid.TochIDListener;
import net.teldalix.did.common.touchid.TouchIDController;
import net.teldalix.did.common.touchid.TouchIDTransactionViewProperties;

public class SettingActivity extends Activity {

    protected static final String S5 = "S5";
    private Context myContext;
    private LinearLayout enableTouchContainer, enablePINContainer, PINContainer;
    private ToggleButton enableTouchButton, enablePINButton;
    private EditText inputOldPass, inputNewPass, inputRepeatPass;
    private TextView oldPassTitle;
    private Button createPass;
    private Account account;

    /**
     * One editor is created in onCreate and reused by every write. Each batch of puts takes effect
     * only when commit is called.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private String hasPinId;
    private String hasTouchId;
    private String pinAccountId;
    private InputMethodManager mgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        setContentView(R.layout.pin_setup_activity);

        myContext = this;

        prefs = myContext.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        editor = prefs.edit();

        mgr = (InputMethodManager) myContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);


        enablePINButton = (ToggleButton) findViewById(R.id.toggleButtonPIN);
        PINContainer = (LinearLayout) findViewById(R.id.pinContainer);
        enablePINContainer = (LinearLayout) findViewById(R.id.enablePinContainer);

        enableTouchButton = (ToggleButton) findViewById(R.id.ToggleButtonTouch);
        enableTouchContainer = (LinearLayout) findViewById(R.id.enableTouch);

        oldPassTitle = (TextView) findViewById(R.id.textOldPass);
        inputOldPass = (EditText) findViewById(R.id.inputOldPass);
        inputNewPass = (EditText) findViewById(R.id.inputNewPass);
        inputRepeatPass = (EditText) findViewById(R.id.inputRepetPass);

        createPass = (Button) findViewById(R.id.buttonPassAction);


        // getExtras must not be null, and getLong gives 0 when the key is missing. The lookup must
        // return an account, because its fields are read right below.
        long clientRegistrationDate = getIntent().getExtras().getLong("clientRegistrationDate");

        account = AccountController.getInstance(myContext).getAccountByRegistrationDate(clientRegistrationDate);

        // The keys have the form "org-date-suffix". For example, organization "Org" and date 1500
        // give "Org-1500-hasAutentication", "Org-1500-has_touch_id" and "Org-1500-password".
        hasPinId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "hasAutentication");
        hasTouchId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "has_touch_id");
        pinAccountId = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "password");

        // configureSettings runs before listeners are attached, so its setChecked calls don't
        // write flags or open dialogs on start. Later calls, such as from refresh or after a
        // button click, do fire the listeners whenever a toggle changes.
        configureSettings();
        configureButtons();
    }

    /**
     * Any view in the window can supply the token to hide the keyboard.
     */
    private void cleanInputs(){
        mgr.hideSoftInputFromWindow(inputNewPass.getWindowToken(), 0);
        inputOldPass.setText("");
        inputNewPass.setText("");
        inputRepeatPass.setText("");
    }

    /**
     * Three states are drawn. With the PIN flag set, the PIN toggle is on, the old-password field
     * is shown, and the button reads "change". With only the fingerprint flag set, the fingerprint
     * toggle is on and the PIN form is hidden. With neither flag, a bare create form is shown with
     * both toggles off and hidden.
     */
    private void configureSettings() {

        boolean hasAutenticacion = prefs.getBoolean(hasPinId, false);
        boolean hasTouch = prefs.getBoolean(hasTouchId, false);

        if (hasAutenticacion) {
            // FingerprintManager exists only from API 23, so older devices and devices without the
            // hardware hide the fingerprint row.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) myContext.getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected())
                    enableTouchContainer.setVisibility(View.VISIBLE);
                else
                    enableTouchContainer.setVisibility(View.GONE);
            } else
                enableTouchContainer.setVisibility(View.GONE);
            enablePINContainer.setVisibility(View.VISIBLE);

            enablePINButton.setChecked(true);

            oldPassTitle.setVisibility(View.VISIBLE);
            inputOldPass.setVisibility(View.VISIBLE);

            createPass.setText(R.string.change_pass_button);
        } else {

            // The PIN toggle row stays visible, so the user can switch back from fingerprint to
            // PIN.
            if (hasTouch) {
                enableTouchButton.setChecked(true);
                enableTouchContainer.setVisibility(View.VISIBLE);
                enablePINContainer.setVisibility(View.VISIBLE);
                PINContainer.setVisibility(View.GONE);
            } else {

                PINContainer.setVisibility(View.VISIBLE);
                enableTouchContainer.setVisibility(View.GONE);
                enablePINContainer.setVisibility(View.GONE);
                enablePINButton.setChecked(false);
                enableTouchButton.setChecked(false);

                oldPassTitle.setVisibility(View.GONE);
                inputOldPass.setVisibility(View.GONE);

                createPass.setText(R.string.create_pass_button);
            }

        }
    }

    /**
     * Only the match of the two entries is checked here; the caller has already enforced the
     * minimum length. The stored value is the result of EncryptHelper.getHashMD5, not the typed
     * text.
     */
    private void createNewPassword(String newPass,
                                   String repeatPass) {

        if (newPass.equals(repeatPass)) {
            String hashPass = EncryptHelper.getHashMD5(newPass);

            editor.putString(pinAccountId, hashPass);
            editor.putBoolean(hasPinId, true);
            editor.commit();

            Toast.makeText(myContext, myContext.getString(R.string.success_create_password_message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(myContext, myContext.getString(R.string.error_password_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Succeeds only when the old entry's hash equals the stored one, the new entry equals the
     * repeat, and the new entry differs from the old. If old equals new, the same-password message
     * appears even when the old entry is wrong. For example, old "1234" and new "1234" lead to
     * that message.
     */
    private void changeOldPassword(String oldPass, String newPass,
                                   String repeatPass) {
        String hashOldPass = EncryptHelper.getHashMD5(oldPass);
        // The value is null when no PIN is stored, so equals fails and the change is refused.
        String actualPass = prefs.getString(pinAccountId, null);
        if (hashOldPass.equals(actualPass) && newPass.equals(repeatPass) && !oldPass.equals(newPass)) {
            String hashNewPass = EncryptHelper.getHashMD5(newPass);
            editor.putString(pinAccountId, hashNewPass);
            editor.putBoolean(hasPinId, true);
            editor.commit();

            Toast.makeText(myContext, myContext.getString(R.string.success_change_password_message), Toast.LENGTH_SHORT).show();
        } else if (oldPass.equals(newPass)) {
            Toast.makeText(myContext, myContext.getString(R.string.error_same_password_message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(myContext, myContext.getString(R.string.error_password_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the current PIN before removing it. Because the dialog cannot be cancelled, only OK
     * or Cancel closes it.
     */
    private void confirmDeletePassDialog() {

        final EditText input = new EditText(myContext);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        AlertDialog.Builder confirmPassDialog = new AlertDialog.Builder(myContext);
        confirmPassDialog.setTitle(myContext.getString(R.string.dialog_password_title));
        confirmPassDialog.setMessage(myContext.getString(R.string.dialog_password_message));
        confirmPassDialog.setView(input);

        confirmPassDialog.setCancelable(false);

        confirmPassDialog.setPositiveButton(
                myContext.getString(R.string.dialog_ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        String pass = input.getText().toString();
                        String hashPass = EncryptHelper.getHashMD5(pass);

                        String actualPass = prefs.getString(pinAccountId, null);

                        // On a match, the hash is removed and both flags are cleared. Otherwise,
                        // re-checking the PIN toggle fires its listener's on branch, which sets
                        // the PIN flag, clears the fingerprint flag and commits.
                        if (hashPass.equals(actualPass)) {
                            editor.putString(pinAccountId, null);
                            editor.remove(pinAccountId);
                            editor.putBoolean(hasPinId, false);
                            editor.putBoolean(hasTouchId, false);
                            editor.commit();
                            Toast.makeText(myContext, myContext.getString(R.string.success_remove_password_message),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            enablePINButton.setChecked(true);
                            Toast.makeText(myContext, myContext.getString(R.string.error_password_message),
                                    Toast.LENGTH_SHORT).show();
                        }

                        mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        // Redraws from the updated flags, then empties the form.
                        configureSettings();
                        cleanInputs();
                    }
                });

        confirmPassDialog.setNegativeButton(
                myContext.getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Cancel re-checks the toggle, and through its listener the PIN stays
                        // enabled.
                        enablePINButton.setChecked(true);
                    }
                });

        confirmPassDialog.show();
    }


    /**
     * Keeps fingerprint enabled unless a fingerprint check confirms turning it off. Re-checking
     * the toggle fires its on branch again, which sets the fingerprint flag, clears the PIN flag
     * and unchecks the PIN toggle.
     */
    private void confirmDisableTouchId() {
        enableTouchButton.setChecked(true);

        TouchIDController.getInstance(myContext).setFingerprintListener(new TochIDListener() {

            @Override
            public void onSuccessFingerprint() {



                // Setting the PIN flag makes configureSettings turn the PIN toggle on. Its
                // listener then clears the fingerprint flag, and the SDK properties below switch
                // off push and QR fingerprint transactions.
                editor.putBoolean(hasPinId, true);
                editor.commit();

                configureSettings();
                enableTouchButton.setChecked(false);

                TouchIDTransactionViewProperties properties = new TouchIDTransactionViewProperties(myContext);
                properties.activePushTransaction = false;
                properties.activeQRCodeTransaction = false;
                properties.forceTouchIDRegistration = false;
                properties.allowSecondPassword = false;

                DetectID.sdk(myContext).setTouchIDTransactionViewProperties(properties);


            }

            @Override
            public void onFailedFingerprint() {

                // On a failed check, the toggle stays on and the flags are left as set when the
                // toggle was re-checked.
                enableTouchButton.setChecked(true);

            }
        });

        // The listener is registered before the fingerprint screen starts, so its outcome reaches
        // this screen.
        TouchIDController.getInstance(myContext).startPushFingerprintActivity();
    }

    private void configureButtons() {
        // Turning fingerprint on makes it the only method. The commit comes before the PIN toggle
        // is unchecked, so the PIN listener reads the cleared PIN flag and skips the delete
        // dialog.
        enableTouchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                TouchIDTransactionViewProperties properties = new TouchIDTransactionViewProperties(myContext);
                // A second password is allowed whether fingerprint is being switched on or off.
                properties.allowSecondPassword = true;

                if (isChecked) {
                    properties.activePushTransaction = true;
                    properties.activeQRCodeTransaction = true;
                    properties.forceTouchIDRegistration = true;

                    DetectID.sdk(myContext).setTouchIDTransactionViewProperties(properties);
                    editor.putBoolean(hasTouchId, true);
                    editor.putBoolean(hasPinId, false);
                    editor.commit();
                    PINContainer.setVisibility(View.GONE);
                    enablePINButton.setChecked(false);
                }
                else{

                    // A fingerprint prompt opens only when fingerprint was stored and the PIN
                    // toggle is off. When the PIN listener unchecks this toggle, the PIN toggle is
                    // already on, so no prompt appears.
                    DetectID.sdk(myContext).setTouchIDTransactionViewProperties(properties);
                    boolean hasTouch = prefs.getBoolean(hasTouchId, false);
                    if (hasTouch && !enablePINButton.isChecked()) {
                        confirmDisableTouchId();
                    }
                    cleanInputs();


                }


            }
        });

        enablePINButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Turning PIN on clears the fingerprint flag and unchecks the fingerprint toggle.
                // Because the PIN toggle is already checked, that toggle's listener does not
                // prompt.
                if (isChecked) {
                    PINContainer.setVisibility(View.VISIBLE);
                    editor.putBoolean(hasTouchId, false);
                    editor.putBoolean(hasPinId, true);

                    enableTouchButton.setChecked(false);

                    editor.commit();

                } else {
                    // The delete dialog opens only when a PIN is stored and the fingerprint toggle
                    // is off. When fingerprint was switched on, the PIN flag was committed false
                    // first, so no dialog appears.
                    boolean hasAutenticacion = prefs.getBoolean(hasPinId, false);
                    if (hasAutenticacion && !enableTouchButton.isChecked()) {
                        confirmDeletePassDialog();
                    }
                    cleanInputs();
                }
            }
        });

        // Branch order: with a PIN stored and at least 4 characters, it tries a change. With no
        // PIN, 4 or more characters and a matching repeat, it creates one. Otherwise it shows the
        // empty, too-short (1 to 3) or mismatch message. For example, no PIN with "12345" and
        // "1234" reaches the mismatch message.
        createPass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String newPass = inputNewPass.getText().toString();
                String repeatPass = inputRepeatPass.getText().toString();

                boolean hasAutenticacion = prefs.getBoolean(hasPinId, false);

                if (hasAutenticacion && newPass.length() >= 4) {

                    String oldPass = inputOldPass.getText().toString();
                    changeOldPassword(oldPass, newPass, repeatPass);

                }
                else if(!hasAutenticacion && newPass.length() >= 4 &&
                        (repeatPass.equals(newPass) && repeatPass.length() >= 4)){
                    createNewPassword(newPass, repeatPass);
                }
                else if(newPass.length() == 0){
                    Toast.makeText(myContext, myContext.getString(R.string.error_empty_password_message), Toast.LENGTH_SHORT).show();
                }
                else if(newPass.length() > 0 && newPass.length() < 4){
                    Toast.makeText(myContext, myContext.getString(R.string.lenght_pass_error), Toast.LENGTH_SHORT).show();
                }
                else if(!repeatPass.equals(newPass)){
                    Toast.makeText(myContext, myContext.getString(R.string.error_not_same_password_message), Toast.LENGTH_SHORT).show();
                }


                // Redrawing after a creation switches the button to "change" and shows the
                // old-password field.
                configureSettings();
                cleanInputs();

            }
        });
    }

    /**
     * Re-reads the flags. Because listeners are attached, any toggle that changes fires them.
     */
    public void refresh() {
        configureSettings();
    }
}
