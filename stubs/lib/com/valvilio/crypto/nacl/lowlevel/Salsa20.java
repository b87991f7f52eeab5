// Stand-in for the vendor NaCl library (com.valvilio.crypto.nacl.lowlevel), which can't be had:
// only the members the sign-in SDK calls. The sealed box is an anonymous box to a Curve25519 key:
// an ephemeral key pair, a key and nonce hashed (BLAKE2b) from the shared secret and both public
// keys, and XSalsa20 + Poly1305 from BouncyCastle. Output: ephemeral public key, tag, ciphertext.
package com.valvilio.crypto.nacl.lowlevel;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import org.bouncycastle.crypto.digests.Blake2bDigest;
import org.bouncycastle.crypto.engines.XSalsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public final class Salsa20 {
    private Salsa20() {}

    public static final class SealedBox {
        private SealedBox() {}

        /** Seals [message] for the 32-byte public key [publicKey]. */
        public static byte[] seal(byte[] publicKey, byte[] message, SecureRandom random) {
            byte[] esk = new byte[32];
            random.nextBytes(esk);
            byte[] epk = Curve25519.derivePublicKey(esk);
            byte[] box = box(Curve25519.shared(esk, publicKey), epk, publicKey, message, true);
            byte[] out = new byte[32 + box.length];
            System.arraycopy(epk, 0, out, 0, 32);
            System.arraycopy(box, 0, out, 32, box.length);
            return out;
        }

        /** Opens a sealed box with a 64-byte key pair (secret key followed by public key). */
        public static byte[] open(byte[] keyPair, byte[] sealed) {
            if (sealed.length < 48) throw new IllegalArgumentException("Sealed box too short");
            byte[] sk = Arrays.copyOfRange(keyPair, 0, 32);
            byte[] pk = Arrays.copyOfRange(keyPair, 32, 64);
            byte[] epk = Arrays.copyOfRange(sealed, 0, 32);
            return box(Curve25519.shared(sk, epk), epk, pk, Arrays.copyOfRange(sealed, 32, sealed.length), false);
        }

        private static byte[] box(byte[] shared, byte[] epk, byte[] pk, byte[] in, boolean seal) {
            byte[] key = hash(32, shared, epk, pk);
            byte[] nonce = hash(24, epk, pk);
            XSalsa20Engine cipher = new XSalsa20Engine();
            cipher.init(seal, new ParametersWithIV(new KeyParameter(key), nonce));
            byte[] macKey = new byte[32];
            cipher.processBytes(new byte[32], 0, 32, macKey, 0);
            Poly1305 mac = new Poly1305();
            mac.init(new KeyParameter(macKey));
            byte[] tag = new byte[16];
            if (seal) {
                byte[] out = new byte[16 + in.length];
                cipher.processBytes(in, 0, in.length, out, 16);
                mac.update(out, 16, in.length);
                mac.doFinal(out, 0);
                return out;
            }
            mac.update(in, 16, in.length - 16);
            mac.doFinal(tag, 0);
            if (!org.bouncycastle.util.Arrays.constantTimeAreEqual(tag, Arrays.copyOfRange(in, 0, 16))) {
                throw new IllegalStateException(new GeneralSecurityException("Sealed box authentication failed"));
            }
            byte[] out = new byte[in.length - 16];
            cipher.processBytes(in, 16, out.length, out, 0);
            return out;
        }

        private static byte[] hash(int size, byte[]... parts) {
            Blake2bDigest digest = new Blake2bDigest(size * 8);
            for (byte[] p : parts) digest.update(p, 0, p.length);
            byte[] out = new byte[size];
            digest.doFinal(out, 0);
            return out;
        }
    }
}
