/*
 * Builds HTTP(S) connections that can pin servers to CA certificates held in an in-memory
 * KeyStore. One process-wide instance creates the empty store at construction, with a password
 * from EncryptHelper.getFingerprint. loadCA adds certificates from raw resources or streams, and
 * unLoadCA and cleanKeyStore remove them; each ends by rebuilding sslContext around a new
 * PinningTrustManager, whose root map is read from the store at that moment. getHttpsURLConnection
 * applies that context to https URLs only when the store has at least one entry and the pinning
 * preference is on; otherwise the platform's default TLS setup is left in place.
 */
package net.teldalix.did.application.pinning;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import net.teldalix.did.application.ConfApp;
import net.teldalix.did.application.EncryptHelper;

public class HttpsConnectionManager {
	private final String tag = "ConnectionManager";
	private static HttpsConnectionManager INSTANCE = null;
	private Context context;
	private KeyStore keyStore = null;
	private SSLContext sslContext = null;
	private EncryptHelper encryptHelper;
	private String TRUSTSTORE_PASSWORD;
	private String keyStoreType = KeyStore.getDefaultType();
	private boolean certificatePinningEnabled;
	private SharedPreferences preferences;

	private HttpsConnectionManager(Context context) {
		this.context = context;
		encryptHelper = new EncryptHelper(context);
		preferences = context
				.getSharedPreferences(ConfApp.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		loadKeyStore();
	}

	public static synchronized HttpsConnectionManager getInstance(
			Context context) {
		// The Context from the first call is kept for resource lookups and preferences; contexts
		// passed by later callers are ignored.
		if (INSTANCE == null) {
			INSTANCE = new HttpsConnectionManager(context);
		}

		return INSTANCE;
	}

	private void loadKeyStore() {
		try {

			TRUSTSTORE_PASSWORD = encryptHelper.getFingerprint();

			if (keyStore == null) {
				keyStore = KeyStore.getInstance(keyStoreType);
				// Loading from a null stream initialises an empty store instead of reading one, so
				// entries exist only as long as this instance.
				keyStore.load(null, TRUSTSTORE_PASSWORD.toCharArray());
			}
		} catch (Exception e) {
			// Failures are only logged, so keyStore may stay null; cleanKeyStore, unLoadCA and
			// hasCALoaded then act as if the store were empty.
			Log.e(tag, "There is an error try to load a keystore"
					+ e.getMessage(), e);
		}
	}

	/***
	 * Load the certificates from CA raw
	 * 
	 * @param certificate
	 */
	public void loadCA(int[] certificate) {
		if (certificate != null) {

			// Each resource id is read on its own, so a missing or unparsable resource is logged
			// and skipped while the rest still load, and each successful one rebuilds the SSL
			// context.
			for (int i = 0; i < certificate.length; i++) {
				try {
					// Load CAs from a raw resource stream
					InputStream fis = context.getResources().openRawResource(
							certificate[i]);
					loadCA(fis);
				} catch (Exception e) {
					Log.w(tag,
							"There is a Certificate Authority reading error:"
									+ e.getMessage());
				}
			}

		}

	}

	public void cleanKeyStore() {
		KeyStore ks = keyStore;
		try {
			if (ks != null) {
				// Every alias is deleted, then the context is rebuilt; with no entries left,
				// hasCALoaded is false and new connections use the default setup.
				Enumeration<String> aliases = keyStore.aliases();
				while (aliases.hasMoreElements()) {
					String alias = aliases.nextElement();
					keyStore.deleteEntry(alias);
				}

				loadTrustManager();
			}
		} catch (Exception e) {
			Log.e(tag, "There is a error trying to delete certificates entry:"
					+ e.getMessage(), e);
		}

	}

	public void unLoadCA(String source) {
		KeyStore ks = keyStore;
		try {
			if (ks != null) {
				Enumeration<String> aliases = keyStore.aliases();
				while (aliases.hasMoreElements()) {
					String alias = aliases.nextElement();

					// Deletes each entry whose alias contains source as a substring; aliases
					// written by loadCA are getHashMD5 results of the subject name, so source is
					// matched against those strings.
					if (alias.indexOf(source) > -1) {
						keyStore.deleteEntry(alias);
					}
				}
				// The context is rebuilt even when no alias matched.
				loadTrustManager();
			}
		} catch (Exception e) {
			Log.e(tag,
					"There is a Certificate Authority loading error (instead the default https connection was activated  ):"
							+ e.getMessage(), e);
		}

	}

	private void loadTrustManager() throws NoSuchAlgorithmException,
			KeyManagementException {
		// A fresh trust manager each time, so its roots match the store as of this call;
		// connections opened earlier keep the factory they were given.
		TrustManager[] trustManagers = new TrustManager[] { new PinningTrustManager(
				keyStore) };

		sslContext = SSLContext.getInstance("TLS");

		// Null key managers and random source make SSLContext use the installed providers'
		// defaults.
		sslContext.init(null, trustManagers, null);
	}

	/***
	 * Load the certificates from CA stream
	 * 
	 * @param caInput
	 */
	public void loadCA(InputStream caInput) {

		try {
			// Create a CertificateFactory to parse the certificate.
			// (must be X.509)
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			Certificate ca;
			try {
				 // A stream may hold one or several certificates, such as a PEM bundle, and each
				 // becomes its own entry.
				 Collection<? extends Certificate> c =
				        cf.generateCertificates(caInput);
				
				for (Iterator<? extends Certificate> i = c
						.iterator(); i.hasNext();) {
					ca = i.next();

					Log.d(tag, ca.toString());

					Log.i(tag, "ca=" + ((X509Certificate) ca).getSubjectDN());

					// The alias is derived from the subject DN, so two certificates with the same
					// subject share one entry, the later replacing the earlier, and loading one CA
					// twice leaves a single entry.
					String alias = encryptHelper
							.getHashMD5(((X509Certificate) ca).getSubjectDN()
									.toString());
					
					keyStore.setCertificateEntry(alias, ca);

				}
			} finally {
				// The stream is closed even when parsing fails; the outer catch then logs, entries
				// added before the failure stay, and the context is not rebuilt.
				caInput.close();
			}

			loadTrustManager();

		} catch (Exception e) {
			Log.e(tag,
					"There is a Certificate Authority loading error (instead the default https connection was activated  ):"
							+ e.getMessage(), e);
		}
	}

	/**
	 * True when the store has any alias; a null store or a read error counts as empty.
	 */
	private boolean hasCALoaded() {
		boolean result = false;
		KeyStore ks = keyStore;

		try {
			if (ks != null) {
				Enumeration<String> aliases = keyStore.aliases();
				result = aliases.hasMoreElements();
			}
		} catch (KeyStoreException e) {
			Log.e(tag,
					"There is a error trying to read certificates entry:"
							+ e.getMessage(), e);
		}
		return result;
	}

	public HttpURLConnection getHttpsURLConnection(String url) {

		HttpURLConnection con = null;
		try {
			URL _url = new URL(url);

			if (_url.getProtocol().equals("https")) {

				con = (HttpsURLConnection) _url.openConnection();
				// The preference is re-read on each call, so switching it affects the next
				// connection without a rebuild; both it and a loaded CA are needed to install the
				// pinned factory.
				certificatePinningEnabled = preferences.getBoolean(
						ConfApp.SECURE_CERTIFICATE_PINNING_ENABLE, false);
				// configure the SSLContext with a TrustManager

				if (hasCALoaded() && certificatePinningEnabled) {
					((HttpsURLConnection) con).setSSLSocketFactory(sslContext
							.getSocketFactory());
				}

			} else {
				// Other schemes get a plain connection with no pinning; a scheme whose connection
				// isn't an HttpURLConnection fails the cast, and the catch returns null.
				con = (HttpURLConnection) _url.openConnection();
			}

		} catch (Exception ex) {
			Log.e(tag, "URL connection error:" + ex.getMessage(), ex);
		}

		// Null when the URL is malformed or opening fails; the connection is not yet connected, so
		// callers still configure it and connect.
		return con;
	}
}
