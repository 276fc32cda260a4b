/*
 * Encrypts and decrypts byte arrays in place with AES in CTR mode, keyed by a SHA-256 hash of any
 * key bytes; CTR needs no padding, so the output exactly overwrites the input array.
 */
package obdeRio;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in counter mode over a whole buffer, in place and length-preserving, so a file cut
 * anywhere still decrypts.
 */
public class rasCrypt {

	// any key bytes -> a 256-bit AES key
	public byte[] expandKey(byte[] key) {
		try {
			// SHA-256 always yields 32 bytes, so a key of any length maps to an AES-256 key.
			return MessageDigest.getInstance("SHA-256").digest(key);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private void run(byte[] buf, byte[] key, int mode) {
		try {
			Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
			// The IV is the same on every call, so a buffer encrypted by one call decrypts in a
			// later one with only the key.
			c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			c.doFinal(buf, 0, buf.length, buf);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void AES_encrypt(byte[] buf, byte[] expandedKey) {
		run(buf, expandedKey, Cipher.ENCRYPT_MODE);
	}

	public void AES_decrypt(byte[] buf, byte[] expandedKey) {
		run(buf, expandedKey, Cipher.DECRYPT_MODE);
	}
}
