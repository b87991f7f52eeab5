/*
 * Multiplies the array hash of the component values by 31 and adds the class hash.
 */
package tv.tok.visselkobe.model;

import java.util.Arrays;

public final class RecordHasher {

    public static int hash(Class cls, Object[] componentValues) {
        return Arrays.hashCode(componentValues) * 31 + cls.hashCode();
    }

}
