/*
 * Runs the permission checks in UCPermissions as an Activity and reports each outcome to its
 * caller through setResult before finishing. The write-settings check starts at creation, and a
 * UserControlException ends the activity at once with RESULT_CANCELED and a UCResult under
 * "result". Permission answers and returns from the settings screen go back to UCPermissions,
 * while a settings refusal finishes with Settings_Denied under "permission".
 */
package com.zaldedor.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.zaldedor.sdk.library.UCPermissions;
import com.zaldedor.sdk.library.UCResult;
import com.zaldedor.sdk.library.UserControlException;

public class FPhiUserControlPermission extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            UCPermissions.CheckWriteSettings(this);
        } catch (UserControlException e) {
            Intent dataMain = new Intent();
            dataMain.putExtra("result", new UCResult(e));
            setResult(Activity.RESULT_CANCELED, dataMain);
            finish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 2000:
                // Returning here keeps request code 2000 from reaching the Granted reply below.
                UCPermissions.onRequestPermissionsResultMod(this, requestCode, permissions, grantResults);
                return;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // Request codes not routed to UCPermissions end here reporting Granted with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("permission", UCPermissions.PermissionResultType.Granted);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // With write access granted and a request code other than RESULT_OK, control goes on to
        // CheckPermissions; every other case finishes as Settings_Denied.
        if (requestCode != Activity.RESULT_OK && Settings.System.canWrite(this)) {
            UCPermissions.CheckPermissions(FPhiUserControlPermission.this);
        } else {
            UCPermissions.PermissionResultType res = UCPermissions.PermissionResultType.Settings_Denied;

            Intent dataMain = new Intent();
            dataMain.putExtra("permission", res);
            setResult(Activity.RESULT_CANCELED, dataMain);
            finish();
        }
    }

}
