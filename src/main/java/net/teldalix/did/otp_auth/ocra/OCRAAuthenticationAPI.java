/*
 * Gives callers one entry point to the shared OcraController, to turn a numeric challenge into a
 * token or read the required challenge length. It can also open the keypad activity.
 */
package net.teldalix.did.otp_auth.ocra;

import android.content.Context;
import android.content.Intent;

public class OCRAAuthenticationAPI {
	Context context;
	OcraController ocraController;
	
	public OCRAAuthenticationAPI(Context contx) {
		context=contx;
		ocraController = OcraController.getInstance(context);
	}
	public String generateTokenOcra(String challenge){
		return ocraController.generateTokenOcra(challenge);
	}
	public int getlengthquestion(){
		return ocraController.getlengthquestion();
	}
	public void DisplayOcraDialog() {
		 	Intent intent=new Intent();
	        // NEW_TASK lets the stored context start the activity even when it is not itself an
	        // activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setClass(context,OcraActivity.class);
	        context.startActivity(intent);
	}
}
