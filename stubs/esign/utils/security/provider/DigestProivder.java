// Stand-in for the esign.utils library, which can't be had: digest algorithms.
package esign.utils.security.provider;

/**
 * Digest algorithms by their JCA name.
 */
public enum DigestProivder {
    SHA256("SHA-256");

    private final String algorithm;

    DigestProivder(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
