package com.meltevio.core.infra.common.email;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;

/**
 * The private key and certificate of a PKCS#12 file, with which mail is to be signed.
 */
public class EncryptionUtil {

	private final PrivateKey privateKey;

	private final Certificate certificate;

	private EncryptionUtil(PrivateKey privateKey, Certificate certificate) {
		this.privateKey = privateKey;
		this.certificate = certificate;
	}

	/**
	 * Loads the key under alias (the file's first key when alias is null).
	 *
	 * @throws IOException when the file cannot be read or the password is wrong
	 * @throws GeneralSecurityException when the file holds no such key
	 */
	public static EncryptionUtil getInstance(String pfxPath, String password, String alias) throws IOException, GeneralSecurityException {
		char[] secret = password == null ? null : password.toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(pfxPath)) {
			store.load(in, secret);
		}
		String keyAlias = alias;
		// With no alias given, the first key entry in the store's alias order is kept.
		// Certificate-only entries are passed over.
		for (String name : Collections.list(store.aliases())) {
			if (keyAlias == null && store.isKeyEntry(name)) {
				keyAlias = name;
			}
		}
		// A given alias that is missing, or that holds only a certificate, fails here too.
		if (keyAlias == null || !store.isKeyEntry(keyAlias)) {
			throw new KeyStoreException("No private key in " + pfxPath);
		}
		// The key is read with the same password as the store.
		return new EncryptionUtil((PrivateKey) store.getKey(keyAlias, secret), store.getCertificate(keyAlias));
	}
}
