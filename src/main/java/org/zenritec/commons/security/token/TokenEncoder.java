package org.zenritec.commons.security.token;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/** Turns a token into the form that is handed out. */
@FunctionalInterface
public interface TokenEncoder {

    String encode(String token);

    /**
     * Encrypts the token with an RSA public key (Base64 of its X.509 encoding) and gives the
     * ciphertext in Base64. Only the holder of the named key's private key can read it.
     */
    class RSAEncoder implements TokenEncoder {

        private final PublicKey publicKey;

        public RSAEncoder(String keyName, String base64PublicKey) {
            try {
                this.publicKey = KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey)));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                throw new IllegalArgumentException("Illegal public key " + keyName, e);
            }
        }

        @Override
        public String encode(String token) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
