/*
 * Registers this device with a remote server and keeps the local account records that result. The
 * two screen-opening methods run only after the push registration id check passes.
 * registerDeviceTask does its work on a background thread: it makes an RSA key pair, builds the
 * device payload with getDeviceInfo, posts it, and handles the reply. The reply is first tried as
 * a raw OTP seed and otherwise parsed as a JSON server response into an Account with its keys
 * stored. The result becomes a localized toast and is passed to the registered listener on the
 * main thread, while updatePhoneIdAccounts re-sends signed device data for every stored account.
 * Every method shares one SharedPreferences file named "preferences" and one editor, held by a
 * singleton for the whole process.
 */
package net.teldalix.did.common.registration;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.application.DeviceRecognition;
import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.account.DeviceProfile;
import net.teldalix.did.common.registration.agreement.AgreementBroadcast;
import net.teldalix.did.common.registration.listener.DeviceRegistrationServerResponseListener;
import net.teldalix.did.common.registration.model.AccountPairKey;
import net.teldalix.did.common.registration.model.RegistrationServerResponse;
import net.teldalix.did.common.registration.model.ServerResponse;
import net.teldalix.did.common.registration.qr.QRCodeDeviceRegistrationActivity;
import net.teldalix.did.common.registration.qr.QRCodeRegistrationContent;
import net.teldalix.did.otp_auth.OTPAuthPreferences;
import net.teldalix.did.otp_auth.Token;
import net.teldalix.did.otp_auth.TokenController;
import net.teldalix.did.playservice.GCMController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationController {
	
	/**
	 * Created lazily; the Context passed on the first getInstance call is kept for the life of the
	 * process, and contexts passed on later calls are ignored.
	 */
	private static RegistrationController INSTANCE = null;
	private Localization localization;
	private Context myContext;
	private SharedPreferences prefs;
	/**
	 * One editor is reused for every write in this class, and each write is flushed with commit(),
	 * which writes synchronously.
	 */
	private SharedPreferences.Editor editor;
	private ConnectionHelper connection;
	private EncryptHelper encryptHelper;
	private AccountController accountController;
	private DeviceRegistrationServerResponseListener registrationListener;
	
	/**
	 * Everything after this marker in a URL is taken as the activation code, which is hashed into
	 * the AES key for both the outgoing payload and the decryption of the reply.
	 */
	private final static String CODE_PREFIX = "code=";
	/**
	 * Added to a stored account URL by updatePhoneIdAccounts; when a URL containing "code=" also
	 * has this suffix, getDeviceInfo builds a signed update payload instead of an AES-encrypted
	 * registration payload.
	 */
	private final static String UPDATE_PREFIX = "&operation=update";
	
	public static RegistrationController  getInstance(Context myContext)
	{
		createInstance(myContext);
		return INSTANCE;
	}
	
	private static void createInstance(Context myContext)
	{
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from each creating an instance.
		if (INSTANCE == null)
		{
			//This is the first access we create it.         
			synchronized (RegistrationController.class)
			{
				if (INSTANCE == null)
				{
					INSTANCE = new RegistrationController(myContext);
				}
			}
		}
	}
	
	private RegistrationController(Context context) {
		this.myContext = context;
		// Every preference key used below ("registration_id", "server_did", "push_accounts",
		// "protectKeys" and others) lives in this one private file.
		this.prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		this.editor = prefs.edit();		
	    this.connection = new ConnectionHelper(context);
	    this.encryptHelper = new EncryptHelper(myContext);
	    this.accountController = AccountController.getInstance(myContext);
	    this.localization = new Localization(myContext);
	}
	
	/******************* USER INTERFACE METHODS *****************************/
	
	/**
	 * Opens the DeviceRegistrationActivity for manual device registration.
	 */
	public void displayDeviceRegistrationDialog(){
		// The screen opens only when regIDValidation returns true; otherwise that call has already
		// shown a toast and restarted GCM. FLAG_ACTIVITY_NEW_TASK is required when myContext is
		// not an Activity.
		if(RegistrationController.getInstance(myContext).regIDValidation()){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(myContext, DeviceRegistrationActivity.class);
			myContext.startActivity(intent);
		}
	}
	
	/** 
	 * Opens the QRCodeDeviceRegistrationActivity to register the device through a QR code. 
	 */
	public void deviceRegistrationByQRCode() {
		if(RegistrationController.getInstance(myContext).regIDValidation()){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(myContext, QRCodeDeviceRegistrationActivity.class);
			myContext.startActivity(intent);
		}
	}
	
	
	/******************* DATA HANDLING METHODS *****************************/
	
	
	/**
	 * Generates a new RSA key pair of 1024 bits, generating another one if it matches a key already stored for an account.
	 * @return The keys pair AccountPairKey object.
	 */
	public AccountPairKey generateAppKeys()
	{
		// Each stored account's private key is read under its "organizationName-registrationDate"
		// id and compared with the new one; when a match is flagged, the method calls itself to
		// draw a fresh pair.
		AccountPairKey accountKeys = this.encryptHelper.getRSAPairKey(1024);
		
		boolean exist = false;
		ArrayList<Account> accounts = AccountController.getInstance(myContext).getAccounts();
		for (Account account : accounts) {
			RSAPrivateKey prvKey = this.encryptHelper.readRSAPrivateKeyFromFile(String.format("%s-%s", account.organizationName , account.registrationDate), "DevicePrivateKeyFileName");
			if(prvKey != null)
				if(prvKey.getModulus() == accountKeys.prvKey.getModulus() &&
				   prvKey.getPrivateExponent() == accountKeys.prvKey.getPrivateExponent()){
					exist = true;
					break;
				}
		}
		if(exist)
			accountKeys = this.generateAppKeys();
		return accountKeys;
	}
	
	
	/**
	 * Saves the device key pair under the same client id that generateAppKeys and
	 * updatePhoneIdAccounts read back, so the account's organizationName and registrationDate must
	 * already be final when this is called.
	 */
	public void storeAccountKeys(Account account, AccountPairKey keys){
		String clientID = String.format("%s-%s", account.organizationName, account.registrationDate);
		this.encryptHelper.createRSAPairKey(true, keys, clientID, "DevicePrivateKeyFileName", "DevicePublicKeyFileName");
	}

	private void storeDetectIDKey(Account account, ServerResponse serverResponse) {
		String clientID = String.format("%s-%s", account.organizationName, account.registrationDate);
        // The RSA parts (exponent, modulus) and DSA parts (y, p, q, g) come from
        // parseServerResponse; when "protectKeys" is on they are already AES-encrypted with the
        // device fingerprint key.
        this.encryptHelper.saveRSAKey(clientID, "DIDPublicKeyFileName", serverResponse.exponent, serverResponse.modulus);
        this.encryptHelper.saveDSAKey(clientID, "DIDSignPublicKeyFileName", serverResponse.y, serverResponse.p, serverResponse.q, serverResponse.g);
	}

	/**
	 * Checks, when the GCM push service is active, that the regId exists and is not empty.
	 * If it is missing, a message is shown and GCM is initialized again.
	 * @return true if the push service is inactive or the regId exists, false otherwise
	 */
	public boolean regIDValidation(){
		boolean existRegID = false;
		// With push disabled the id is irrelevant and the result is true. With push enabled, a
		// missing or empty id shows a toast, restarts GCM registration and returns false, so the
		// caller should simply be retried later.
		if(isGCMPushServiceActive()){
			String regID = prefs.getString("registration_id", null);
			if (regID == null || regID.length() == 0) {
				Toast.makeText(myContext, localization.GCMnoFoundID, Toast.LENGTH_LONG).show();
				GCMController.getInstance(this.myContext).init();
			}
			else existRegID = true;
		}
		else existRegID = true;
		return existRegID;
	}
	
	public boolean isGCMPushServiceActive(){
		// Defaults to false when the preference was never written, so a fresh install uses the
		// fingerprint in place of a push id.
		return this.prefs.getBoolean("push_service_enable", false);
	}
	
	/**
	 * Builds the device information needed for its registration or for a phone id update.
	 * The information contains the OS name, the model, the phoneId, the device fingerprint and the public key.
	 * When the push service is active the PhoneId (Registration ID) is read from the preferences,
	 * otherwise the device fingerprint is used.
	 * @param URLcode the registration or update url
	 * @param keys Pair Key Object with the public and private keys used for the ciphering activities
	 * @param registrationDate the registration date
	 * @return the device information as a string, encrypted when required
	 */
	private String getDeviceInfo(String URLcode,AccountPairKey keys, long registrationDate) {
		DeviceProfile device = new DeviceProfile();		

		device.os = "Android";
		// With push on, phoneId is the stored push registration id, which can be null if GCM has
		// not finished registering; with push off it is the same fingerprint as the fingerprint
		// field.
		if (isGCMPushServiceActive()){
			device.phoneId = prefs.getString("registration_id", null);
		}else{
			device.phoneId = encryptHelper.getFingerprint();
		}
        device.fingerprint = encryptHelper.getFingerprint();
        
        String username = getUsername();
		if (username != null){
			device.model = username + " ";
		}
		else device.model = "";
		device.model += String.format("(%s)", Build.MODEL);

		device.pblKey = keys.pblKey;
		device.prvKey = keys.prvKey;
		
		//Generate the string of information for the device
		String deviceInfoJson = null;
		// Tracing the condition: when the URL contains "code=", the right-hand part reduces to not
		// containing "company=". This branch therefore runs only for URLs with "code=" and no
		// "company=", and every other URL takes the per-field OTP-key encryption below.
		if(URLcode.contains(this.CODE_PREFIX) && (!URLcode.contains("company=") || !URLcode.contains(this.CODE_PREFIX))){
			if(URLcode.contains(this.CODE_PREFIX)){
				boolean udpateProcess = URLcode.contains(this.UPDATE_PREFIX);
				if(udpateProcess){
					// The signed text joins fingerprint, phoneId, model, os, modulus and exponent
					// in this order with no separators, so changing the order or any field's text
					// format changes the signature.
					String transactionContent = String.format("%s%s%s%s%s%s", device.fingerprint , device.phoneId, device.model, device.os, device.pblKey.getModulus(), device.pblKey.getPublicExponent());
					device.signature = encryptHelper.RSASigning(transactionContent,
			              encryptHelper.getRSAPrivateKeySpecPrivateKey(device.prvKey));
					deviceInfoJson = deviceProfileToJSON(device, udpateProcess);
				}
				else{
					//In case of a register operation build the JSON object and encrypt its content with AES.
					deviceInfoJson = deviceProfileToJSON(device, udpateProcess);
					// Key derivation example: for ".../register?code=AB12" the code is "AB12" and
					// the AES key is getHashMD5("AB12"); resolveServerRegistrationResponse derives
					// the same key to decrypt the reply.
					int index = URLcode.indexOf(this.CODE_PREFIX);
					String code = URLcode.substring(index + this.CODE_PREFIX.length());
					String key = encryptHelper.getHashMD5(code);
					deviceInfoJson = encryptHelper.encryptAESData(deviceInfoJson, key);
				}
			}
		}else{
			
			//Each field is encrypted separately with the OTP key
			JSONObject json = new JSONObject();			
		    // If a put fails, the exception is only printed, and the fields already added are
		    // still sent.
		    try {
				json.put("os", encryptHelper.encryptAESData(device.os, OTPAuthPreferences.KEY));
				json.put("phoneId", encryptHelper.encryptAESData(device.phoneId, OTPAuthPreferences.KEY));
				json.put("model", encryptHelper.encryptAESData(device.model, OTPAuthPreferences.KEY));	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    
		    deviceInfoJson = json.toString();
		}
		return deviceInfoJson;
	}

	/***
	 * Gets the Google accounts registered on the device.
	 * Only the first account's name is used.
	 * @return the part of the first account's name before the "@", or null
	 */
	private String getUsername() {
		android.accounts.Account[] accounts = AccountManager.get(myContext).getAccountsByType("com.google");
	    String possibleEmail = null;
	    String possibleEmailArrayOrigin[] = null;
		List<String> possibleEmails = new LinkedList<String>();
	    for (android.accounts.Account account : accounts) {
	        possibleEmails.add(account.name);
	    }
	    if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
	        possibleEmailArrayOrigin = possibleEmails.get(0).split("@");
	        if(possibleEmailArrayOrigin.length > 0 && possibleEmailArrayOrigin[0] != null)
	        	possibleEmail = possibleEmailArrayOrigin[0];
	    }
		return possibleEmail;
	}
	
	/**
	 * Expects a JSON object with a string "u" (the registration URL) and an int "l" (the agreement
	 * flag); non-JSON input or a missing key returns null instead of a partly filled object.
	 */
	public QRCodeRegistrationContent jsonToLicenseRegistration(String URLcode){
		QRCodeRegistrationContent qRCodeRegistrationContent = new QRCodeRegistrationContent();
		try 
		{
			JSONObject jsLicenses = new JSONObject(URLcode);
			qRCodeRegistrationContent.url = jsLicenses.getString("u");
			qRCodeRegistrationContent.hasAgreement = jsLicenses.getInt("l");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			qRCodeRegistrationContent = null;
		}
		return qRCodeRegistrationContent;
    }
	
	/****************** SERVER COMUNICATION METHODS *************************/
	
	/**
	 * Async task used to communicate with DPS to perform the device register.
	 * First generates the Public and Private keys with generateAppKeys(); then retrieves device information 
	 * with getDeviceInfo(), finally communicates with server and reads its response.
	 * The response to the server request is read from parseServerResponse().
	 * 
	 * @param URLcode Url with the device activation information: organization name, activation code.
	 * @param method method of the QR activation or Manual activation.
	 */
	public void registerDeviceTask(final String URLcode, final int method) 
	{
		// doInBackground runs the key generation and network post off the main thread;
		// onPostExecute runs on the main thread, where the toasts and the listener call are made.
		new AsyncTask<Void, Void, ServerResponse>() 
	    {
	    	@Override
	    	protected ServerResponse doInBackground(Void... params) 
	    	{
	    		AccountPairKey keys = RegistrationController.this.generateAppKeys();
	    		
	    		//Generate the string of information for the device
	    		long registrationDate = new Date().getTime();
	    		// The URL sent is the stored "server_did" host with URLcode appended; when no host
	    		// is stored, URLcode is used alone.
	    		String host = RegistrationController.this.prefs.getString("server_did", null);
	    		String server = "";
	    		if(host != null)
	    			server = host;
	    		String url = server + URLcode;
	    		String deviceJson = getDeviceInfo(url, keys, registrationDate);
	    		
	    		//Comunicate with server and read its response
	    		String registrationServerResponse = RegistrationController.this.connection.postDeviceRegister(url, deviceJson);
	    		
	    		ServerResponse registrationResponse = new ServerResponse();
	    		// The raw reply is tried first as an OTP seed. If a token is created, the account
	    		// is added and success is reported without any JSON parsing, and the keys
	    		// generated above are not stored.
	    		if(resolveLegacyResponse(url, registrationDate, registrationServerResponse, method))
	    			registrationResponse.responseCodeType = RegistrationServerResponse.TOKEN_HAS_RETRIEVED_SUCESSFULY.getValue();
				else
					registrationResponse = resolveServerRegistrationResponse(keys, registrationDate, url, registrationServerResponse, method);
	    		return registrationResponse;
			}
	    	
	    	@Override
	    	protected void onPostExecute(ServerResponse response) 
	    	{
	    		super.onPostExecute(response);
	    		if(response != null){
	    			
	    			String activationServerCode = response.responseCodeType;
	    			// Only logged; execution continues, and getMessage(null) returns the "code not
	    			// valid" text.
	    			if(activationServerCode == null){
	    				Log.e("Common_API", "error to register Device by bad Url Format or unable server conection");
	    			}
		    		
		            String messageResponse = getMessage(activationServerCode);
		            
	                //Marks the device as registered in the preferences
	                if(RegistrationServerResponse.SUCCESS_PUSH_DEVICE_REGISTER.getValue().equals(activationServerCode))
	                {
		                RegistrationController.this.editor.putBoolean("is_registered", true);
		                RegistrationController.this.editor.commit();		                
	                }
	                
	                boolean showNotification = prefs.getBoolean("showRegistrationResponseAlerts", true);
	                
	                if(messageResponse != null && showNotification)
	                	Toast.makeText(myContext, messageResponse, Toast.LENGTH_SHORT).show();
	                
	                try
		            {
	                	// Closes the agreement screen when it is open; any exception, such as the
	                	// static field being null, is printed and swallowed so the listener below
	                	// is still notified.
	                	AgreementBroadcast.agreementActivity.finish();
	                }
	                catch (Exception e)
	                {
						e.printStackTrace();
					}
	                
		          //Notify the listener waiting for the registration result
		          if(RegistrationController.this.registrationListener != null)
		        	  RegistrationController.this.registrationListener.onRegistrationServerResponse(activationServerCode);
	    		
	    		}
	        }
	    }.execute();
	}

	/**
	 * Maps a server response code to its localized message. Several codes share the "code not
	 * found" text, null maps to "code not valid", and any other unknown code returns null, which
	 * suppresses the toast.
	 */
	public String  getMessage(String activationServerCode){
		String messageResponse = null;
        if(RegistrationServerResponse.PARAMETER_MISSING.getValue().equals(activationServerCode))
        	messageResponse   = localization.parameterMissing;
        else if(RegistrationServerResponse.SERVICE_ERROR.getValue().equals(activationServerCode))
			messageResponse   = localization.serviceError;
        else if(RegistrationServerResponse.ACTIVATION_CODE_NOT_FOUND.getValue().equals(activationServerCode))
        	messageResponse   = localization.codeNotFound;
        else if(RegistrationServerResponse.ACTIVATION_NOT_FOUND.getValue().equals(activationServerCode))
        	messageResponse   = localization.codeNotFound;
        else if(RegistrationServerResponse.ACTIVATION_CODE_ALREADY_USED.getValue().equals(activationServerCode))
        	messageResponse   = localization.codeUsed;
        else if(RegistrationServerResponse.ACTIVATION_CODE_EXPIRED.getValue().equals(activationServerCode))
			messageResponse   = localization.codeExpired;
        else if(RegistrationServerResponse.SUCCESS_PUSH_DEVICE_REGISTER.getValue().equals(activationServerCode))
			messageResponse   = localization.succesDeviceRegister;
        else if(RegistrationServerResponse.DEVICE_ALREADY_REGISTERED.getValue().equals(activationServerCode))
			messageResponse   = localization.alreadyRegistered;
        else if(RegistrationServerResponse.REACHED_MAX_DEVICES.getValue().equals(activationServerCode))
			messageResponse   = localization.reachedMaxDevice;
        else if(RegistrationServerResponse.SUCCESS_DUAL_DEVICE_REGISTER.getValue().equals(activationServerCode))
        	messageResponse   = localization.succesDeviceRegister;
        else if(RegistrationServerResponse.TOKEN_HAS_RETRIEVED_SUCESSFULY.getValue().equals(activationServerCode))
			messageResponse   = localization.tokenSuccessCreation;
        else if(RegistrationServerResponse.BAD_TOKEN_ACTIVATION_CODE.getValue().equals(activationServerCode))
        	messageResponse   = localization.tokenBadActivation;
        else if(RegistrationServerResponse.TOKEN_NOT_FOUND.getValue().equals(activationServerCode))
        	messageResponse   = localization.codeNotFound;
        else if(RegistrationServerResponse.TOKEN_URL_CODE_NOT_FOUND.getValue().equals(activationServerCode))
            messageResponse   = localization.codeNotFound;
        else if(activationServerCode == null)
        	messageResponse   = localization.codeNotValid;
        
        return messageResponse;
	}
	
	private boolean resolveLegacyResponse(String url, long registrationDate, String activationResponse, int method){
		
		// Succeeds only when the whole reply is accepted as a seed. The resulting OTP-only account
		// takes its organization name from the token's client name.
		Token token = TokenController.getInstance(myContext).registerTokenBySeed(registrationDate, activationResponse);
		
		if(token != null){
			Account account = new Account();
			account.organizationName = token.clientName;
			account.activeOTPAuth = true;
			account.registrationDate = registrationDate;
			account.registrationMethod = method;
			accountController.addNewAccount(account);            
			return true;
		}
		return false;
	}
	
	private ServerResponse resolveServerRegistrationResponse(AccountPairKey keys, long registrationDate, String url, String activationResponse, int method){
		// The key stays null when the URL has no "code=".
		String key = null;
		if(url.contains(this.CODE_PREFIX)){
			int index = url.indexOf(this.CODE_PREFIX);
			String code = url.substring(index + this.CODE_PREFIX.length());
	 		key = encryptHelper.getHashMD5(code);
		}
		
		String jsonActivationResponse = activationResponse;
		// When decryption returns null, the reply is parsed as it arrived, so both encrypted and
		// plain JSON replies are accepted.
		String decryptResponse = encryptHelper.decryptAESData(activationResponse, key);
		
		if(decryptResponse != null) jsonActivationResponse = decryptResponse;
		
		ServerResponse serverResponse = parseServerResponse(jsonActivationResponse);
		Account account = null;
		
		// Without a serviceDefinition, responseMessage is tried first as an OTP seed, which yields
		// an OTP-only account, and otherwise decrypted as a stored-format account JSON.
		if(serverResponse != null && serverResponse.serviceDefinition == null){
			Token token = TokenController.getInstance(myContext).registerTokenBySeed(registrationDate, serverResponse.responseMessage);
			if(token != null){
				account = new Account();
				account.organizationName = token.clientName;
				account.registrationDate = registrationDate;
				account.activeOTPAuth = true;
				account.activePushAlert = false;
				account.activePushAuth = false;
				account.activeQRAuth = false;
			}else{
				String rawAccount = encryptHelper.decryptAESData(serverResponse.responseMessage, "ACCOUNT_AES_KEY_PLACEHOLDER");
				account = accountController.jsonToAccount(rawAccount);
			}

			// Both fields are non-null only when parseServerResponse found rsaPublicKeyEntity. In
			// that case the push and QR factors are enabled, and the device and server keys are
			// stored under the account's client id.
			if(serverResponse.exponent != null && serverResponse.modulus != null){
				account.activePushAuth = true;
				account.activeQRAuth = true;
	            account.registrationDate = registrationDate;
				account.registrationMethod = method;
				storeAccountKeys(account, keys);
				storeDetectIDKey(account, serverResponse);
			}
            
			if(account != null)
				accountController.addNewAccount(account);

		}else if(serverResponse != null && serverResponse.serviceDefinition != null){
			account = parseServiceDefinition(registrationDate, serverResponse.serviceDefinition);
			
			if(serverResponse.exponent != null && serverResponse.modulus != null){
	            storeAccountKeys(account, keys);
	            storeDetectIDKey(account, serverResponse);
	         }
			account.registrationMethod = method;
	        accountController.addNewAccount(account);
			accountController.storeAccountURL(account, url);
		}
			
		return serverResponse;
	}
	
	/**
	 * "push_accounts" holds encrypted account strings separated by "|". Removing B from "A|B|C"
	 * stores "A|C", and removing the only entry stores null. A match depends on encryptAESData
	 * giving the same text for the same JSON as when the entry was written.
	 */
	public void removeAccountObject(Account account) 
	{
		if(account != null)
		{
			//Remove account to the account list update preferences
	        String jsonAccount = accountController.accountToJson(account);
	        String encryptAccountToDelete = encryptHelper.encryptAESData(jsonAccount);
	        
	    	String rawActivations = prefs.getString("push_accounts", null);
	    	String newRawActivations = null;
			for (String encryptActivation : rawActivations.split("\\|")) {
				if(!encryptActivation.equals(encryptAccountToDelete)){
					if(newRawActivations != null)
						newRawActivations = String.format("%s|%s",newRawActivations, encryptActivation);
					else
						newRawActivations = encryptActivation;
				}
			}
			editor.putString("push_accounts", newRawActivations);
	        editor.commit();
		}
	}
	
	/**
	 * Factor ids map as follows: 1 is push auth, 2 is QR auth, 3 is OTP (its definition's seedHash
	 * is registered as a token), and additional id 4 is push alert. Status is compared
	 * case-insensitively with "ACTIVE". Any exception is printed and the flags set so far are
	 * kept, so a missing "additionalDefinitions" still returns the factor flags.
	 */
	private Account parseServiceDefinition(long registrationDate, String serviceDefinition) {
		Account account = new Account();
		try {
			JSONObject jsonResponse = new JSONObject(serviceDefinition);
			account.organizationName = jsonResponse.getString("organizationName");
			account.registrationDate = registrationDate;
			
			JSONArray jsonFactors = jsonResponse.getJSONArray("authenticationFactors");
			for (int i = 0; i < jsonFactors.length(); i++) {
				JSONObject jsonFactor = jsonFactors.getJSONObject(i);
				Integer id = jsonFactor.getInt("id");
				String status = jsonFactor.getString("status");
				
				if(id == 1 && status.equalsIgnoreCase("ACTIVE"))
					account.activePushAuth = true;
				else if(id == 2 && status.equalsIgnoreCase("ACTIVE"))
					account.activeQRAuth = true;
				else if(id == 3 && status.equalsIgnoreCase("ACTIVE")){
					account.activeOTPAuth = true;
					JSONObject jsonDefinition = new JSONObject(jsonFactor.getString("definition"));
					TokenController.getInstance(myContext).registerTokenBySeed(registrationDate, jsonDefinition.getString("seedHash"));
				}
			}
			
			JSONArray jsonAdditionalFactors = jsonResponse.getJSONArray("additionalDefinitions");
			for (int i = 0; i < jsonAdditionalFactors.length(); i++) {
				JSONObject jsonAdditionalFactor = jsonAdditionalFactors.getJSONObject(i);
				Integer id = jsonAdditionalFactor.getInt("id");
				String status = jsonAdditionalFactor.getString("status");
				if(id == 4 && status.equalsIgnoreCase("ACTIVE"))
					account.activePushAlert = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;
	}

	private ServerResponse parseServerResponse(String jsonActivationResponse) 
	{
		// The fingerprint-derived key is used only when "protectKeys" is on, which is the default.
		String encryptKey = DeviceRecognition.getInstance(myContext).getDeviceFingerprintKey();
		ServerResponse response = new ServerResponse();
		boolean protectKeys = prefs.getBoolean("protectKeys", true);
		try 
		{
			// Fields are read in order, and the first missing key throws and ends the parse,
			// leaving the later fields null. For example, a reply without rsaPublicKeyEntity has
			// null exponent and modulus, which is exactly what the callers test before storing
			// keys.
			JSONObject jsonResponse = new JSONObject(jsonActivationResponse);
			// The contains tests look at the raw text, so a key name appearing anywhere in the
			// reply, even inside a value, selects that branch.
			if(jsonActivationResponse.contains("responseMessage"))
				response.responseMessage = jsonResponse.getString("responseMessage");
			else
				response.responseMessage = jsonResponse.getString("responseCodeTypeDescription");
			
			response.responseCodeType = jsonResponse.getString("responseCodeType");
			
			if(jsonActivationResponse.contains("serviceDefinition"))
				response.serviceDefinition = jsonResponse.getString("serviceDefinition");
			
			JSONObject jsonRSAPublicKey = jsonResponse.getJSONObject("rsaPublicKeyEntity");
			response.exponent = jsonRSAPublicKey.getString("exponent");
			response.modulus = jsonRSAPublicKey.getString("modulus");
			
			// The key parts are stored as ciphertext under the fingerprint key rather than as
			// plain numbers.
			if(protectKeys){
				response.exponent = encryptHelper.encryptAESData(response.exponent, encryptKey);
				response.modulus = encryptHelper.encryptAESData(response.modulus, encryptKey);
			}
			JSONObject jsonDSAPublicKey = jsonResponse.getJSONObject("dsaPublicKeyEntity");
			response.y = jsonDSAPublicKey.getString("y");
			response.p = jsonDSAPublicKey.getString("p");
			response.q = jsonDSAPublicKey.getString("q");
			response.g = jsonDSAPublicKey.getString("g");
			
			if(protectKeys){
				response.y = encryptHelper.encryptAESData(response.y, encryptKey);
				response.p = encryptHelper.encryptAESData(response.p, encryptKey);
				response.q = encryptHelper.encryptAESData(response.q, encryptKey);
				response.g = encryptHelper.encryptAESData(response.g, encryptKey);
			}
		}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return response;
	}
	
	/**
	 * Builds a string in JSON format with all the information of the phone :
	 * OS, phoneId, model, fingerprint, public exponent and public modulus.
	 * phoneId is the push registration id or the device fingerprint.
	 * 
	 * @param update true if the operation is an update of the phone id, false if it is a device register. 
	 * */
	private String deviceProfileToJSON(DeviceProfile device, boolean update) 
	{
		JSONObject deviceInfoJSON = new JSONObject();
		
		try 
		{
			deviceInfoJSON.put("os", device.os);
			deviceInfoJSON.put("phoneId", device.phoneId);
			deviceInfoJSON.put("model", device.model);
			deviceInfoJSON.put("fingerprint", device.fingerprint);

			if(device.pblKey != null)
			{
				JSONObject rsaPublicKeyEntity = new JSONObject();
				rsaPublicKeyEntity.put("modulus", device.pblKey.getModulus());
				rsaPublicKeyEntity.put("exponent", device.pblKey.getPublicExponent());
				deviceInfoJSON.put("rsaPublicKeyEntity", rsaPublicKeyEntity);
				if(update) deviceInfoJSON.put("signature", device.signature);
			}
		} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		
		return deviceInfoJSON.toString();
    }
	
	/**
	 * Holds a single listener, so each call replaces the previous one; it is invoked from
	 * onPostExecute after every registration attempt.
	 */
	public void setDeviceRegistrationServerResponseListener(
			DeviceRegistrationServerResponseListener onRegistrationListener) {
		this.registrationListener = onRegistrationListener;
	}

	/**
	 * Runs on the calling thread and contacts the server once per stored account. Each account's
	 * stored URL gets the update suffix, so getDeviceInfo signs the payload with that account's
	 * device private key. The payload is encrypted with a random AES key, which is itself
	 * RSA-encrypted with the server's stored public key. A failure for one account is logged and
	 * the loop moves on to the next.
	 */
	public void updatePhoneIdAccounts() {
		ServerResponse serverResponse = new ServerResponse();
		ArrayList<Account> accounts = accountController.getAccounts();
		for (Account account : accounts)
		{
			try{
				//Stored URL
				String accountURL = accountController.getAccountURL(account);
				accountURL += UPDATE_PREFIX;
				
				//Account Key
				String clientID = String.format("%s-%s", account.organizationName, account.registrationDate);
				// Keys are read back under the same "organizationName-registrationDate" id used by
				// storeAccountKeys and storeDetectIDKey.
				RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(clientID, "DevicePrivateKeyFileName");
				RSAPublicKey pblDeviceKey = encryptHelper.readRSAPublicKeyFromFile(clientID, "DevicePublicKeyFileName");
				RSAPublicKey pblDIDKey = encryptHelper.readRSAPublicKeyFromFile(clientID, "DIDPublicKeyFileName");
				AccountPairKey keys = encryptHelper.getAccountPairKey(pblDeviceKey, prvDeviceKey);
				
				//Generate the string of information for the device
				String deviceInfo = getDeviceInfo(accountURL, keys, account.registrationDate);
				
				//cipher data
				String AESkey = encryptHelper.generateRandomAESkey();
				String encryptContent = encryptHelper.encryptAESData(deviceInfo, AESkey);
				String encryptKey = encryptHelper.RSAencrypt(AESkey, pblDIDKey);
				
				//request
				String updateDevInfoServerResponse = connection.postUpdateDeviceRegister(accountURL, encryptContent, encryptKey);
				// Update replies are parsed like registration replies, so the same protectKeys
				// handling applies to any keys they carry.
				serverResponse = parseServerResponse(updateDevInfoServerResponse);
				
				if(serverResponse != null && serverResponse.responseCodeType != null){
					if(RegistrationServerResponse.SUCCESS_OPERATION.getValue().equals(serverResponse.responseCodeType)){
						Log.e("PUSH_AUTH_API","Upate PhoneId process was successfull for account :" + clientID);
					} 
					else{
						Log.e("PUSH_AUTH_API","Upate PhoneId process failed with error code :" + serverResponse.responseCodeType);
					}
				} else {
					Log.e("PUSH_AUTH_API","Upate PhoneId process failed, wrong server response");
				}
			}catch(Exception e){
				Log.e("PUSH_AUTH_API","Try to upate PhoneId error : " +  e.getMessage());
			}
		}
	}
	
}
