/*
 * Runs a face authentication step for a transaction: on creation it may store a push transaction
 * from the "jsonobject" extra in the "preferences" shared preferences, then either shows a message
 * from the "toast" or "retry" extra or launches FPhiUserControlAndroid in Authenticate mode. The
 * capture screen's answer arrives in onActivityResult. That method shows an error dialog,
 * finishes, or passes the extracted template and the stored transaction id to
 * FaceAuthenticationController.faceAuthenticationTask with false as the third argument. The
 * payload must be saved before the transaction id is read back in onCreate, and the same launch
 * intent is reused for every retry.
 */
package net.teldalix.did.face_auth.transaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.zaldedor.sdk.library.UCConfiguration;
import com.zaldedor.sdk.library.UCMode;
import com.zaldedor.sdk.library.UCResult;
import com.zaldedor.sdk.ui.FPhiUserControlAndroid;

import net.teldalix.did.application.Localization;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceAuthenticationActivity extends Activity {



    /**
     * Holds the last result parcel returned by the capture screen; each call to onActivityResult
     * overwrites it.
     */
    UCResult _extractionResult = null;
    private Localization localization;
    /**
     * Controller singleton set in onCreate; it is told about an opened transaction and receives
     * the template for authentication.
     */
    FaceAuthenticationController controller;
    private Context myContext;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Id sent with the template, read from preferences in onCreate; it is null if no transaction
     * id was ever stored.
     */
    private String transactionId;
    /**
     * Launch intent for the capture screen, built once in onCreate so each retry button restarts
     * capture with the same Authenticate configuration.
     */
    private Intent intent;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        controller = FaceAuthenticationController.getInstance(myContext);
        // The liveness activity writes the same "preferences" file and keys, so whichever activity
        // stores a payload last decides the stored transaction.
        preferences = getSharedPreferences( "preferences", MODE_PRIVATE );
        editor = preferences.edit();
//  Set empty theme
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Configurate intent to initialize User Control architecture
        intent = new Intent(getBaseContext(),FPhiUserControlAndroid.class);
        TransactionInfo transactionInfo = null;

        // transactionInfo stays null unless the extras carry a parseable "jsonobject" payload; a
        // JSONException is only printed and the flow continues with whatever transaction was
        // stored before.
        Bundle bundle = this.getIntent().getExtras();
         if(bundle !=null) {
            if (bundle.containsKey("jsonobject")) {
                try {
                    JSONObject jsonObject = new JSONObject(bundle.getString("jsonobject"));
                    transactionInfo = PushAuthController.getInstance(myContext).JSONObjectToDIDtransactionInfo(jsonObject);
                    editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
                    editor.putString("transaction_message", transactionInfo.message);
                    editor.putString("transaction_id", transactionInfo.transactionID);
                    editor.putString("targetURL", transactionInfo.urlToResponse);
                    editor.putString("push_transaction_client_name", transactionInfo.organizationName);
                    editor.putLong("push_transaction_client_registration_date", transactionInfo.registrationDate);
                    editor.putBoolean("push_valid", true);
                    // commit writes synchronously, so the getString call below sees the id just
                    // stored.
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    // The id read back is the one from this launch's payload if there was one, otherwise a
    // leftover from an earlier transaction, or null.
    transactionId = preferences.getString("transaction_id",null);
        UCConfiguration conf = new UCConfiguration(UCMode.Authenticate);
        conf.enableImages(true);
        intent.putExtra("configuration", conf);
        localization = new Localization(myContext);
        if (this.getIntent().getExtras()!=null) {
            // A "toast" extra only shows its text, and OK finishes without starting capture; in
            // this branch and the "retry" branch the controller is not notified of the parsed
            // transaction.
            if (this.getIntent().getExtras().containsKey("toast")) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FaceAuthenticationActivity.this);
                alertDialogBuilder.setTitle(localization.faceAuthenticationTitle);
                alertDialogBuilder.setMessage(this.getIntent().getExtras().getString("toast"))
                        .setCancelable(false)
                        .setPositiveButton(localization.okButton,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                          finish();

                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();

            } else if (this.getIntent().getExtras().containsKey("retry")) {
                // The "retry" dialog offers cancel, which finishes, or retry, which launches
                // capture with request code 1 so the answer comes back to onActivityResult.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(localization.faceregisteredTitle);
                alertDialogBuilder.setMessage(this.getIntent().getExtras().getString("retry"))
                        .setCancelable(false)
                        .setPositiveButton(localization.cancel,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                })
                        .setNegativeButton(localization.retry,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startActivityForResult(intent, 1);
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();

            }
            else
            {
                // With no message extra, the controller is told of the parsed transaction before
                // capture starts; without a payload, capture still starts and the stored id is
                // used.
                if (transactionInfo != null) {
                    controller.onfaceTransactionOpenListener(transactionInfo);
                }
                startActivityForResult(intent, 1);
            }
        }
        else
            {
                if (transactionInfo != null) {
                    controller.onfaceTransactionOpenListener(transactionInfo);
                }
                startActivityForResult(intent, 1);
            }
    }



    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {

        // The request code is not checked, so every result lands here; a missing intent or a
        // missing "result" parcel ends the activity with no message.
        if(data==null) {
            finish();
        }
        else {
            _extractionResult = data.getParcelableExtra("result");
            if (_extractionResult == null)
                finish();
            else
            {

                // Only a cancelled result that carries an exception is handled as an error; any
                // other outcome, including a cancel with no exception, falls to the template
                // branch below.
                if(resultCode == Activity.RESULT_CANCELED && _extractionResult.getException() !=null)
                {
                        // A null type is handled before the switch because switching on a null
                        // enum throws NullPointerException.
                        if (_extractionResult.getException().getExceptionType() == null) {
                            finish();
                            return;
                        }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle(localization.faceAuthenticationTitle);
                        switch (_extractionResult.getException().getExceptionType()) {
                            // A manual stop finishes with no dialog.
                            case StoppedManually:
                                finish();
                                break;

                            // Timeout offers retry, which relaunches the same intent so this
                            // method runs again with the next result; setCancelable(false) forces
                            // a choice of one of the two buttons.
                            case Timeout:
                                alertDialogBuilder.setMessage(localization.faceTimeOutError)
                                        .setCancelable(false)
                                        .setPositiveButton(localization.cancel,new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {
                                                        dialog.cancel();
                                                        finish();

                                                    }
                                                })
                                        .setNegativeButton(localization.retry,new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {
                                                        startActivityForResult(intent, 1);
                                                    }
                                                });
                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                // show it
                                alertDialog.show();
                                break;
                            // Permission errors only explain the problem; OK finishes and no retry
                            // is offered.
                            case CameraPermissionDenied:
                                alertDialogBuilder.setMessage(localization.faceCameraPermissionError)
                                        .setCancelable(false)
                                        .setPositiveButton(localization.okButton,new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {
                                                        dialog.cancel();
                                                        finish();

                                                    }
                                                });

                                // create alert dialog
                                AlertDialog alertDialog2 = alertDialogBuilder.create();

                                // show it
                                alertDialog2.show();
                                break;
                            case SettingsPermissionDenied:
                                alertDialogBuilder.setMessage(localization.faceSettingsPermissionError)
                                        .setCancelable(false)
                                        .setPositiveButton(localization.okButton,new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int id) {
                                                        dialog.cancel();
                                                        finish();

                                                    }
                                                });

                                // create alert dialog
                                AlertDialog alertDialog3 = alertDialogBuilder.create();

                                // show it
                                alertDialog3.show();
                                break;
                            // Any other exception type finishes silently.
                            default:
                                finish();
                                break;
                        }


                }
                else {

                    // The template and the stored transaction id go to the controller with false
                    // as the third argument, where the liveness activity passes true; finish is
                    // called as soon as that call returns.
                    byte[] template = _extractionResult.getTemplate();

                    controller.faceAuthenticationTask(transactionId,template,false);
                    finish();


                }
            }
        }

    }






}
