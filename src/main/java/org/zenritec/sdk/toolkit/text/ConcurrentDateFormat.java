package org.zenritec.sdk.toolkit.text;

import java.text.SimpleDateFormat;

/** Hands each thread a SimpleDateFormat of its own for one pattern. */
public class ConcurrentDateFormat {

    private final ThreadLocal<SimpleDateFormat> formats;

    public ConcurrentDateFormat(String pattern) {
        this.formats = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern));
    }

    public SimpleDateFormat simpleDateFormat() {
        return formats.get();
    }
}
