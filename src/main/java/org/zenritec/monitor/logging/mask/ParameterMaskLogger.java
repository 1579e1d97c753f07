package org.zenritec.monitor.logging.mask;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/** Writes a call's arguments for the log, by parameter name, with the values of the baned keys masked. */
public class ParameterMaskLogger {

    @Autowired
    private LogMask logMask;

    public String log(String[] names, Object[] args) {
        return logMask.mask(text(names, args));
    }

    /** The arguments as {@code {name=value, ...}}, unmasked. */
    public static String text(String[] names, Object[] args) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            params.put(names == null ? "arg" + i : names[i], args[i]);
        }
        return params.toString();
    }
}
