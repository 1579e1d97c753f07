package org.zenritec.monitor.logging.mask;

import java.util.LinkedHashMap;
import java.util.Map;

/** Masks, in a text, the values of the keys it holds, each with its own TextMask. */
public class LogMask {

    private final Map<String, TextMask> textShields = new LinkedHashMap<>();

    public void addTextShield(String key, TextMask textMask) {
        textShields.put(key, textMask);
    }

    public String mask(String text) {
        String masked = text;
        for (Map.Entry<String, TextMask> shield : textShields.entrySet()) {
            if (masked != null && masked.contains(shield.getKey())) {
                masked = shield.getValue().mask(masked, shield.getKey());
            }
        }
        return masked;
    }
}
