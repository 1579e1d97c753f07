package org.zenritec.monitor.logging.mask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** How the value of a sensitive key is masked in a text; the behaviour is in the default methods. */
public interface TextMask {

    /** The masked form of a value. */
    default String maskValue(String value) {
        return "******";
    }

    /** The text with the value of each {@code key=value} and JSON {@code "key":"value"} of the key masked. */
    default String mask(String text, String key) {
        String quotedKey = Pattern.quote(key);
        String masked = maskMatches(text, Pattern.compile("(\"" + quotedKey + "\"\\s*:\\s*\")([^\"]*)"));
        return maskMatches(masked, Pattern.compile("(\\b" + quotedKey + "\\s*=\\s*)([^,;&\\s)}\\]]*)"));
    }

    /** The text with group 2 of each match masked, group 1 kept. */
    default String maskMatches(String text, Pattern pattern) {
        Matcher matcher = pattern.matcher(text);
        StringBuffer masked = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(masked, Matcher.quoteReplacement(matcher.group(1) + maskValue(matcher.group(2))));
        }
        return matcher.appendTail(masked).toString();
    }
}
