/*
 * Holds one registered account as a plain data object with public fields, plus string tag
 * constants named after those fields; getRegistrationMethodName turns the numeric registration
 * method into localized text.
 */
package net.teldalix.did.common.account;

import android.content.Context;

import net.teldalix.did.application.Localization;

public class Account {
	/**
	 * Key names matching the fields below, one per field, plus the token tag, which has no
	 * matching field in this class.
	 */
	public static String ORGANIZATION_NAME_TAG = "clientName";
	public static String USER_NAME_TAG = "username";
	public static String REGISTRATION_DATE_TAG = "registrationDate";
    public static String REGISTRATION_METHOD_TAG = "registrationMethod";
	public static String ACTIVE_PUSH_AUTH_TAG = "activePushAuth";
	public static String ACTIVE_QR_AUTH_TAG = "activeQRAuth";
	public static String ACTIVE_OTP_AUTH_TAG = "activeOTPAuth";
    public static String ACTIVE_PUSH_ALERT_TAG = "activePushAlert";
    public static String ACTIVE_VOICE_AUTH_TAG = "activeVOICEAuth";
    public static String ACTIVE_FACE_AUTH_TAG = "activeFACEAuth";
	public static String TOKEN_NAME_TAG = "token";



	public String organizationName;
	public String username;
	public long registrationDate;
    public int registrationMethod;
	public boolean activePushAuth;
	public boolean activeQRAuth;
	public boolean activeOTPAuth;
    public boolean activePushAlert;
    /**
     * The voice and face flags start false explicitly; the other booleans are also false by Java
     * default.
     */
    public boolean activeVoiceAuth=false;
    public boolean activeFaceAuth=false;


    public String getRegistrationMethodName(Context ctx){
        Localization lang= new Localization(ctx);
        String methodName="";
        // 0 gives the URL-registration text and 1 the QR text; any other value returns the empty
        // string, for example 2 gives "".
        if(this.registrationMethod==0){
            methodName=lang.urlRegistration;
        }else if(this.registrationMethod==1){
            methodName=lang.qrRegistration;
        }
        return methodName;
    }
	
}
