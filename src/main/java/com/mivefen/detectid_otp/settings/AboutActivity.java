/*
 * Shows the installed package's versionName in the about screen, prefixed with the localized
 * "version" label. If the package lookup fails, getProductVersion returns null and the text view
 * keeps its layout text.
 */
package com.mivefen.detectid_otp.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.mivefen.detectid_otp.R;

public class AboutActivity extends Activity {

    private Context myContext;
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        // Must be assigned before getProductVersion runs, because that method reads it.
        myContext = this;

        version = (TextView) findViewById(R.id.productVersion);

        String app_ver = getProductVersion();
        if (app_ver != null) {
            version.setText(app_ver);
        }
    }

    /**
     * The result is built as "label: versionName". For example, a label "Version" and versionName
     * "2.1" give "Version: 2.1". When the own package is not found, the exception is printed and
     * null is returned.
     */
    private String getProductVersion() {
        String productVersion = null;

        try {
            String app_ver = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;

            productVersion = String.format("%s: %s", myContext.getString(R.string.version), app_ver);



        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return productVersion;
    }
}
