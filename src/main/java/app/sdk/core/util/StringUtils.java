/*
 * Emptiness checks that accept null for any CharSequence. Whitespace-only text counts as not
 * empty.
 */
package app.sdk.core.util;

public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }
}
