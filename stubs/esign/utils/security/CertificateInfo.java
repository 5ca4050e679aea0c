// Stand-in for the esign.utils library, which can't be had: parsed certificate facts.
package esign.utils.security;

/**
 * Facts read from a certificate.
 */
public class CertificateInfo {

    private final NameInfo issuerInfo;

    public CertificateInfo(NameInfo issuerInfo) {
        this.issuerInfo = issuerInfo;
    }

    public NameInfo getIssuerInfo() {
        return issuerInfo;
    }

    /**
     * A distinguished name reduced to its common name.
     */
    public static class NameInfo {

        private final String name;

        public NameInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
