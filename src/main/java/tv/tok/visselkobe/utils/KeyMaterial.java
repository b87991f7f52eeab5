/*
 * Assembles a key from the bytes of three decoded text parts joined in order. The parts come from
 * a byte table in the class, the first 17 bytes of the asset named "part", and an integer array
 * resource. One shared instance, reached through a lazily loaded holder class, computes the key on
 * the first getKey call and caches it. The Context therefore matters only on that first call.
 * PayloadDecryptor Base64-decodes the returned bytes to get its AES key.
 */
package tv.tok.visselkobe.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

import tv.tok.visselkobe.ArrayResources;

class KeyMaterial {

    private static final byte[] xorKey  =
            new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private byte[] cachedKey = null;

    private byte[] buildKey(Context context) {
        // Joining as strings means a null part from readAssetPart is appended as the text "null".
        return (decodeXorKey() + readAssetPart(context) + readResourceInts(context)).getBytes();
    }

    public static KeyMaterial getInstance() {
        return InstanceHolder.get();
    }

    private String decodeXorKey() {
        byte[] accum = new byte[xorKey.length];
        int lastIndex = accum.length - 1;
        // Works from the last index down: the last byte is XORed with table byte 0, and each
        // earlier byte with the decoded byte after it. For a three-entry table t, out[2] = t2^t0,
        // out[1] = t1^out[2] and out[0] = t0^out[1].
        for (int i = lastIndex; i >= 0; i -= 1) {
            if (i == lastIndex) {
                accum[i] = (byte) (xorKey[i] ^ xorKey[0]);
            } else {
                accum[i] = (byte) (xorKey[i] ^ accum[i + 1]);
            }
        }
        return new String(accum);
    }

    private String readAssetPart(Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream part = assetManager.open("part");
            byte[] data = new byte[17];
            // One read call may return fewer than 17 bytes; the remaining positions keep their
            // zero value.
            if (part.read(data) == -1){
                return null;
            }
            for (int i = 0; i < data.length; i += 1) {
                //noinspection NumericOverflow
                data[i] ^= Byte.MAX_VALUE;
            }
            return new String(data);
        } catch (Exception ex) {
            return null;
        }
    }

    private String readResourceInts(Context context) {
        int[] rawBytes = context.getResources().getIntArray(ArrayResources.keyPart);
        byte[] accum = new byte[rawBytes.length];
        for (int i = 0; i < rawBytes.length; i += 1) {
            // Reverses the order and keeps only the low 8 bits of each int, so [1, 2, 300] becomes
            // the bytes 44, 2, 1.
            accum[rawBytes.length - i - 1] = (byte) rawBytes[i];
        }
        return new String(accum);
    }

    public byte[] getKey(Context context) {
        // Later calls ignore context and return the same cached array, so a caller that modifies
        // it changes the key for every user.
        if (this.cachedKey == null) {
            this.cachedKey = this.buildKey(context);
        }
        return cachedKey;
    }

    private KeyMaterial() {}
    private static class InstanceHolder {
        private static final KeyMaterial INSTANCE = new KeyMaterial();
        static KeyMaterial get() {
            return InstanceHolder.INSTANCE;
        }
    }

}
