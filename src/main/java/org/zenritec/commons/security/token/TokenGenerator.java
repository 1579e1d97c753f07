package org.zenritec.commons.security.token;

import java.util.UUID;

/** Makes a new token. */
@FunctionalInterface
public interface TokenGenerator {

    String generate();

    /** A random token of 32 hexadecimal digits. */
    class DefaultTokenGenerator implements TokenGenerator {

        @Override
        public String generate() {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }
}
