/*
 * Turns each byte into two lowercase hex digits, high nibble first; an empty array gives an empty
 * string.
 */
package tv.tok.visselkobe.utils;

/**
 * Bytes as lowercase hex, two digits each (as utils/Md5Hasher writes a digest).
 */
public class HexEncoder {

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xf undoes sign extension, so byte −1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
