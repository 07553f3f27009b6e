/*
 * X509TrustManager that accepts a server chain only if it passes the platform X.509 checks built
 * from a given KeyStore and every certificate in the chain matches, by subject and public key, a
 * certificate in that store. The constructor builds both the factory trust managers and the
 * subject-to-certificate map from the store, so the map reflects the store as of construction.
 * Leaf certificates that pass are cached and skip checking on later handshakes until clearCache.
 * Client certificate checks are refused.
 */
package net.teldalix.did.application.pinning;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinningTrustManager implements X509TrustManager {
	private final String tag = "ConnectionManager";
	/**
	 * Server leaf certificates already accepted; a synchronized set so concurrent handshakes can
	 * read and add.
	 */
	private final Set<X509Certificate> cache = Collections
			.synchronizedSet(new HashSet<X509Certificate>());

	private final TrustManager[] pinnedTrustManagers;
	private final KeyStore pinnedKeyStore;
	/**
	 * Keyed by subject principal, so a later certificate with the same subject replaces an earlier
	 * one.
	 */
	private HashMap<Principal, X509Certificate> trustRoots;

	public PinningTrustManager(final KeyStore pinnedKeyStore) {
		pinnedTrustManagers = initializePinnedTrustManagers(pinnedKeyStore);
		this.pinnedKeyStore = pinnedKeyStore;
		loadTrustedRoots();
	}

	private TrustManager[] initializePinnedTrustManagers(KeyStore keyStore) {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance("X509");
			tmf.init(keyStore);
			return tmf.getTrustManagers();

		} catch (NoSuchAlgorithmException nsae) {
			// A missing X509 algorithm or an unloaded store surfaces as AssertionError, failing
			// construction instead of returning a checked exception.
			throw new AssertionError(nsae);
		} catch (KeyStoreException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Every factory-built manager must accept the chain; the first CertificateException aborts the
	 * handshake.
	 */
	private void checkChainTrust(X509Certificate[] chain, String authType)
			throws CertificateException {
		Log.i(tag, "Perform certificate chain validation ");
		// perform the chain checks using the X509 TrustManagers built
		// from the given key store
		for (final TrustManager trustManager : pinnedTrustManagers) {
			((X509TrustManager) trustManager).checkServerTrusted(chain,
					authType);
		}
	}

	private void checkPinTrust(X509Certificate[] chain)
			throws CertificateException {
		boolean trust = true;
		Log.i(tag, "Perform pinning validation ");
		// Leaf and intermediates must be stored roots too; for example a three-certificate chain
		// with only its top certificate stored fails.
		for (int i = 0; i < chain.length; i++) {
			
			if (!isTrustRoot(chain[i])) {
				trust = false;
			}
		}
		if (!trust) {
			throw new CertificateException("Certificate pinning failed");
		}
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] chain,
			final String authType) throws CertificateException {
		throw new CertificateException("Client certificates not supported!");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Only chain[0] is the cache key, so once a leaf is accepted the rest of its chain is not
		// re-checked.
		if (!cache.contains(chain[0])) {
			checkChainTrust(chain, authType);
			checkPinTrust(chain);
			// remember the validated server certificate
			cache.add(chain[0]);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	public void clearCache() {
		cache.clear();
	}

	public boolean isTrustRoot(X509Certificate cert) {
		X509Certificate rootCert = trustRoots.get(cert
				.getSubjectX500Principal());

		// anyone can create a fake root with a desired X.500 principal
		return (rootCert != null)
				&& (rootCert.getPublicKey().equals(cert.getPublicKey()));
	}

	private void loadTrustedRoots() {
		KeyStore ks = pinnedKeyStore;
		try {
			if (ks != null) {
				trustRoots = new HashMap<Principal, X509Certificate>();
				for (Enumeration<String> e = this.pinnedKeyStore.aliases(); e
						.hasMoreElements();) {
					final String alias = e.nextElement();
					// Aliases without a certificate entry give null and are skipped.
					final X509Certificate cert = (X509Certificate) this.pinnedKeyStore
							.getCertificate(alias);
					if (cert != null) {
						trustRoots.put(cert.getSubjectX500Principal(), cert);
					}
				}
			}
		} catch (KeyStoreException e) {
			// On a read error the map keeps the roots read so far.
			Log.e(tag,
					"There is a error trying to reload certificates stored:"
							+ e.getMessage(), e);
		}
	}

}
