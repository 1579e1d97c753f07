package org.zenritec.sdk.toolkit.util;

public final class AssertUtil {

    private AssertUtil() {
    }

    /**
     * Throws an IllegalArgumentException with the formatted message when the text is null or only
     * white space.
     */
    public static void notBlank(String text, String messageFormat, Object... args) {
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException(String.format(messageFormat, args));
        }
    }
}
