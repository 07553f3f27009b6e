/*
 * Handles a URI whose query carries a Base64-encoded code. A code containing "decline_agreement"
 * closes the activity. Any other code is registered through RegistrationController with the method
 * AgreementActivity stored in preferences, or 0 when none is stored. If decoding throws, one
 * trailing "=" is stripped and decoding is retried; a second failure shows the invalid-code toast.
 */
package net.teldalix.did.common.registration.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import net.teldalix.did.application.Localization;
import net.teldalix.did.common.registration.RegistrationController;

/**
 * Activity that implement custom url Listener
 *
 */
public class AgreementBroadcast extends Activity {
	
	private Context myContext;
	private SharedPreferences preferences;
	private Localization localization;
	
	public static Activity agreementActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Publishes this instance in a static field so other code can reach it.
		agreementActivity = this;
		
		myContext = this;

		preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		
		Uri data = getIntent().getData();		
		
		String parameter = data.getQuery();
		
		try {
			// new String decodes the bytes with the platform default charset.
			byte[] content = Base64.decode(parameter.getBytes(),Base64.DEFAULT);
			String code = new String(content);
			if(code.contains("decline_agreement")){
				finish();
			}else{
				int method = preferences.getInt("registration_method",0);
				RegistrationController.getInstance(myContext).registerDeviceTask(code,method);
			}
		} catch (Exception e) {
			// Only a single trailing '=' is removed; for example, a query ending in '==' keeps
			// one.
			if(parameter != null && parameter.endsWith("=")){
				parameter = parameter.substring(0,parameter.length()-1);
			}
			try {
				byte[] content = Base64.decode(parameter.getBytes(),Base64.DEFAULT);
				String code = new String(content);
				if(code.contains("decline_agreement")){
					finish();
				}else{
					int method = preferences.getInt("registration_method",0);
					RegistrationController.getInstance(myContext).registerDeviceTask(code,method);
				}
			} catch (Exception e1) {
				this.localization = new Localization(myContext);
			    String toastMessage = localization.codeNotValid;
			    Toast.makeText(myContext,toastMessage,Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
}
