/*
 * Encrypts and decrypts text with Triple-DES in ECB mode and PKCS5 padding. The key comes from the
 * MD5 digest of a key text, and cipher text is Base64 without line breaks.
 */
package app.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES (ECB, PKCS5 padding) keyed from a text: the MD5 digest of the text, with its first
 * eight bytes repeated, gives the 24-byte key. Cipher text travels as Base64 without line breaks.
 */
public class TripleDesCipher {

    private final SecretKeySpec key;

    public TripleDesCipher(String keyText) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(keyText.getBytes("UTF-8"));
        // copyOf extends the 16-byte digest to 24 bytes, with zeros in the last 8.
        byte[] keyBytes = Arrays.copyOf(digest, 24);
        // Copying digest bytes 0 to 7 into positions 16 to 23 makes the third DES key equal the
        // first.
        System.arraycopy(digest, 0, keyBytes, 16, 8);
        key = new SecretKeySpec(keyBytes, "DESede");
    }

    public String encrypt(String text) throws Exception {
        // A new Cipher is made on each call, so calls share nothing but the immutable key.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // A wrong key or damaged text usually fails the padding check and throws, rather than
        // returning altered text.
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
    }
}
