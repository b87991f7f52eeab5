package tv.tok.visselkobe.utils;

import android.content.Context;
import android.util.Base64;

public class PayloadDecryptor {

    /**
     * The last byte of the decoded blob gives the IV length; the IV comes first,
     * the cipher text follows up to that trailing byte.
     */
    public static String decrypt(Context context, String blob) {
        // The key arrives Base64-encoded from KeyMaterial, which caches it after the first call.
        byte[] key = Base64.decode(KeyMaterial.getInstance().getKey(context), Base64.NO_WRAP);
        byte[] data = Base64.decode(blob, Base64.NO_WRAP);
        // Example: a 12-byte IV and 20 bytes of cipher text give a 33-byte blob whose last byte is
        // 12; frag2 then takes bytes 12 to 31.
        int fragSize = data[data.length - 1];
        byte[] frag1 = new byte[fragSize];
        byte[] frag2 = new byte[data.length - fragSize - 1];
        System.arraycopy(data, 0, frag1, 0, fragSize);
        System.arraycopy(data, fragSize, frag2, 0, frag2.length);
        return AesGcmCipher.decrypt(frag2, frag1, key);
    }

}
