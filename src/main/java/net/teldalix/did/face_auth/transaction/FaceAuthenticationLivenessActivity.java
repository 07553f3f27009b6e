/*
 * Runs a face capture in WizardLiveness mode for a transaction and submits the template only when
 * the result reports a detected live face. onCreate parses an optional "jsonobject" push payload,
 * tells FaceAuthenticationController about it, stores its fields in the shared "preferences" file
 * and reads the transaction id back. A "toast" or "retry" extra shows a dialog first; otherwise
 * capture launches at once. onActivityResult handles cancelled captures by exception type and
 * passes a live template to faceAuthenticationTask with true as the third argument. For other
 * liveness diagnostics it shows a retry dialog that relaunches the same intent.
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

import com.zaldedor.sdk.extractor.LivenessDiagnostic;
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

public class FaceAuthenticationLivenessActivity extends Activity {



    /**
     * Last result parcel from the capture screen, replaced on each onActivityResult call; both the
     * liveness diagnostic and the template are read from it.
     */
    UCResult _extractionResult = null;
    private Localization localization;
    private Context myContext;
    /**
     * Controller singleton that is notified of an opened transaction during payload parsing and
     * later receives the template.
     */
    FaceAuthenticationController controller;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Transaction id sent with the template, taken from preferences after any payload is stored,
     * so it may belong to an earlier transaction or be null.
     */
    private String transactionId;
    /**
     * Built once and reused by every retry button, so each relaunch carries the same
     * WizardLiveness configuration.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        controller = FaceAuthenticationController.getInstance(myContext);
        // Same preference file and keys as FaceAuthenticationActivity, so the two activities share
        // one stored transaction.
        preferences = getSharedPreferences( "preferences", MODE_PRIVATE );
        editor = preferences.edit();
//  Set empty theme
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Configurate intent to initialize User Control architecture
         intent = new Intent(getBaseContext(),FPhiUserControlAndroid.class);
        Bundle bundle = this.getIntent().getExtras();
         if (bundle != null) {
        if (bundle.containsKey("jsonobject"))
        {
            try {
                // Unlike FaceAuthenticationActivity, the controller is notified here during
                // parsing, so notification happens even when a "toast" or "retry" extra is also
                // present.
                JSONObject jsonObject = new JSONObject(bundle.getString("jsonobject"));
                TransactionInfo transactionInfo = PushAuthController.getInstance(myContext).JSONObjectToDIDtransactionInfo(jsonObject);
             if (transactionInfo != null) {
            controller.onfaceTransactionOpenListener(transactionInfo);
        }
                editor.putString(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP,transactionInfo.subject);
                editor.putString("transaction_message",transactionInfo.message);
                editor.putString("transaction_id",transactionInfo.transactionID);
                editor.putString("targetURL",transactionInfo.urlToResponse);
                editor.putString("push_transaction_client_name",transactionInfo.organizationName);
                editor.putLong("push_transaction_client_registration_date",transactionInfo.registrationDate);
                editor.putBoolean("push_valid",true);
                // commit is synchronous, so the read of "transaction_id" just below sees the value
                // written here.
                editor.commit();
            } catch (JSONException e) {
                // A malformed payload is only logged; the flow continues with whatever id was
                // stored before.
                e.printStackTrace();
            }
        }
          }
transactionId = preferences.getString("transaction_id",null);
        // With WizardLiveness mode, the result must report LivenessDetected for its template to be
        // submitted in onActivityResult.
        UCConfiguration conf = new UCConfiguration(UCMode.WizardLiveness);
        conf.enableImages(true);
        intent.putExtra("configuration", conf);
        localization = new Localization(myContext);


        if (this.getIntent().getExtras()!=null) {
            // A "toast" extra shows its text only; OK finishes without starting capture.
            if (this.getIntent().getExtras().containsKey("toast")) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FaceAuthenticationLivenessActivity.this);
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
                // A "retry" extra lets the user cancel, which finishes, or relaunch capture with
                // request code 1.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FaceAuthenticationLivenessActivity.this);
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
            else {
                // With no message extra, capture starts straight away and its answer arrives in
                // onActivityResult.
                startActivityForResult(intent, 1);
            }

        }
        else
            {
                startActivityForResult(intent, 1);
            }

    }



    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {

        // requestCode is not checked; a missing intent or a missing "result" parcel ends the
        // activity with no message.
        if(data==null) {
            finish();
        }
        else {
            _extractionResult = data.getParcelableExtra("result");
            if (_extractionResult == null)
                finish();
            else {


                // Error handling applies only to cancelled results that carry an exception; every
                // other result goes on to the liveness check below.
                if(resultCode == Activity.RESULT_CANCELED && _extractionResult.getException() !=null)
                {

                    // The null type is checked first because a switch on a null enum throws
                    // NullPointerException.
                    if (_extractionResult.getException().getExceptionType() == null) {
                        finish();
                        return;
                    }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle(localization.faceAuthenticationTitle);
                        switch (_extractionResult.getException().getExceptionType()) {
                            // Timeout offers retry, relaunching the same intent so this method
                            // runs again on the new result; setCancelable(false) forces a choice
                            // of one of the two buttons.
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
                            // A manual stop ends the activity with no dialog.
                            case StoppedManually:
                                finish();
                                break;
                            // Permission errors explain the problem and finish on OK; no retry is
                            // offered.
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
                            // Unlisted exception types finish silently.
                            default:
                                finish();
                                break;
                        }


                }
                else {
                    // Only LivenessDetected leads to submission, and the null check comes first.
                    // For example, a result with diagnostic UnsuccessLight and a template is not
                    // submitted; it gets the light message and a retry choice instead.
                    if (_extractionResult.getLivenessDiagnostic() != null && _extractionResult.getLivenessDiagnostic().equals(LivenessDiagnostic.LivenessDetected)) {

                        byte[] template = _extractionResult.getTemplate();

                        // The third argument is true here, while FaceAuthenticationActivity passes
                        // false for the same call; finish follows as soon as the call returns.
                        controller.faceAuthenticationTask(transactionId,template,true);
                        finish();

                    }  else

                        {

                            // Any non-null diagnostic other than LivenessDetected gets a retry
                            // dialog, while a null diagnostic finishes with no message.
                            if (_extractionResult.getLivenessDiagnostic() != null) {
                                String retryMessage = "";
                                // Diagnostic values not listed here (NotRated) keep the empty
                                // message, so the dialog still offers retry but shows no text.
                                switch (_extractionResult.getLivenessDiagnostic()) {

                                    // PhotoDetected and Unsuccess fall through to share one
                                    // message.
                                    case PhotoDetected:
                                    case Unsuccess:
                                        retryMessage = localization.faceLivenessUnsuccess;

                                        break;
                                    case UnsuccessGlasses:
                                        retryMessage = localization.faceLivenessUnsuccessGlasses;

                                        break;
                                    case UnsuccessLowPerformance:
                                        retryMessage = localization.faceLivenessUnsuccessLowPerformance;

                                        break;
                                    case UnsuccessLight:
                                        retryMessage = localization.faceLivenessUnsuccessLight;
                                        break;

                                }
                                // Retry relaunches capture with the same intent and brings a new
                                // result back here; cancel finishes. setCancelable(false) keeps
                                // back or an outside touch from closing the dialog without a
                                // choice.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FaceAuthenticationLivenessActivity.this);
                                alertDialogBuilder.setTitle(localization.faceAuthenticationTitle);
                                alertDialogBuilder.setMessage(retryMessage)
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
                            finish();
                        }
                }


            }
        }

    }






}
