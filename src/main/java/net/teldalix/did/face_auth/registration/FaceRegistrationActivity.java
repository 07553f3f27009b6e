/*
 * Activity that runs the face enrollment capture and hands the captured template to
 * FaceAuthenticationController. onCreate reads the stored transaction id, prepares one intent for
 * the SDK capture activity in register mode, and then either shows a message dialog (the "toast"
 * or "retry" extras) or notifies the controller and starts the capture at once. onActivityResult
 * receives the capture outcome. It closes when no result comes back, shows an error dialog for a
 * cancelled capture that carries an exception type, and otherwise sends the template and
 * transaction id to faceRegistrationTask. Every Retry button relaunches the same intent, so its
 * result comes back through onActivityResult again.
 */
package net.teldalix.did.face_auth.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.zaldedor.sdk.library.UCConfiguration;
import com.zaldedor.sdk.library.UCMode;
import com.zaldedor.sdk.library.UCResult;
import com.zaldedor.sdk.library.UserControlExceptionType;
import com.zaldedor.sdk.ui.FPhiUserControlAndroid;

import net.teldalix.did.application.Localization;
import net.teldalix.did.face_auth.FaceAuthenticationController;

public class FaceRegistrationActivity extends Activity {
    /**
     * Set to this activity in onCreate and used only to look up the controller and the localized
     * strings.
     */
    Context myContext;

    FaceAuthenticationController controller;
    private Localization localization;
    private SharedPreferences.Editor editor;

    private SharedPreferences preferences;

    // Intent to access camera interface. It is used to get the information of the
    // selected user
    private Intent intent;
    // Transaction Id
    private String transactionId;
    /**
     * Holds the latest capture outcome and is overwritten by each call to onActivityResult.
     */
    UCResult _extractionResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myContext = this;


        controller = FaceAuthenticationController.getInstance(myContext);

        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // Stays null when no id has been stored, and is then passed to faceRegistrationTask as
        // null.
        transactionId = preferences.getString("transaction_id", null);
        // Must run before any content view is set, and so comes early in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets only the dialogs and the capture screen show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Built once and reused by every launch and retry, so all attempts share the same
        // configuration extra.
        intent = new Intent(getBaseContext(), FPhiUserControlAndroid.class);

        UCConfiguration conf = new UCConfiguration(UCMode.WizardRegister);







        conf.enableImages(true);
        intent.putExtra("configuration", conf);
        localization = new Localization(myContext);


        // There are three entry paths: a "toast" message, a "retry" prompt, or a direct capture.
        // Other extras and no extras both take the direct path.
        if(getIntent().getExtras() != null)
        {
            // The "toast" path only shows the message and then closes; the controller is not told
            // and no capture starts.
            if(getIntent().getExtras().containsKey("toast")){

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(localization.faceregisteredTitle);
                alertDialogBuilder.setMessage(getIntent().getExtras().getString("toast"))
                        .setCancelable(false)
                        .setPositiveButton(localization.okButton,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }

            else if(getIntent().getExtras().containsKey("retry")){
                // On this path the positive button is Cancel and the negative button is Retry.
                // Unlike the direct path, onfaceRegistrationOpen is not called before the capture.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(localization.faceregisteredTitle);
                alertDialogBuilder.setMessage(getIntent().getExtras().getString("retry"))
                        .setCancelable(false)
                        .setPositiveButton(localization.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                }).setNegativeButton(localization.retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Request code 1 is used for every launch, and onActivityResult
                                // never checks it.
                                startActivityForResult(intent, 1);
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }

            else{
                // The controller is notified before the capture activity starts.
                controller.onfaceRegistrationOpen();
                startActivityForResult(intent, 1);
            }

        }
        else{


            controller.onfaceRegistrationOpen();
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The request code is ignored; only the result code and the "result" parcelable decide the
     * flow.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A capture that ends without a result intent closes this screen without sending anything.
        if (data == null) {
            finish();
        } else {
            // Getting result of camera interface
            _extractionResult = data.getParcelableExtra("result");
            // A missing "result" extra also closes the screen without sending anything.
            if (_extractionResult == null) {
                finish();
            } else {
                // Only a cancelled result that carries an exception is treated as an error. Any
                // other combination, including a cancel with no exception, goes on to read the
                // template.
                if (resultCode == Activity.RESULT_CANCELED && _extractionResult.getException() != null) {
                    // An exception with no type closes the screen with no dialog.
                    if(_extractionResult.getException().getExceptionType() == null){
                        finish();
                    }
                    else{
                        // One builder, titled once here, is shared by whichever switch case shows
                        // a dialog.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle(localization.faceregisteredTitle);

                        // StoppedManually and unlisted types close silently. Timeout offers a
                        // retry. Permission errors show a message, then close.
                        switch (_extractionResult.getException().getExceptionType()){
                            case StoppedManually:
                                finish();
                                break;
                            case Timeout:
                                alertDialogBuilder.setMessage(localization.faceTimeOutError)
                                        .setCancelable(false)
                                        .setPositiveButton(localization.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        finish();
                                                    }
                                                }).setNegativeButton(localization.retry,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The retry launches the same capture again, and its
                                                // outcome re-enters this method.
                                                startActivityForResult(intent, 1);
                                            }
                                        });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();

                                break;
                            // Permission failures cannot be retried here: the only button closes
                            // the screen.
                            case CameraPermissionDenied:
                                alertDialogBuilder.setMessage(localization.faceCameraPermissionError)
                                        .setCancelable(false)
                                        .setPositiveButton(localization.okButton,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        finish();
                                                    }
                                                });

                                AlertDialog alertDialog2 = alertDialogBuilder.create();
                                alertDialog2.show();
                                break;
                            case SettingsPermissionDenied:
                                alertDialogBuilder.setMessage(localization.faceSettingsPermissionError)
                                        .setCancelable(false)
                                        .setPositiveButton(localization.okButton,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        finish();
                                                    }
                                                });
                                AlertDialog alertDialog3 = alertDialogBuilder.create();
                                alertDialog3.show();
                                break;
                            // The screen closes silently for every exception type not listed
                            // above.
                            default:
                                finish();
                                break;



                        }
                    }


                    // Returning here keeps a failed capture from reaching the registration task,
                    // including after a Retry choice, whose new result arrives in a later call.
                    return;

                }

                // Template extracted from the capture
                byte[] template = _extractionResult.getTemplate();
                // Sending template to registration task


                controller.faceRegistrationTask(transactionId, template);


                // The screen closes right after the hand-off, so this activity shows no
                // registration outcome itself.
                finish();

            }
        }

    }
}
