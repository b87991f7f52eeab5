/*
 * Builds a text form such as "Point[x=1, y=2]" from the class's simple name, semicolon-separated
 * component names and values matched to them by position.
 */
package tv.tok.visselkobe.model;

public final class RecordFormatter {
    public static String format(Object[] componentValues, Class cls, String componentNames) {
        // Without this check, "".split(";") would give one empty name, so an empty name string
        // yields "Point[]".
        String[] names = componentNames.length() == 0 ? new String[0] : componentNames.split(";");
        StringBuilder builder = new StringBuilder();
        builder.append(cls.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(componentValues[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
