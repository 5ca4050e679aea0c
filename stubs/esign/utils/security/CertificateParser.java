// Stand-in for the esign.utils library, which can't be had: X.509 parsing.
package esign.utils.security;

import esign.utils.exception.SdkException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Parses X.509 certificates.
 */
public class CertificateParser {

    /**
     * Parses a DER (or PEM) certificate; the issuer name is the issuer's CN (null without one).
     */
    public static CertificateInfo parse(byte[] der) throws SdkException {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
            RDN[] cn = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()).getRDNs(BCStyle.CN);
            String name = cn.length == 0 ? null : IETFUtils.valueToString(cn[0].getFirst().getValue());
            return new CertificateInfo(new CertificateInfo.NameInfo(name));
        } catch (CertificateException e) {
            throw new SdkException(10000, "parse certificate failed: " + e.getMessage(), e);
        }
    }
}
