package com.welvavex.mobile.config;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.security.Encryptor;
import com.welvavex.org.bouncycastle.crypto.CryptoException;
import com.welvavex.org.bouncycastle.util.encoders.Base64;

/**
 * SecureConfigurationSetting is a configuration setting that stores the setting value 
 * encrypted when set to persistant storage.
 */
public class SecureConfigurationSetting extends ConfigurationSetting 
{	
	/**
	 * Instantiates a new configuration setting.
	 * 
	 * @param n
	 *            the name of the setting
	 * @param v
	 *            the default value string of the setting
	 */
	public SecureConfigurationSetting(String n, String v) 
	{
		super(n, v);
	}

	/**
	 * Instantiates a new configuration setting.
	 * 
	 * @param n
	 *            the name of the setting
	 * @param v
	 *            the default value string of the setting
	 * @param persist
	 *            indicates that this value should be stored in persistant
	 *            memory when changed
	 */
	public SecureConfigurationSetting(String n, String v, boolean persist) 
	{
		super(n, v, persist);
	}
	
	/**
	 * Decrypts the string
	 * @param s The encoded string
	 * @return The decoded string
	 */
	private String decrypt(String s)
	{
		String decrypt = null;
		// A null or empty stored value is returned as is, without Base64 decoding or decryption.
		if(s == null || s.length() == 0)
		{
			decrypt = s;
		}
		else
		{
			Encryptor encryptor = new Encryptor();
			try 
			{
				// The stored form is Base64 of the ciphertext. If decryption fails, the error is
				// logged and null is returned.
				byte[] data = Base64.decode(s);
				decrypt = encryptor.decryptString(data);
			}
			catch (CryptoException e) 
			{
				Debug.debugWrite("SecureConfigurationSetting  encrypt() E= "+e.getMessage());
			}
		}
			
		return decrypt;
	}
	
	/**
	 * Encrypts the string
	 * @param s The decoded string
	 * @return The encoded string
	 */
	private String encrypt(String s)
	{
		String encrypt = null;
		byte[] data = null;
		
		Encryptor encryptor = new Encryptor();
		try 
		{
			data = encryptor.encryptString(s);
			// Base64 output is ASCII, so converting it with the default charset keeps the text
			// intact.
			encrypt = new String(Base64.encode(data));
		}
		catch (CryptoException e) 
		{
			// On failure, null is returned and set() then stores null.
			Debug.debugWrite("SecureConfigurationSetting  encrypt() E= "+e.getMessage());
		}
		return encrypt;
	}

	/**
	 * The default goes through decrypt too, so a non-empty default must already be Base64
	 * ciphertext.
	 */
	public String get()
	{
		return decrypt(getStringValue());
	}
	
	public void set(String newValue) 
	{
		// Empty strings are encrypted too, so an empty value is stored as non-empty ciphertext.
		setStringValue(encrypt(newValue));
	}
}
