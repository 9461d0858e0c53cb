/*
 * Encrypts text to raw bytes and decrypts hex text back to raw bytes with one fixed key and IV;
 * bytesToHex turns encrypt's output into the hex form that decrypt accepts.
 */
package com.lorleVia;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol cipher shared by the app and its backend: AES/CBC/PKCS5Padding with the project's
 * key and IV. Ciphertext travels as lowercase hex text.
 */
public class kodol {
	private static final byte[] KEY = "lorleViaKodolKey".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "lorleViaKodol-IV".getBytes(StandardCharsets.UTF_8);

	public byte[] encrypt(String text) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Takes hex text; surrounding whitespace, such as the "\n" that JSONParser leaves, is ignored.
	 */
	public byte[] decrypt(String hex) throws Exception {
		String trimmed = hex.trim();
		// Integer division drops an odd trailing digit, and a non-hex pair makes parseInt throw;
		// "0aff" gives 0x0a and 0xff, the second stored as -1.
		byte[] data = new byte[trimmed.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(trimmed.substring(2 * i, 2 * i + 2), 16);
		}
		return cipher(Cipher.DECRYPT_MODE).doFinal(data);
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0xff turns a byte of -1 into 255, and %02x pads to two digits, so 10
			// becomes "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static Cipher cipher(int mode) throws Exception {
		// A new Cipher is made for each call, because a Cipher carries state from init through
		// doFinal.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
