/*
 * Null-safe emptiness checks: null and zero length count as empty but white space does not, so
 * defaultIfEmpty keeps " " as it is.
 */
package org.zenritec.sdk.toolkit.util.lang;

public final class StrUtil {

    private StrUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static String defaultIfEmpty(String text, String defaultText) {
        return isEmpty(text) ? defaultText : text;
    }
}
