// Stand-in for the esign.utils library, which can't be had: CA issuer names.
package esign.utils.constant.type;

/**
 * Known CA issuers, keyed by their common name.
 */
public enum CAIssuer {
    ZJCA, TGCA, CFCA;

    public String getCAIssuer() {
        return name();
    }
}
