package com.zallarix.pushservice.sdk.log;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the push service's AES key unreadable at rest in SharedPreferences: AES/CBC under a key
 * derived from this class's name, with a random IV, stored as Base64 of IV and ciphertext. Null
 * passes through both ways; a value that can't be decrypted gives null, so the key is fetched again.
 */
public class KeyCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec key() throws Exception {
        // The key is the first 16 bytes of SHA-256 over the class name (AES-128). Renaming or
        // moving the class changes the key, so stored values then decrypt to null.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KeyCipher.class.getName().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A fresh IV for every call, so the same text encrypts differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout is IV (16 bytes) followed by the ciphertext. For example, 10 bytes of text
            // pad to 16, giving 32 bytes, which is 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            PushLog.error("KeyCipher, encrypt fail: " + e);
            return null;
        }
    }

    public static String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are the IV. Shorter or altered input throws and gives null.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PushLog.error("KeyCipher, decrypt fail: " + e);
            return null;
        }
    }
}
