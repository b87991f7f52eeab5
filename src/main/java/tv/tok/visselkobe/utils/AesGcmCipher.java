/*
 * Encrypts and decrypts strings with AES in GCM mode. The data layout is a random 16-byte IV
 * followed by the cipher text, all Base64-encoded. encrypt builds that layout and decryptFromStore
 * splits it again. decryptFromStore first gets its key by passing a string resource through
 * PayloadDecryptor. Both paths end in decrypt, which turns any cipher failure into null.
 */
package tv.tok.visselkobe.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tv.tok.visselkobe.ThemeIds;

public class AesGcmCipher {

    public static String decryptFromStore(Context context, String value) {
        if (value == null) {
            return null;
        }
        // The key string's bytes must be 16, 24 or 32 long for AES; any other length makes decrypt
        // return null.
        String key = PayloadDecryptor.decrypt(context, context.getString(ThemeIds.storeKey));
        byte[] rawValue = Base64.decode(value, Base64.NO_WRAP);
        byte[] frag1 = new byte[16];
        // A decoded value shorter than 16 bytes gives a negative size here and throws, because
        // this method catches nothing.
        byte[] frag2 = new byte[rawValue.length - frag1.length];
        System.arraycopy(rawValue, 0, frag1, 0, frag1.length);
        System.arraycopy(rawValue, frag1.length, frag2, 0, frag2.length);
        // frag2 holds the cipher text plus the GCM tag and frag1 the IV, matching the order
        // encrypt writes them.
        return AesGcmCipher.decrypt(frag2, frag1, key.getBytes());
    }

    public static String decrypt(byte[] data, byte[] iv, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] original = cipher.doFinal(data);
            return new String(original);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String s, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            byte[] svrand = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(svrand);
            IvParameterSpec ivSpec = new IvParameterSpec(svrand);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // GCM appends a 16-byte tag, so a 10-byte plaintext gives 26 bytes here. Adding the IV
            // makes 42 bytes, which encode to 56 Base64 characters.
            byte[] encryptedbytes = cipher.doFinal(s.getBytes(StandardCharsets.UTF_8));
            byte[] outdata = new byte[svrand.length + encryptedbytes.length];
            System.arraycopy(svrand, 0, outdata, 0, svrand.length);
            System.arraycopy(encryptedbytes, 0, outdata, svrand.length, encryptedbytes.length);
            return Base64.encodeToString(outdata, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

}
