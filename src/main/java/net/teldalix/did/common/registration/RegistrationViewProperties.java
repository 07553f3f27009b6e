/*
 * Holds the four texts of the registration dialog, read once when the object is built. Each is
 * taken from the shared "preferences" file and falls back to its Localization default when its key
 * is absent. Callers can then read or replace the public fields.
 */
package net.teldalix.did.common.registration;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldalix.did.application.Localization;

public class RegistrationViewProperties {
	
	private Context myContext;
	   
	private SharedPreferences preferences;
	private Localization localization;
	
	public String title;
	public String message;
	public String confirmButtonText;
	public String cancelButtonText;
	
	/**
	 * The fields are assigned only after preferences and localization exist, because the getters
	 * read from both.
	 */
	public RegistrationViewProperties(Context appContext){
		this.myContext = appContext;
		preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		localization = new Localization(myContext);
		
		title = getTitle();
		message = getMessage();
		confirmButtonText = getConfirmButtonText();
		cancelButtonText = getCancelButtonText();
	}
	
	/**
	 * Reads the store only while the field is null; the constructor calls each getter while all
	 * four fields are still null, so each one reads exactly once.
	 */
	private String getTitle(){
		if(title == null){
			title = preferences.getString("registration_dialog_title",localization.registrationTitle);
		}
		return title;
	}

	
	private String getMessage(){
		if(message == null){
			message = preferences.getString("registration_dialog_message", localization.registrationMessage);
		}
		return message;
	}

	
	private String getConfirmButtonText(){
	    if(confirmButtonText == null){
	    	confirmButtonText = preferences.getString("registration_dialog_accept_button",localization.registrationAcceptButton);
	    }    
		
		return confirmButtonText;
	}
	
	private String getCancelButtonText(){
		if(cancelButtonText == null){
			cancelButtonText = preferences.getString("registration_dialog_cancel_button",localization.registrationCancelButton);
		}		
		return cancelButtonText;
	}

}
