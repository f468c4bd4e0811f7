package com.welvavex.mobile.security;

import com.welvavex.org.bouncycastle.crypto.CryptoException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the requests sent to the server and the secret settings with the application's key:
 * AES in CBC mode with PKCS#5 padding. The output is a random 16-byte IV followed by the cipher
 * text, so equal texts encrypt differently. The server decrypts with this class.
 */
public class Encryptor {

	/**
	 * The application's AES-128 key, shared with the server.
	 */
	private static final byte[] KEY = { (byte) 0x74, (byte) 0xc3, (byte) 0x6a, (byte) 0x52,
			(byte) 0x02, (byte) 0xa3, (byte) 0xea, (byte) 0xf1, (byte) 0x5b, (byte) 0x4b,
			(byte) 0x78, (byte) 0xab, (byte) 0x30, (byte) 0x5b, (byte) 0xee, (byte) 0xd4 };

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	private static final SecureRandom random = new SecureRandom();

	/**
	 * @param text
	 *            the text to encrypt
	 * @return the IV followed by the cipher text of the text's UTF-8 bytes
	 * @throws CryptoException
	 *             if the platform cannot encrypt
	 */
	public byte[] encryptString(String text) throws CryptoException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] result = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, result, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return result;
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.toString());
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e.toString());
		}
	}

	/**
	 * @param data
	 *            the output of {@link #encryptString(String)}
	 * @return the decrypted text
	 * @throws CryptoException
	 *             if the data is not valid cipher text for the key
	 */
	public String decryptString(byte[] data) throws CryptoException {
		if (data == null || data.length < IV_LENGTH) {
			throw new CryptoException("cipher text too short");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
					new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e.toString());
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e.toString());
		}
	}
}
