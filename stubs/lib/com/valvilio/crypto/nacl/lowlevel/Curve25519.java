// Stand-in for the vendor NaCl library (com.valvilio.crypto.nacl.lowlevel), which can't be had:
// only the members the sign-in SDK calls, handing the work to BouncyCastle's X25519.
package com.valvilio.crypto.nacl.lowlevel;

import org.bouncycastle.math.ec.rfc7748.X25519;

public final class Curve25519 {
    private Curve25519() {}

    /** The 32-byte public key of a 32-byte private key. */
    public static byte[] derivePublicKey(byte[] secretKey) {
        byte[] pk = new byte[X25519.POINT_SIZE];
        X25519.scalarMultBase(secretKey, 0, pk, 0);
        return pk;
    }

    static byte[] shared(byte[] secretKey, byte[] publicKey) {
        byte[] out = new byte[X25519.POINT_SIZE];
        X25519.scalarMult(secretKey, 0, publicKey, 0, out, 0);
        return out;
    }
}
