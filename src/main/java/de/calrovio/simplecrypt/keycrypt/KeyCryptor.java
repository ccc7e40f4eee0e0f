package de.calrovio.simplecrypt.keycrypt;

import de.calrovio.simplecrypt.tools.ByteArrayTool;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypts a key with a passphrase: AES in CTR mode, the AES key is the SHA-256 of the passphrase,
 * and a random IV stands in front of the crypted bytes. A wrong passphrase gives other bytes back
 * and never throws.
 */
public class KeyCryptor {
	private static final int IV_LENGTH = 16;

	public static byte[] cryptByPassphrase(byte[] _key, String _passphrase) {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		return ByteArrayTool.mergeByteArray(iv, crypt(_key, _passphrase, iv));
	}

	/**
	 * Bytes shorter than the IV are not crypted by this class and are given back as they are.
	 */
	public static byte[] deCryptByPassphrase(byte[] _crypted, String _passphrase) {
		if (_crypted.length < IV_LENGTH) {
			return _crypted;
		}
		byte[] iv = Arrays.copyOf(_crypted, IV_LENGTH);
		return crypt(Arrays.copyOfRange(_crypted, IV_LENGTH, _crypted.length), _passphrase, iv);
	}

	private static byte[] crypt(byte[] _data, String _passphrase, byte[] _iv) {
		try {
			byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(_passphrase.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			// CTR mode is symmetric: the same operation crypts and decrypts
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(_iv));
			return cipher.doFinal(_data);
		} catch (GeneralSecurityException e) {
			// AES, CTR and SHA-256 are part of every JDK
			throw new IllegalStateException(e);
		}
	}
}
