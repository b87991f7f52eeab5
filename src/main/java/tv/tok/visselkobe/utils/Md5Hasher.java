/*
 * Produces lowercase hexadecimal MD5 digests, returning "" for null input or when MD5 is
 * unavailable.
 */
package tv.tok.visselkobe.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {

    public static String md5(String s) {
        if (s == null) {
            return "";
        } else {
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // under different charsets.
            return md5Hex(s.getBytes());
        }
    }

    public static String md5Hex(byte[] buf) {
        if (buf == null) {
            return "";
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(buf);
                byte[] md5hash = digest.digest();

                StringBuilder sb = new StringBuilder();
                for (byte aMd5hash : md5hash) {
                    // Masking with 0xff makes a byte of -1 print as "ff". The padding loop turns
                    // the "a" for 0x0a into "0a", so the result is always 32 characters.
                    StringBuilder item = new StringBuilder(Integer.toHexString(aMd5hash & 0xff));
                    while (item.length() < 2) {
                        item.insert(0, "0");
                    }

                    sb.append(item);
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
