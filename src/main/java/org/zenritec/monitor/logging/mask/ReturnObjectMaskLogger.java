package org.zenritec.monitor.logging.mask;

import org.springframework.beans.factory.annotation.Autowired;

/** Writes a call's return value for the log with the values of the baned keys masked. */
public class ReturnObjectMaskLogger {

    @Autowired
    private LogMask logMask;

    public String log(Object returnValue) {
        return logMask.mask(String.valueOf(returnValue));
    }
}
