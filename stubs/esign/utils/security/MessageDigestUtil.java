// Stand-in for the esign.utils library, which can't be had: message digests.
package esign.utils.security;

import esign.utils.security.provider.DigestProivder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Message digests with the JDK.
 */
public enum MessageDigestUtil {
    INSTANCE;

    /**
     * Base64 of the digest of the data.
     */
    public String digestB64(byte[] data, DigestProivder digest) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance(digest.getAlgorithm()).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
