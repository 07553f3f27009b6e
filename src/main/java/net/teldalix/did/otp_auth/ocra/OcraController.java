/*
 * Holds fixed token settings and turns a decimal challenge into a token through
 * TokenOCRA.generateOCRA. One instance is shared by the API class and the keypad activity, and the
 * context given on the first call is kept for its whole lifetime.
 */
package net.teldalix.did.otp_auth.ocra;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;

public class OcraController {

	private static OcraController INSTANCE = null;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;	
	private Context myContext;
	
	public static OcraController getInstance(Context context) {
		createInstance(context);
		return INSTANCE;
	}

	private static void createInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (OcraController.class) {
				if (INSTANCE == null) {
					INSTANCE = new OcraController(context);
				}
			}
		}
	}

	private OcraController(Context mycontext) {
		this.myContext = mycontext;
		prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	public String generateTokenOcra(String challenge){
		String COUNTER = "";
		String PIN = "";
		String TIMESTAMP = "";
		String SESSION = "";
		String SEED = "";
		String CryptoFunction = "";
		
		SEED = "3132333435363738393031323334353637383930";
		CryptoFunction = "OCRA-1:HOTP-SHA1-6:QN08";
		// decimal challenge as upper-case hex
		String Q = new BigInteger(challenge, 10).toString(16).toUpperCase();
		return TokenOCRA.generateOCRA(CryptoFunction, SEED, COUNTER, Q, PIN, SESSION, TIMESTAMP);
		
	}
	/**
	 * Fixed challenge length used by the keypad's length filter and by its OK check.
	 */
	public int getlengthquestion(){
		return 8;
	}
	
}
