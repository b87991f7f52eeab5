// Stand-in for the vendor NaCl library (com.valvilio.crypto.nacl.lowlevel), which can't be had:
// only the members the sign-in SDK calls, handing the work to BouncyCastle's Ed25519.
package com.valvilio.crypto.nacl.lowlevel;

public final class Ed25519 {
    private Ed25519() {}

    /** The 32-byte public key of a 32-byte private seed. */
    public static byte[] derivePublicKey(byte[] seed) {
        byte[] pk = new byte[org.bouncycastle.math.ec.rfc8032.Ed25519.PUBLIC_KEY_SIZE];
        org.bouncycastle.math.ec.rfc8032.Ed25519.generatePublicKey(seed, 0, pk, 0);
        return pk;
    }

    /** Signs with a 64-byte secret key (seed followed by public key); returns the 64-byte signature. */
    public static byte[] sign(byte[] secretKey, byte[] message) {
        byte[] sig = new byte[org.bouncycastle.math.ec.rfc8032.Ed25519.SIGNATURE_SIZE];
        org.bouncycastle.math.ec.rfc8032.Ed25519.sign(secretKey, 0, secretKey, 32, message, 0, message.length, sig, 0);
        return sig;
    }
}
