// Stand-in for the remote e-sign service, which can't be had: its certificate authority, hash signer and
// time-stamp authority, built on BouncyCastle.
package esign.server;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.*;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.*;

/**
 * Keys, certificates, detached CMS signatures over given hashes and RFC 3161 time stamps of the stand-in service.
 */
final class StubCa {

    /** A private key with its certificate. */
    record Issued(PrivateKey key, X509Certificate cert) {
    }

    /** Common name of the CA, the issuer of every certificate it makes. */
    static final String CA_NAME = "Valvotra Stand-in CA";

    private static final long DAY = 86_400_000L;

    private final SecureRandom random = new SecureRandom();

    private final Issued ca;

    private final Issued tsa;

    StubCa() throws Exception {
        KeyPair pair = newKeyPair();
        X500Name name = cn(CA_NAME);
        ca = new Issued(pair.getPrivate(), certify(name, pair.getPrivate(), name, pair.getPublic(),
                Extension.basicConstraints, new BasicConstraints(true)));
        tsa = issue("Valvotra Stand-in TSA", Extension.extendedKeyUsage,
                new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
    }

    /** Makes a new key with a certificate for the given common name, issued by the CA. */
    Issued issue(String commonName) {
        return issue(commonName, null, null);
    }

    private Issued issue(String commonName, ASN1ObjectIdentifier extOid, ASN1Encodable ext) {
        try {
            KeyPair pair = newKeyPair();
            return new Issued(pair.getPrivate(), certify(cn(CA_NAME), ca.key(), cn(commonName), pair.getPublic(),
                    extOid, ext));
        } catch (Exception e) {
            throw new IllegalStateException("cannot issue certificate for " + commonName, e);
        }
    }

    /**
     * Signs a hash: a DER detached CMS SignedData whose signed attributes carry the hash as messageDigest,
     * holding the signer's and the CA's certificates.
     */
    byte[] signHash(Issued signer, byte[] hash) throws Exception {
        CMSAttributeTableGenerator attributes = params -> new DefaultSignedAttributeTableGenerator()
                .getAttributes(params).remove(CMSAttributes.messageDigest)
                .add(CMSAttributes.messageDigest, new DEROctetString(hash));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
                .build()).setSignedAttributeGenerator(attributes)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.key()), signer.cert()));
        generator.addCertificates(new JcaCertStore(List.of(signer.cert(), ca.cert())));
        return generator.generate(new CMSAbsentContent(), false).getEncoded();
    }

    /** Answers an RFC 3161 time-stamp query (SHA-1 or SHA-256 imprint) with a time-stamp response. */
    byte[] timestamp(byte[] query) throws Exception {
        TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsa.key(), tsa.cert()),
                new JcaDigestCalculatorProviderBuilder().build()
                        .get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                new ASN1ObjectIdentifier("1.2.3.4.1"));
        generator.addCertificates(new JcaCertStore(List.of(tsa.cert(), ca.cert())));
        return new TimeStampResponseGenerator(generator, Set.of(TSPAlgorithms.SHA1, TSPAlgorithms.SHA256))
                .generate(new TimeStampRequest(query), new BigInteger(64, random), new Date()).getEncoded();
    }

    /** Draws the seal image, a red ring with text, as Base64 PNG. */
    static String sealPng() throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.RED);
        g.setStroke(new BasicStroke(5));
        g.drawOval(4, 4, 112, 112);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        String text = "STAND-IN";
        g.drawString(text, 60 - g.getFontMetrics().stringWidth(text) / 2, 66);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private X509Certificate certify(X500Name issuer, PrivateKey issuerKey, X500Name subject, PublicKey key,
            ASN1ObjectIdentifier extOid, ASN1Encodable ext) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, random),
                new Date(now - DAY), new Date(now + 3650 * DAY), subject, key);
        if (extOid != null) {
            builder.addExtension(extOid, true, ext);
        }
        return new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    private static X500Name cn(String commonName) {
        return new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, commonName).build();
    }

    private KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        return generator.generateKeyPair();
    }

}
