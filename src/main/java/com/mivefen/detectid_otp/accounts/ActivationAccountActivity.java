/*
 * Enrolls a new account either from a typed activation code or from a scanned QR code, both passed
 * to DetectID SDK registration calls. On Android M and later the QR path first needs the camera
 * permission. If it is missing, it is requested and registration starts from
 * onRequestPermissionsResult once granted. A denial shows a dialog that can open the app's system
 * settings page.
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
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivefen.detectid_otp.DIDApplication;
import com.mivefen.detectid_otp.R;

import net.teldalix.did.DetectID;

public class ActivationAccountActivity extends Activity {

    private LinearLayout acceptNewToken;
    private EditText inputCode;
    private LinearLayout scanQRButton;
    /**
     * Kept so the keyboard can be hidden after a code is submitted.
     */
    private InputMethodManager mgr;

    private Context myContext;
    /**
     * Passed to setResult after every submit tap, whether or not a code was entered.
     */
    private static final int USERNAME_SETUP = 1000;

    /**
     * True once this screen has asked for the camera permission; a denial shows the settings
     * dialog only when it is set.
     */
    protected boolean permission = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        setContentView(R.layout.activation_activity);


        acceptNewToken =  (LinearLayout) findViewById(R.id.buttonAcceptPushRegister);
        inputCode = (EditText) findViewById(R.id.inputPushCode);
        scanQRButton = (LinearLayout) findViewById(R.id.buttonQRCode);
        mgr = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);

        buttonConfiguration();
    }

    private void buttonConfiguration(){

        scanQRButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Android M the QR registration starts at once; later versions first check
                // the camera permission and request it if missing.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    DetectID.sdk(myContext).deviceRegistrationByQRCode();
                }
                else if(checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
                {
                    permission = true;
                    requestPermissions(new String[]{Manifest.permission.CAMERA},DIDApplication.PERMISSIONCAMERA);
                }
                else
                    DetectID.sdk(myContext).deviceRegistrationByQRCode();
            }
        });

        acceptNewToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code shows an error toast instead of calling the SDK. Either way the
                // keyboard is hidden and the result code is set, and the screen stays open.
                String code = inputCode.getText().toString();
                if(code!=null && code.length()>0)
                {
                    DetectID.sdk(myContext).deviceRegistrationByCode(code);
                }
                else {
                    Toast.makeText(myContext,myContext.getString(R.string.error_code_empty_message),Toast.LENGTH_SHORT).show();
                }
                mgr.hideSoftInputFromWindow(inputCode.getWindowToken(),0);
                setResult(USERNAME_SETUP);
            }
        });
    }
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case DIDApplication.PERMISSIONCAMERA:
                // Checks the permission again instead of reading grantResults; a grant starts QR
                // registration.
                if(checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
                {
                    if (permission)
                        showSettingsDialog(getResources().getString(R.string.title_alert),getResources().getString(R.string.message_camera),2);
                    break;
                }
                DetectID.sdk(myContext).deviceRegistrationByQRCode();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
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
        // Opens the system app-details page for this package in a new task, where the camera
        // permission can be granted by hand.
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, 2);
    }
}
