/*
 * Every call uses the same key and IV, so equal texts always give equal output, and AES_Decode
 * reverses AES_Encode.
 */
package cryptoUtil;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-256/CBC/PKCS5 for the saved files: UTF-8 text in, Base64 cipher text out.
public class AES256Cipher
{
	/**
	 * AES-256 needs this key to be 32 bytes and CBC needs a 16-byte IV; other lengths change the
	 * AES variant or make cipher throw.
	 */
	private static final byte[] KEY = "hapill-carom-welveria-settings-1".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "welveria-iv-0001".getBytes(StandardCharsets.UTF_8);
	private static AES256Cipher instance;

	public static synchronized AES256Cipher getInstance()
	{
		if (instance == null)
		{
			instance = new AES256Cipher();
		}
		return instance;
	}

	/**
	 * A new Cipher is made for each call, since a Cipher keeps state and must not serve two
	 * threads at once.
	 */
	private static Cipher cipher(int mode) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException
	{
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return c;
	}

	public static String AES_Encode(String str) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		// Padding rounds up to 16-byte blocks: 5 UTF-8 bytes give 16 cipher bytes, which become 24
		// Base64 characters.
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String AES_Decode(String str) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		// Input that does not decode to a multiple of 16 bytes throws IllegalBlockSizeException;
		// damaged data usually throws BadPaddingException.
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.DEFAULT));
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}
