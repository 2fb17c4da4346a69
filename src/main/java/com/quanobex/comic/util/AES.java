/*
 * AES helpers in CBC mode with PKCS5 padding. Encrypt and decrypt build the cipher the same way,
 * and on any failure they print the stack trace and return null instead of throwing.
 */
package com.quanobex.comic.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * Encrypts with AES/CBC/PKCS5Padding; the IV is cut or zero-padded to 16 bytes.
	 */
	public static byte[] encrypt(byte[] buf, byte[] key, byte[] iv)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The key must be 16, 24 or 32 bytes long; any other length makes init throw, which
			// ends in a null result.
			SecretKeySpec spec = new SecretKeySpec(key, "AES");
			byte[] tempIv = new byte[16];
			System.arraycopy(iv, 0, tempIv, 0, iv.length > 16 ? 16 : iv.length);
			cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(tempIv));
			return cipher.doFinal(buf);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static byte[] decrypt(byte[] buf, byte[] key, byte[] iv)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec spec = new SecretKeySpec(key, "AES");
			byte[] tempIv = new byte[16];
			// The IV is shaped the same way as in encrypt, so passing the iv used for encryption
			// rebuilds the same 16-byte block.
			System.arraycopy(iv, 0, tempIv, 0, iv.length > 16 ? 16 : iv.length);
			cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(tempIv));
			return cipher.doFinal(buf);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	
}
