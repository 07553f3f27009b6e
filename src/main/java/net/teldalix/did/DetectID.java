/*
 * Builds one process-wide SDK object on first use and hands that same object out afterwards. Its
 * constructor creates every feature API from one Context and exposes each as a public field,
 * alongside the behaviour inherited from CommonAPI.
 */
package net.teldalix.did;

import android.content.Context;

import net.teldalix.did.common.CommonAPI;
import net.teldalix.did.face_auth.FaceAuthenticationAPI;
import net.teldalix.did.inbox.TransactionInboxAPI;
import net.teldalix.did.otp_auth.OTPAuthenticationAPI;
import net.teldalix.did.otp_auth.ocra.OCRAAuthenticationAPI;
import net.teldalix.did.push_auth.PushAuthenticationAPI;
import net.teldalix.did.qr_auth.QRCodeAuthenticationAPI;
import net.teldalix.did.voice_auth.VoiceAuthenticationAPI;

/**
 * API entry point. This class provides several APIs
 *
 */
public class DetectID extends CommonAPI {

	/**
	 * Volatile so that a thread passing the unsynchronized null check in createInstance sees a
	 * fully constructed object, which the double-checked locking relies on.
	 */
	private static volatile DetectID INSTANCE;
	public OTPAuthenticationAPI OTP_API;
	public PushAuthenticationAPI PUSH_API;
	public QRCodeAuthenticationAPI QR_API;
	public VoiceAuthenticationAPI VOICE_API;
	public FaceAuthenticationAPI FACE_API;
	public OCRAAuthenticationAPI OCRA_API;
	public TransactionInboxAPI INBOX_API;

	/**
	 * Only the first call's context builds the instance; later calls return that same object
	 * whatever context they pass.
	 */
	public static DetectID sdk(Context context) {
		createInstance(context);
		return INSTANCE;
	}

	private static void createInstance(Context context) {
		// Double check locking pattern & lazy initialization
		if (INSTANCE == null) {
			synchronized (DetectID.class) {// Check for the second time.if there is no instance available,create new one
				if (INSTANCE == null) {
					INSTANCE = new DetectID(context);
				}
			}
		}
	}

	private DetectID(Context context) {
		super(context);
		OTP_API = new OTPAuthenticationAPI(context);
		PUSH_API = new PushAuthenticationAPI(context);
		QR_API = new QRCodeAuthenticationAPI(context);
		VOICE_API = new VoiceAuthenticationAPI(context);
		FACE_API = new FaceAuthenticationAPI(context);
		OCRA_API = new OCRAAuthenticationAPI(context);
		INBOX_API = new TransactionInboxAPI(context);

	}
}
