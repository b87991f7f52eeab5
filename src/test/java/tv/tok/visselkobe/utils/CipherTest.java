/*
 * Decrypts the store key from a string resource and seals a value with it. The test then checks
 * that decryptFromStore opens the sealed text and returns null once one character of it is
 * changed.
 */
package tv.tok.visselkobe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tv.tok.visselkobe.ThemeIds;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    @Test
    public void storedValuesOpenWithTheShippedKeyAndTamperingFails() {
        Context context = RuntimeEnvironment.getApplication();
        String storeKey = PayloadDecryptor.decrypt(context, context.getString(ThemeIds.storeKey));
        assertNotNull(storeKey);
        String sealed = AesGcmCipher.encrypt("open-id-123", storeKey);
        assertEquals("open-id-123", AesGcmCipher.decryptFromStore(context, sealed));
        // Character 20 is replaced with another letter, B for A and A for anything else, so the
        // text always changes.
        char inner = sealed.charAt(20);
        String tampered = sealed.substring(0, 20) + (inner == 'A' ? 'B' : 'A') + sealed.substring(21);
        assertNull(AesGcmCipher.decryptFromStore(context, tampered));
    }
}
