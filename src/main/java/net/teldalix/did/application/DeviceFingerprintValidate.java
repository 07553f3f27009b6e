/*
 * Works out which device-derived AES key decrypts the stored accounts and records the answer in
 * the shared preferences. validateAccounts first tries the DeviceRecognition key on each entry. If
 * no entry decrypts into an account with an organization name, it retries each entry under a
 * DeviceRecognitionByCpuAbi key for every ABI the device supports. The first success writes
 * FINGERPRINTVALID, plus CPU_ABI on the second path.
 */
package net.teldalix.did.application;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.teldalix.did.common.account.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFingerprintValidate {

	Context context;
	String[] listAbi = new String[0];

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public DeviceFingerprintValidate(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(ConfApp.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * With no stored accounts the normal key is recorded. If neither pass finds a valid account,
	 * nothing is written and any earlier value stays.
	 */
	public void validateAccounts() {

		String rawActivations = prefs.getString(ConfApp.ACCOUNTS_SP, null);
		if (rawActivations != null) {
			// Entries are '|'-separated, so "A|B" gives two ciphertexts tried in order; one valid
			// entry is enough to decide.
			String[] encryptActivations = rawActivations.split("\\|");
			for (String encryptActivation : encryptActivations) //Cuentas vigentes
			{
				String jsonActivation = decryptAESData(encryptActivation);
				if (jsonActivation != null) {
					Account pushAccount = jsonToAccount(jsonActivation);
					if (pushAccount != null && pushAccount.organizationName != null) {
						editor.putInt(ConfApp.FINGERPRINTVALID, ConfApp.FINGERPRINTNORMAL);
						editor.commit();
						return;
					}
				}
			}
			// listAbi is filled only here, so it stays empty until the normal key has failed for
			// every entry.
			setAbis();
			for (String encryptActivation : encryptActivations) //Cuentas vigentes
			{
				// ABIs come from Build.SUPPORTED_ABIS, so within each entry the first ABI in that
				// order whose key works is the one saved.
				for (String abi : listAbi) {
					String jsonActivation = decryptAESDataBanitsmo(encryptActivation, abi);
					if (jsonActivation != null) {
						Account pushAccount = jsonToAccount(jsonActivation);
						if (pushAccount != null && pushAccount.organizationName != null) {
							editor.putInt(ConfApp.FINGERPRINTVALID, ConfApp.FINGERPRINBYCPUABI);
							editor.commit();
							editor.putString(ConfApp.CPU_ABI, abi);
							editor.commit();
							return;
						}
					}
				}
			}
		} else {
			editor.putInt(ConfApp.FINGERPRINTVALID, ConfApp.FINGERPRINTNORMAL);
			editor.commit();
		}
	}

	/**
	 * Returns null instead of throwing when the key or ciphertext is malformed or decryption
	 * fails; validateAccounts treats that as "not this key".
	 */
	public String decryptAESData(String toDecrypt) {
		DeviceRecognition device = DeviceRecognition.getInstance(context);
		String key = device.getDeviceFingerprintKey();
		String decrypMensaje = null;
		try {
			SecretKeySpec keySpec = new SecretKeySpec(toBytes(key), "AES");
			Cipher CIPHER = Cipher.getInstance("AES");
			CIPHER.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] buffer = CIPHER.doFinal(toBytes(toDecrypt));
			decrypMensaje = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypMensaje;
	}

	/**
	 * Same decryption as decryptAESData, with the key taken from a DeviceRecognitionByCpuAbi built
	 * for the given ABI.
	 */
	public String decryptAESDataBanitsmo(String toDecrypt, String cpu) {
		DeviceRecognitionByCpuAbi device = new DeviceRecognitionByCpuAbi(context, cpu);
		String key = device.getDeviceFingerprintKey();
		String decrypMensaje = null;
		try {
			SecretKeySpec keySpec = new SecretKeySpec(toBytes(key), "AES");
			Cipher CIPHER = Cipher.getInstance("AES");
			CIPHER.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] buffer = CIPHER.doFinal(toBytes(toDecrypt));
			decrypMensaje = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypMensaje;
	}

	/**
	 * Decodes hex at two characters per byte: "0a1F" has length 4 and gives the 2 bytes 0x0A and
	 * 0x1F. parseInt throws on non-hex characters.
	 */
	private byte[] toBytes(String s) {
		byte[] bts = new byte[s.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bts;
	}

	/**
	 * A JSONException on a required field leaves a partly filled Account rather than null, which
	 * is why callers also check organizationName. Optional fields are read only when their tag
	 * text appears anywhere in the raw string.
	 */
	public Account jsonToAccount(String rawAccount) {
		Account account = null;
		if (rawAccount != null) {
			try {
				JSONObject jsAccount = new JSONObject(rawAccount);
				account = new Account();
				account.organizationName = jsAccount.getString(Account.ORGANIZATION_NAME_TAG);
				account.registrationDate = jsAccount.getLong(Account.REGISTRATION_DATE_TAG);
				account.registrationMethod = jsAccount.getInt(Account.REGISTRATION_METHOD_TAG);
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
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return account;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public String[] setAbis() {
		listAbi = Build.SUPPORTED_ABIS;
		return listAbi;
	}

}
