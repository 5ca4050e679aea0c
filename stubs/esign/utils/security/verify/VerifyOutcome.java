// Stand-in for the esign.utils library, which can't be had: signature check outcome.
package esign.utils.security.verify;

import java.security.cert.X509Certificate;

/**
 * Outcome of a signature check and the signer's certificate.
 */
public class VerifyOutcome {

    private final boolean valid;
    private final X509Certificate signerCertificate;

    public VerifyOutcome(boolean valid, X509Certificate signerCertificate) {
        this.valid = valid;
        this.signerCertificate = signerCertificate;
    }

    public boolean isValid() {
        return valid;
    }

    public X509Certificate getSignerCertificate() {
        return signerCertificate;
    }
}
