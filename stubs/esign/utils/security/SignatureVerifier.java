// Stand-in for the esign.utils library, which can't be had: CMS signature check.
package esign.utils.security;

import esign.utils.exception.SdkErrors;
import esign.utils.exception.SdkException;
import esign.utils.security.provider.DigestProivder;
import esign.utils.security.verify.VerifyOutcome;

import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Checks a detached CMS signature over data with BouncyCastle.
 */
public class SignatureVerifier {

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Verifies the first signer with its certificate from the CMS. The digest is the one the data
     * was hashed with; BouncyCastle checks the signed messageDigest itself.
     *
     * @throws SdkException when the CMS cannot be read or has no signer or signer certificate
     */
    @SuppressWarnings("unchecked")
    public static VerifyOutcome verify(byte[] cms, byte[] data, DigestProivder digest) throws SdkException {
        try {
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), cms);
            Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
            if (signers.isEmpty()) {
                throw new SdkException(SdkErrors.VERIFY_FAILED.getCode(), "no signer in the signature");
            }
            SignerInformation signer = signers.iterator().next();
            Collection<X509CertificateHolder> certs = signed.getCertificates().getMatches(signer.getSID());
            if (certs.isEmpty()) {
                throw new SdkException(SdkErrors.VERIFY_FAILED.getCode(), "no signer certificate in the signature");
            }
            X509CertificateHolder holder = certs.iterator().next();
            X509Certificate cert = new JcaX509CertificateConverter()
                    .setProvider(BouncyCastleProvider.PROVIDER_NAME).getCertificate(holder);
            boolean valid;
            try {
                valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
                        .setProvider(BouncyCastleProvider.PROVIDER_NAME).build(holder));
            } catch (CMSException e) {
                valid = false;
            }
            return new VerifyOutcome(valid, cert);
        } catch (CMSException | CertificateException | OperatorCreationException | IllegalArgumentException e) {
            throw new SdkException(SdkErrors.VERIFY_FAILED.getCode(), "cannot read the signature: " + e.getMessage(), e);
        }
    }
}
