package com.meltevio.dps.backoffice.svc.impl;

import com.meltevio.core.infra.svc.api.config.GlobalProperties;
import com.meltevio.dps.backoffice.svc.api.SubmissionFormatManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Service;

/**
 * A submission format's password is stored as Base64 of a 16-byte IV followed by the password's
 * UTF-8 bytes encrypted with AES-256 in CBC mode with PKCS#5 padding; the key is the SHA-256 digest
 * of the setting password.encryption.key.
 */
@Service("SubmissionFormatManager/local")
public class SubmissionFormatManagerImpl implements SubmissionFormatManager {

	static final String KEY_SETTING = "password.encryption.key";

	public String decryptPassword(String encryptedPassword) {
		if (encryptedPassword == null) {
			return null;
		}
		String key = GlobalProperties.getInstance().getProperty(KEY_SETTING);
		if (key == null) {
			throw new IllegalStateException("The setting " + KEY_SETTING + " is not set");
		}
		try {
			// trim allows whitespace around the value. Malformed Base64 throws
			// IllegalArgumentException, which is caught below.
			byte[] stored = Base64.getDecoder().decode(encryptedPassword.trim());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// SHA-256 turns a key setting of any length into the 32 bytes AES-256 needs. A stored
			// value shorter than 16 bytes fails while the IV is read.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
					new IvParameterSpec(stored, 0, 16));
			// For example, 48 stored bytes give a 16-byte IV and 32 bytes of ciphertext, which is
			// two AES blocks.
			return new String(cipher.doFinal(Arrays.copyOfRange(stored, 16, stored.length)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException("Unable to decrypt a submission format password; was it encrypted with the key " + KEY_SETTING + "?", e);
		}
	}
}
