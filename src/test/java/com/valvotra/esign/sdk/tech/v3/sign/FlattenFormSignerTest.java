/*
 * Drives FlattenFormSigner through its stepwise flow: openBytes, isSignatureField,
 * collectSignatureFields, flattenForms, prepareSignature into a stream, getRangeData,
 * injectSignature and close. The CMS is made by the caller, a detached SHA256withRSA signature
 * from a fresh self-signed certificate. The finished PDF is checked with OpenPDF's AcroFields: the
 * signature must verify, cover the whole document and sit on the field's rectangle. A second test
 * shows that an unknown field name rejects the collection, and that a later prepareSignature is
 * then refused.
 */
package com.valvotra.esign.sdk.tech.v3.sign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.valvotra.esign.sdk.tech.TestPdfs;

import esign.utils.exception.ErrorCode;
import esign.utils.exception.ServiceException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

class FlattenFormSignerTest {

    @Test
    void signsAnExistingFieldWithTheCallersCms() throws Exception {
        FlattenFormSigner signer = new FlattenFormSigner();
        signer.openBytes(TestPdfs.formPdf());
        assertTrue(signer.isSignatureField("sig1"));
        // The fields to sign are collected before preparing; the second test shows that preparing
        // after a failed collection is refused.
        signer.collectSignatureFields(List.of("sig1"));
        // Flattening runs between collection and preparation, and sig1 must survive it, since it
        // is prepared and its position is checked afterwards.
        signer.flattenForms();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PNG becomes the field's appearance and "approve" is passed as the reason; out is
        // read only after the CMS is injected and the signer is closed.
        signer.prepareSignature("sig1", out, Image.getInstance(TestPdfs.png()), "approve");
        // The CMS is computed over exactly the bytes that getRangeData returns, so the digest
        // OpenPDF recomputes over the signed byte ranges must match it.
        signer.injectSignature(cms(signer.getRangeData()));
        signer.close();

        AcroFields fields = new PdfReader(out.toByteArray()).getAcroFields();
        // verify() checks the digest of the signed ranges and the RSA signature against the
        // certificate embedded in the CMS; trust in the self-signed certificate plays no part.
        assertTrue(fields.verifySignature("sig1").verify());
        // This holds only if nothing was appended after the signed revision, so close must not add
        // a further revision.
        assertTrue(fields.signatureCoversWholeDocument("sig1"));
        // The positions are the page followed by llx, lly, urx and ury: page 1, from (100, 500) to
        // (250, 600), a 150 by 100 box, within a 0.5 tolerance.
        assertArrayEquals(new float[] {1, 100, 500, 250, 600}, fields.getFieldPositions("sig1"), 0.5f);
    }

    @Test
    void aMissingFieldIsRefused() throws Exception {
        FlattenFormSigner signer = new FlattenFormSigner();
        signer.openBytes(TestPdfs.formPdf());
        // "nowhere" is not in the form, so the list is rejected with SIGNATURE_FIELD_NOT_FOUND
        // even though sig1 exists.
        ServiceException e = assertThrows(ServiceException.class,
                () -> signer.collectSignatureFields(List.of("sig1", "nowhere")));
        assertEquals(ErrorCode.SIGNATURE_FIELD_NOT_FOUND.getCode(), e.getErrCode());
        signer.flattenForms();
        // After the failed collection, preparing sig1 fails with PREPARE_SIGNATURE_FAILED, even
        // with flattenForms run in between.
        ServiceException state = assertThrows(ServiceException.class, () -> {
            signer.prepareSignature("sig1", new ByteArrayOutputStream(), Image.getInstance(TestPdfs.png()), "r");
        });
        assertEquals(ErrorCode.PREPARE_SIGNATURE_FAILED.getCode(), state.getErrCode());
    }

    /** A detached CMS over data, signed with a new self-signed certificate. */
    private static byte[] cms(byte[] data) throws Exception {
        // Security.addProvider returns -1 and changes nothing if the provider is already
        // installed, so calling this more than once is harmless.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test Signer");
        // The same ContentSigner signs both the certificate and the CMS, because the issuer and
        // the subject are the same name.
        ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        // The validity runs from 60000 ms (one minute) in the past to 3600000 ms (one hour) ahead,
        // so a check made right away falls inside it.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), name, keys.getPublic()).build(contentSigner));
        CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(contentSigner, cert));
        // The certificate travels inside the CMS so the verifier can find the signer's public key
        // there.
        cms.addCertificates(new JcaCertStore(List.of(cert)));
        // false leaves the content out of the CMS, making it detached, as a PDF signature needs:
        // the data stays in the PDF's byte ranges.
        return cms.generate(new CMSProcessableByteArray(data), false).getEncoded();
    }
}
