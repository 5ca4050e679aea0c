/*
 * Tests TimestampAppender.appendTimestamp on CMS signatures made by SignServiceImpl.localTextSign.
 * The stamped signer must carry an unsigned signatureTimeStampToken attribute whose imprint is the
 * SHA-1 digest of its signature value, issued under the server's issuer name. Input that is not a
 * CMS gives null. The second test passes an unreachable TSA URL with a backup list. Both signers
 * must survive, and exactly one of them gets a token.
 */
package com.valvotra.esign.sdk.tech.v3.sign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valvotra.esign.sdk.tech.TestPdfs;
import com.valvotra.esign.sdk.tech.service.impl.SignServiceImpl;

import esign.server.StubSignServer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;

class TimestampAppenderTest {

    @Test
    void addsTheRegistryTsasTokenOverTheSignature() throws Exception {
        StubSignServer server = TestPdfs.server();
        byte[] cms = Base64.getDecoder().decode(new SignServiceImpl().localTextSign("stamp").getSignResult());

        // The one-argument form chooses the TSA itself; only the first signer of the result is
        // inspected.
        SignerInformation signer = new CMSSignedData(TimestampAppender.appendTimestamp(cms))
                .getSignerInfos().getSigners().iterator().next();
        // The token is the first value of the unsigned attribute and is itself a CMS SignedData,
        // so it is re-encoded and parsed as one.
        TimeStampToken token = new TimeStampToken(new CMSSignedData(signer.getUnsignedAttributes()
                .get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0)
                .toASN1Primitive().getEncoded()));
        // The imprint is taken over the signer's signature bytes, not over the signed content, so
        // the token dates the signature itself.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(signer.getSignature()),
                token.getTimeStampInfo().getMessageImprintDigest());
        // The token's SID names its issuer, and its first RDN value must equal server.getIssuer(),
        // the same key the TSA registry is looked up by.
        assertEquals(server.getIssuer(), token.getSID().getIssuer().getRDNs()[0].getFirst().getValue().toString());

        // Bytes that do not parse as a CMS give null rather than an exception.
        assertNull(TimestampAppender.appendTimestamp("not a cms".getBytes()));
    }

    @Test
    void triesTheBackupTsaAndKeepsEverySigner() throws Exception {
        StubSignServer server = TestPdfs.server();
        SignServiceImpl service = new SignServiceImpl();
        CMSSignedData alice = new CMSSignedData(
                Base64.getDecoder().decode(service.localTextSign("alice", "stamp").getSignResult()));
        CMSSignedData bob = new CMSSignedData(
                Base64.getDecoder().decode(service.localTextSign("bob", "stamp").getSignResult()));
        List<SignerInformation> signers = new ArrayList<>(alice.getSignerInfos().getSigners());
        signers.addAll(bob.getSignerInfos().getSigners());
        // replaceSigners gives one SignedData holding alice's and bob's SignerInfos, both over
        // "stamp".
        byte[] both = CMSSignedData.replaceSigners(alice, new SignerInformationStore(signers)).getEncoded();

        // The first URL is unreachable, so a token can only come from the backup list.
        byte[] stamped = TimestampAppender.appendTimestamp(both, TestPdfs.unreachableUrl("/tsa"),
                List.of(server.getTsaUrl()), null);
        assertNotNull(stamped);
        Collection<SignerInformation> kept = new CMSSignedData(stamped).getSignerInfos().getSigners();
        // The rewrite keeps both SignerInfos, yet the count below requires the token on exactly
        // one of them, not on each.
        assertEquals(2, kept.size());
        assertEquals(1, kept.stream().filter(s -> s.getUnsignedAttributes() != null
                && s.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken) != null).count());
    }
}
