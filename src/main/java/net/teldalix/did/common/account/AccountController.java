/*
 * Keeps the registered accounts in a private SharedPreferences file as one string under
 * "push_accounts". Each account is serialized to JSON by accountToJson, AES-encrypted by
 * EncryptHelper, and the ciphertexts are joined with "|". getAccounts decrypts, parses with
 * jsonToAccount and prunes unreadable entries. Most update methods rebuild the whole string from
 * its result and commit it, while addNewAccount appends instead. Per-account keys, URLs and token
 * entries are stored separately under a client ID "organizationName-registrationDate", so they are
 * found only while an account's name and date stay unchanged.
 */
package net.teldalix.did.common.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.teldalix.did.application.DeviceFingerprintValidate;
import net.teldalix.did.application.DeviceRecognition;
import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.otp_auth.OTPAuthPreferences;
import net.teldalix.did.otp_auth.Token;
import net.teldalix.did.otp_auth.TokenController;
import net.teldalix.did.push_auth.PushAuthController;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountController {

	private static AccountController INSTANCE = null;

	private Context myContext;
	private EncryptHelper encryptHelper;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Double-checked locking: the outer test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from each building one.
	 */
	private static void createInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (AccountController.class) {
				if (INSTANCE == null)
					INSTANCE = new AccountController(context);
			}
		}
	}

	/**
	 * Only the first call's Context is used, and later calls return the existing instance whatever
	 * context they pass.
	 */
	public static AccountController getInstance(Context context) {
		AccountController.createInstance(context);
		return INSTANCE;
	}

	/**
	 * Re-serializes every readable account in the current accountToJson format, re-encrypts it and
	 * replaces the stored string. Entries getAccounts cannot read are dropped, and with no
	 * accounts left the key is written as null, which SharedPreferences treats as removal.
	 */
	public void convertLegacyAccounts() {

		String newRawActivations = null;
		ArrayList<Account> accounts = getAccounts();
		for (Account account : accounts) {
			String jsonAccount = accountToJson(account);
			String encryptActivation = encryptHelper.encryptAESData(jsonAccount);
			if (newRawActivations != null)
				newRawActivations = String.format("%s|%s", newRawActivations, encryptActivation);
			else
				newRawActivations = encryptActivation;
		}
		editor.putString("push_accounts", newRawActivations);
		editor.commit();

	}
	
	/**
	 * Moves each account to the per-client-ID layout and sets its auth flags from the legacy token
	 * and keys found. It then deletes the organization-level and device-wide key files and the
	 * "activations" entry.
	 */
	public void convertLegacyAccountsV135() {

		String newRawActivations = null;
		ArrayList<Account> accounts = getAccounts();
		for (Account account : accounts) {
			
			// The date is always raised by one, e.g. 1000 for organization Org becomes 1001 and
			// the client ID "Org-1001". A zero date, which accountToJson would leave out, becomes
			// the current time plus one, so it is written from now on.
			if(account.registrationDate!=0)
				account.registrationDate = account.registrationDate + 1;
			else
				account.registrationDate = new Date().getTime() + 1;
			
			// A legacy token sets OTP auth on and is re-registered for this account.
			if(TokenController.getInstance(myContext).getLegacyTokenByAccount(account) != null){
				account.activeOTPAuth = true;
				storeAccountLegacyToken(account);				
			}
				
			// The DID public key is still at its organization-name location here, and its presence
			// alone turns on QR auth, push auth and push alerts.
			RSAPublicKey pblRSA_DIDKey = encryptHelper.readRSAPublicKeyFromFile(account.organizationName, "DIDPublicKeyFileName");
			if(pblRSA_DIDKey != null)
				account.activeQRAuth = account.activePushAuth = account.activePushAlert = true;

			account.username = "";
			// These copies run after the date change, so the keys are saved under the new client
			// ID. They also run before the removeKey calls below, which delete the
			// organization-level files they read.
			storeAccountLegacyKeys(account);
			storeDetectIDLegacyKey(account);
			
			String jsonAccount = accountToJson(account);
			String encryptAccount = encryptHelper.encryptAESData(jsonAccount);
			if (newRawActivations != null)
				newRawActivations = String.format("%s|%s", newRawActivations, encryptAccount);
			else
				newRawActivations = encryptAccount;
			
			encryptHelper.removeKey(account.organizationName, "DIDPublicKeyFileName");
			encryptHelper.removeKey(account.organizationName, "DIDSignPublicKeyFileName");
			
		}
		
		// Device keys are deleted only after the loop because storeAccountLegacyKeys copies the
		// same device-wide pair into every account.
		encryptHelper.removeKey(null, "DevicePrivateKeyFileName");
		encryptHelper.removeKey(null, "DevicePublicKeyFileName");
		
		editor.remove("activations");
		editor.putString("push_accounts", newRawActivations);
		editor.commit();

	}
	
	private void storeAccountLegacyToken(Account account) {
		
		Token legacyToken = TokenController.getInstance(myContext).getLegacyTokenByAccount(account);
		TokenController.getInstance(myContext).registerToken(account, legacyToken);
		
	}
	
	/**
	 * Copies the device-wide RSA pair, stored with a null owner, to this account's client ID;
	 * nothing is written unless both halves are readable.
	 */
	public void storeAccountLegacyKeys(Account account){

		String clientID = String.format("%s-%s", account.organizationName, account.registrationDate);
		// get legacy device key
		RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(null, "DevicePrivateKeyFileName");
		RSAPublicKey pblDeviceKey = encryptHelper.readRSAPublicKeyFromFile(null, "DevicePublicKeyFileName");

		if (prvDeviceKey != null && pblDeviceKey != null)
			encryptHelper.createRSAPairKey(true, prvDeviceKey, pblDeviceKey, clientID, "DevicePrivateKeyFileName", "DevicePublicKeyFileName");
	}
	
	/**
	 * Copies the organization-level RSA and DSA DID public keys to the client ID. Each number's
	 * decimal string is encrypted with the device fingerprint key, and a key that cannot be read
	 * is skipped.
	 */
	public void storeDetectIDLegacyKey(Account account) {

		String clientID = String.format("%s-%s", account.organizationName, account.registrationDate);
		RSAPublicKey pblRSA_DIDKey = encryptHelper.readRSAPublicKeyFromFile(account.organizationName, "DIDPublicKeyFileName");
		DSAPublicKey pblDSA_DIDKey = encryptHelper.readDSAPublicKeyFromFile(account.organizationName, "DIDSignPublicKeyFileName");

		
		
		String key = DeviceRecognition.getInstance(myContext).getDeviceFingerprintKey();
		if (pblRSA_DIDKey != null) {
			String pblModulus = encryptHelper.encryptAESData(pblRSA_DIDKey.getModulus().toString(), key);
			String pblExponent = encryptHelper.encryptAESData(pblRSA_DIDKey.getPublicExponent().toString(), key);
			encryptHelper.saveRSAKey(clientID, "DIDPublicKeyFileName", pblExponent, pblModulus);

		}

		if (pblDSA_DIDKey != null) {
			String pblY = encryptHelper.encryptAESData(pblDSA_DIDKey.getY().toString(), key);
			String pblP = encryptHelper.encryptAESData(pblDSA_DIDKey.getParams().getP().toString(), key);
			String pblQ = encryptHelper.encryptAESData(pblDSA_DIDKey.getParams().getQ().toString(), key);
			String pblG = encryptHelper.encryptAESData(pblDSA_DIDKey.getParams().getG().toString(), key);
			encryptHelper.saveDSAKey(clientID, "DIDSignPublicKeyFileName", pblY, pblP, pblQ, pblG);
			
		}

	}

	/**
	 * One Editor is made here and shared by every method, so a commit in any method also writes
	 * whatever another method left pending on it.
	 */
	private AccountController(Context context) {
		myContext = context;
		prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor = prefs.edit();
		encryptHelper = new EncryptHelper(myContext);
	}

	/**
	 * Appends to the raw stored string without calling getAccounts. It therefore runs no
	 * fingerprint validation, prunes nothing and does not check for an existing account with the
	 * same name and date.
	 */
	public void addNewAccount(Account account) {
		String rawActivations = prefs.getString("push_accounts", null);
		String jsonActivation = accountToJson(account);
		String encryptAccount = encryptHelper.encryptAESData(jsonActivation);
		if (rawActivations != null)
			rawActivations = String.format("%s|%s", rawActivations, encryptAccount);
		else
			rawActivations = encryptAccount;
		editor.putString("push_accounts", rawActivations);
		editor.commit();
	}

	/**
	 * Returns null if a JSONException is thrown while building the object.
	 */
	public String accountToJson(Account account) {
		String rawActivation = null;
		try {
			JSONObject jsActivation = new JSONObject();
			jsActivation.put(Account.ORGANIZATION_NAME_TAG, account.organizationName);
			jsActivation.put(Account.USER_NAME_TAG, account.username);
			jsActivation.put(Account.ACTIVE_OTP_AUTH_TAG, account.activeOTPAuth);
			jsActivation.put(Account.ACTIVE_QR_AUTH_TAG, account.activeQRAuth);
			jsActivation.put(Account.ACTIVE_PUSH_AUTH_TAG, account.activePushAuth);
			jsActivation.put(Account.ACTIVE_PUSH_ALERT_TAG, account.activePushAlert);
			jsActivation.put(Account.ACTIVE_VOICE_AUTH_TAG, account.activeVoiceAuth);
			jsActivation.put(Account.ACTIVE_FACE_AUTH_TAG, account.activeFaceAuth);

			// A zero date omits both date and method; jsonToAccount reads them back as 0.
			if (account.registrationDate != 0) {
				jsActivation.put(Account.REGISTRATION_DATE_TAG, account.registrationDate);
				jsActivation.put(Account.REGISTRATION_METHOD_TAG, account.registrationMethod);
			}
			rawActivation = jsActivation.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rawActivation;
	}

	/**
	 * The name lookup throws if missing. A date and method left out (a zero date, see
	 * accountToJson) read as 0. The exception is caught and the partial account is kept unless
	 * organizationName is still null.
	 */
	public Account jsonToAccount(String rawAccount) {
		Account account = null;
		if (rawAccount != null) {
			try {
				account = new Account();
				JSONObject jsAccount = new JSONObject(rawAccount);
				account.organizationName = jsAccount.getString(Account.ORGANIZATION_NAME_TAG);
				account.registrationDate = jsAccount.optLong(Account.REGISTRATION_DATE_TAG);
				account.registrationMethod = jsAccount.optInt(Account.REGISTRATION_METHOD_TAG);
				// Optional fields are detected by searching the raw text for the tag name, and
				// fields not found keep the value new Account() gave them.
				if (rawAccount.contains(Account.USER_NAME_TAG))
					account.username = jsAccount.getString(Account.USER_NAME_TAG);
				if (rawAccount.contains(Account.ACTIVE_PUSH_AUTH_TAG))
					account.activePushAuth = jsAccount.getBoolean(Account.ACTIVE_PUSH_AUTH_TAG);
				if (rawAccount.contains(Account.ACTIVE_OTP_AUTH_TAG))
					account.activeOTPAuth = jsAccount.getBoolean(Account.ACTIVE_OTP_AUTH_TAG);
				if (rawAccount.contains(Account.ACTIVE_QR_AUTH_TAG))
					account.activeQRAuth = jsAccount.getBoolean(Account.ACTIVE_QR_AUTH_TAG);
				if (rawAccount.contains(Account.ACTIVE_PUSH_ALERT_TAG))
					account.activePushAlert = jsAccount.getBoolean(Account.ACTIVE_PUSH_ALERT_TAG);
				if (rawAccount.contains(Account.ACTIVE_VOICE_AUTH_TAG))
					account.activeVoiceAuth = jsAccount.getBoolean(Account.ACTIVE_VOICE_AUTH_TAG);
				if (rawAccount.contains(Account.ACTIVE_FACE_AUTH_TAG))
					account.activeFaceAuth = jsAccount.getBoolean(Account.ACTIVE_FACE_AUTH_TAG);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (account.organizationName == null)
				account = null;
		}
		return account;
	}

	public boolean existAccount(String accountName) {
		return (getAccountByClientName(accountName) != null);
	}

	/**
	 * Returns the first account whose organization name matches. getAccounts never returns one
	 * with a null name, so equals here cannot hit a null receiver.
	 */
	public Account getAccountByClientName(String clientName) {
		Account pushAccount = null;
		ArrayList<Account> accounts = getAccounts();
		for (Iterator<Account> iterator = accounts.iterator(); iterator.hasNext();) {
			pushAccount = iterator.next();
			if (pushAccount.organizationName.equals(clientName))
				return pushAccount;
		}
		return null;
	}

	/**
	 * Decrypts and parses every stored entry, then rewrites the stored string without the ones
	 * that fail, so a read can also prune stored data.
	 */
	public ArrayList<Account> getAccounts() {

		// Until "fingerprint_valid" exists, every read first runs validateAccounts. removeAccount
		// clears the key when the last account goes, so validation runs again on the next read.
		if (!prefs.contains("fingerprint_valid")) {
			DeviceFingerprintValidate deviceFingerprintValidate = new DeviceFingerprintValidate(myContext);
			deviceFingerprintValidate.validateAccounts();
		}

		ArrayList<Account> accounts = new ArrayList<Account>();
		String rawActivations = prefs.getString("push_accounts", null);
		String newRawActivations = null;
		if (rawActivations != null) {
			// The separator is escaped because split takes a regular expression, in which a bare
			// "|" would match the empty string.
			String encryptActivations[] = rawActivations.split("\\|");
			for (String encryptActivation : encryptActivations) {
				try {
					// Kept entries reuse their original ciphertext, so a read never re-encrypts. A
					// decrypt failure is logged and its entry dropped, and a parse that yields
					// null is dropped too.
					String jsonActivation = encryptHelper.decryptAESData(encryptActivation);
					Account pushAccount = jsonToAccount(jsonActivation);
					if (pushAccount != null) {
						if (newRawActivations == null)
							newRawActivations = encryptActivation;
						else
							newRawActivations = String.format("%s|%s", newRawActivations, encryptActivation);
						accounts.add(pushAccount);
					}
				} catch (Exception e) {
					Log.d("Account", "Error decrypt Account");
				}
			}
			// With nothing readable the key is written as null, which removes it. Otherwise it is
			// rewritten only when something was dropped, e.g. stored "A|B|C" with B unreadable
			// becomes "A|C".
			if (newRawActivations == null) {
				editor.putString("push_accounts", newRawActivations);
				editor.commit();
			} else {
				if (!newRawActivations.equals(rawActivations)) {
					editor.putString("push_accounts", newRawActivations);
					editor.commit();
				}
			}
		}
		return accounts;
	}

	/**
	 * The URL is stored under "organizationName-registrationDate-account_url" and encrypted with
	 * the device fingerprint key, unlike account entries, which use the one-argument
	 * encryptAESData.
	 */
	public void storeAccountURL(Account account, String url) {
		String clientID = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "account_url");
		String key = DeviceRecognition.getInstance(myContext).getDeviceFingerprintKey();
		String encryptedUrl = encryptHelper.encryptAESData(url, key);
		editor.putString(clientID, encryptedUrl);
		editor.commit();
	}

	public String getAccountURL(Account account) {
		String key = DeviceRecognition.getInstance(myContext).getDeviceFingerprintKey();
		String clientID = String.format("%s-%s-%s", account.organizationName, account.registrationDate, "account_url");
		String url = prefs.getString(clientID, null);
		url = encryptHelper.decryptAESData(url, key);
		return url;
	}

	/**
	 * Rebuilds the whole list from getAccounts, sets the username on each account with the same
	 * name and date, and re-encrypts every entry. With no stored accounts the key is written as
	 * null.
	 */
	public void setAccountUsername(Account account, String username) {

		String modifiedRawActivations = null;
		ArrayList<Account> accounts = getAccounts();
		for (Account pushAccount : accounts) {
			if (pushAccount.organizationName.equals(account.organizationName) && pushAccount.registrationDate == account.registrationDate)
				pushAccount.username = username;
			String jsonActivation = accountToJson(pushAccount);
			String encryptAccount = encryptHelper.encryptAESData(jsonActivation);
			if (modifiedRawActivations != null)
				modifiedRawActivations = String.format("%s|%s", modifiedRawActivations, encryptAccount);
			else
				modifiedRawActivations = encryptAccount;
		}
		editor.putString("push_accounts", modifiedRawActivations);
		editor.commit();
	}

	/**
	 * Same rebuild as setAccountUsername, changing the voice-auth flag instead.
	 */
	public void setAccountVoiceEnable(Account account, Boolean enable) {

		String modifiedRawActivations = null;
		ArrayList<Account> accounts = getAccounts();
		for (Account pushAccount : accounts) {
			if (pushAccount.organizationName.equals(account.organizationName) && pushAccount.registrationDate == account.registrationDate)
				pushAccount.activeVoiceAuth = enable;
			String jsonActivation = accountToJson(pushAccount);
			String encryptAccount = encryptHelper.encryptAESData(jsonActivation);
			if (modifiedRawActivations != null)
				modifiedRawActivations = String.format("%s|%s", modifiedRawActivations, encryptAccount);
			else
				modifiedRawActivations = encryptAccount;
		}
		editor.putString("push_accounts", modifiedRawActivations);
		editor.commit();

	}

	/**
	 * Same rebuild, changing the face-auth flag.
	 */
	public void setAccountFaceEnable(Account account, Boolean enable) {

		String modifiedRawActivations = null;
		ArrayList<Account> accounts = getAccounts();
		for (Account pushAccount : accounts) {
			if (pushAccount.organizationName.equals(account.organizationName) && pushAccount.registrationDate == account.registrationDate)
				pushAccount.activeFaceAuth = enable;
			String jsonActivation = accountToJson(pushAccount);
			String encryptAccount = encryptHelper.encryptAESData(jsonActivation);
			if (modifiedRawActivations != null)
				modifiedRawActivations = String.format("%s|%s", modifiedRawActivations, encryptAccount);
			else
				modifiedRawActivations = encryptAccount;
		}
		editor.putString("push_accounts", modifiedRawActivations);
		editor.commit();

	}

	/**
	 * Returns the first account whose date matches. A date of 0 matches accounts stored without
	 * one, which jsonToAccount reads as 0.
	 */
	public Account getAccountByRegistrationDate(long registrationDate) {
		Account pushAccount = null;
		ArrayList<Account> accounts = getAccounts();
		for (Iterator<Account> iterator = accounts.iterator(); iterator.hasNext();) {
			pushAccount = iterator.next();
			if (pushAccount.registrationDate == registrationDate)
				return pushAccount;
		}
		return null;
	}
	
	/**
	 * Runs the same full getAccounts scan as getAccountByRegistrationDate.
	 */
	public Account getAccountByRegistrationDateOptimized(long registrationDate) {
		Account pushAccount = null;
		ArrayList<Account> accounts = getAccounts();
		for (Iterator<Account> iterator = accounts.iterator(); iterator.hasNext();) {
			pushAccount = iterator.next();
			if (pushAccount.registrationDate == registrationDate)
				return pushAccount;
		}
		return null;
	}

	/**
	 * Deletes the account's push transaction info, list entry, token entry and four key files. The
	 * list keeps each account whose "name-date" client ID differs, so duplicates of the removed
	 * one go too.
	 */
	public void removeAccount(Account removeAccount) {

		if (removeAccount == null)
			return;

		// remove select transaction info by this account;
		PushAuthController.getInstance(myContext).removetransactionInfoByAccount(removeAccount);

		String newRawActivations = null;
		ArrayList<Account> accounts = getAccounts();

		for (Account account : accounts) {
			String removeClientID = String.format("%s-%s", removeAccount.organizationName, removeAccount.registrationDate);
			String currentClientID = String.format("%s-%s", account.organizationName, account.registrationDate);

			if (!removeClientID.equals(currentClientID)) {
				String jsonAccount = accountToJson(account);
				String encryptAccount = encryptHelper.encryptAESData(jsonAccount);
				if (newRawActivations != null)
					newRawActivations = String.format("%s|%s", newRawActivations, encryptAccount);
				else
					newRawActivations = encryptAccount;
			}
		}

		// remove token id
		String clientTokenID = String.format("%s-%s-%s", removeAccount.organizationName, removeAccount.registrationDate, "token_account");
		editor.putString(clientTokenID, null);
		editor.remove(clientTokenID);

		editor.putString("push_accounts", newRawActivations);
		editor.commit();

		// When no accounts remain, the ABI, fingerprint-validation and current-token entries are
		// cleared as well.
		if (newRawActivations == null) {
			editor.putString("cpu_abi", null);
			editor.putString("fingerprint_valid", null);
			editor.putString(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, null);
			editor.commit();
		}

		String clientID = String.format("%s-%s", removeAccount.organizationName, removeAccount.registrationDate);
		encryptHelper.removeKey(clientID, "DevicePrivateKeyFileName");
		encryptHelper.removeKey(clientID, "DevicePublicKeyFileName");
		encryptHelper.removeKey(clientID, "DIDPublicKeyFileName");
		encryptHelper.removeKey(clientID, "DIDSignPublicKeyFileName");

	}

}
