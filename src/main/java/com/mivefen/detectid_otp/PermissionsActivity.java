/*
 * Runs one runtime permission request chosen by the "ID" extra and acts on the answer in
 * onRequestPermissionsResult. On a grant it turns the SDK's default voice dialog back on, reopens
 * either the voice registration screen or the matching inbox voice transaction, and closes. On a
 * denial it shows a dialog offering the app's system settings page, and the screen closes when
 * that dialog is dismissed. Nothing is returned to the caller.
 */
package com.mivefen.detectid_otp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.voice_auth.registration.VoiceRegistrationActivity;

/**
 * Asks for the permission that a voice or face request needs ("ID": PERMISSIONCAMERA or
 * PERMISSIONRECORDAUDIO). Once it is granted, the voice flow that a listener held back is opened
 * again ("transactionid": "REG" for a registration, else the voice transaction's id); when it is
 * denied, the user is offered the settings.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionsActivity extends Activity {

    private int permissionId;
    private String transactionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "ID" falls back to the record-audio case, so any id other than
        // PERMISSIONCAMERA asks for the microphone.
        permissionId = getIntent().getIntExtra("ID", DIDApplication.PERMISSIONRECORDAUDIO);
        transactionId = getIntent().getStringExtra("transactionid");

        // The permission id doubles as the request code, though the result handler reads the
        // stored field rather than requestCode. requestPermissions exists only from API 23, as the
        // class's TargetApi marks.
        String permission = permissionId == DIDApplication.PERMISSIONCAMERA ? Manifest.permission.CAMERA : Manifest.permission.RECORD_AUDIO;
        requestPermissions(new String[]{permission}, permissionId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as a denial and
        // leads to the settings dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The constant is compared first so a null transactionId cannot throw. With no such
            // extra, nothing is reopened and the screen just closes.
            if ("REG".equals(transactionId)) {
                // The default dialog flag is set before the registration screen starts, so that
                // screen shows it.
                DetectID.sdk(this).VOICE_API.enableVoiceRegistrationDefaultDialog(true);
                startActivity(new Intent(this, VoiceRegistrationActivity.class));
            } else if (transactionId != null) {
                DetectID.sdk(this).VOICE_API.enableVoiceTransactionDefaultDialog(true);
                // Every voice transaction in the inbox is scanned, and each one whose id matches
                // gets a dialog, so duplicate ids would open more than one.
                for (TransactionInfo transactionInfo : DetectID.sdk(this).INBOX_API.getAllTransactionsByType(TransactionInfo.TransactionType.VOICE_AUTHENTICATION)) {
                    if (transactionId.equals(transactionInfo.transactionID)) {
                        DetectID.sdk(this).INBOX_API.displayTransactionDialog(transactionInfo);
                    }
                }
            }
            // Finishing after startActivity leaves the voice screen or dialog on top.
            finish();
        } else {
            // The message follows the same id test as the request: the camera text for face
            // capture, otherwise the audio text.
            showSettingsDialog(getResources().getString(R.string.title_alert), getResources().getString(
                    permissionId == DIDApplication.PERMISSIONCAMERA ? R.string.message_camera_face : R.string.message_audio));
        }
    }

    private void showSettingsDialog(String title, String message) {

        // The platform dialog theme styles the alert regardless of the activity's own theme.
        AlertDialog.Builder aler = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
        aler.setTitle(title);
        aler.setMessage(message);
        // A null listener just dismisses the dialog, which still runs the dismiss listener and
        // closes the screen.
        aler.setNegativeButton(getResources().getString(R.string.button_cancel), null);
        aler.setPositiveButton(getResources().getString(R.string.go_settigs), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The package: URI opens this app's own details page, where the user can grant the
                // permission by hand.
                Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK puts the settings page in its own task, apart from this screen, which
                // is about to finish.
                myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myAppSettings);
            }
        });
        // Whichever way the dialog closes, this screen closes with it.
        AlertDialog dialog = aler.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
