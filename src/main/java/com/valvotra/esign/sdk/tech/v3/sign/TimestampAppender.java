/*
 * Adds an RFC 3161 timestamp to a CMS signature produced elsewhere. appendTimestamp parses the
 * signed data and takes the first signer's signature value. fetchTimestampWithFallback asks the
 * primary server, then each backup, until one returns a token. fetchTimestamp hashes the signature
 * with SHA-1 and wraps the token as the signature-timestamp unsigned attribute. Without an
 * explicit server, resolveTsaUrl picks the primary and the backups from the registered TSA servers
 * by the signer's issuer name, and uses the TsaServer model's URL as a last resort.
 */
package com.valvotra.esign.sdk.tech.v3.sign;

import com.valvotra.esign.sdk.tech.impl.model.ModelType;
import com.valvotra.esign.sdk.tech.impl.model.TsaModel;
import com.valvotra.tech.sdk.constants.TsaServerRegistry;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import com.lowagie.text.pdf.TSAClientBouncyCastle;

import esign.utils.StringUtil;
import esign.utils.constant.type.CAIssuer;
import esign.utils.exception.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 给签名值添加时间戳
 *
 */
public class TimestampAppender {

    private static final Logger LOGGER = LoggerFactory.getLogger(TimestampAppender.class);

    /**
     * Adds a timestamp token as an unsigned attribute of the first signer. Returns the input
     * unchanged when no server gives a token, and null on any other exception.
     */
    public static byte[] appendTimestamp(byte[] signResult) {
        // With no URL, the servers are chosen from the signer's issuer, and no proxy is used.
        return appendTimestamp(signResult, null, null, null);
    }

    /**
     * Same as appendTimestamp(signResult), but asks timestampUrl, then the backup URLs, through the
     * proxy when one is given. A null timestampUrl resolves the servers from the signer's issuer.
     */
    public static byte[] appendTimestamp(byte[] signResult, String timestampUrl,
                                         List<String> bkTimestampUrls, Proxy proxy) {

        // Starts as the input, so the no-token path returns it unchanged.
        byte[] result = signResult;

        try {
            CMSSignedData signedData = new CMSSignedData(result);
            SignerInformationStore signerStore = signedData.getSignerInfos();
            // Only the first signer is timestamped. A store with no signer throws
            // NoSuchElementException, which the last catch turns into null.
            SignerInformation signer = signerStore.getSigners().iterator()
                .next();

            // 签名值
            byte[] signature = signer.getSignature();

            if (null == timestampUrl) {
                String rdnsDec = signer.getSID().getIssuer().toString();

                // Any backup list from the caller is dropped here. resolveTsaUrl fills this fresh
                // list with the registry entries not chosen as primary.
                bkTimestampUrls = new ArrayList<String>();

                timestampUrl = resolveTsaUrl(rdnsDec, bkTimestampUrls);
            }

            LOGGER.debug("ready to execute timestamp with: {} ", timestampUrl);

            ASN1EncodableVector aev = fetchTimestampWithFallback(signature, timestampUrl,
                bkTimestampUrls, proxy);

            if (null != aev) {
                AttributeTable at = new AttributeTable(aev);

                // The unsigned attributes are replaced, not merged. The new signer goes back into
                // position 0, so other signers keep their order.
                signer = SignerInformation.replaceUnsignedAttributes(signer, at);
                List<SignerInformation> signerInfos = new ArrayList<SignerInformation>(signerStore.getSigners());
                signerInfos.set(0, signer);
                signedData = CMSSignedData.replaceSigners(signedData, new SignerInformationStore(
                    signerInfos));
                result = signedData.getEncoded();
            }
            else {
                LOGGER.warn("all timestamp server return null aev.");
            }

        }
        catch (CMSException e) {
            LOGGER.error("signResult parse exception. ", e);
            result = null;
        }
        catch (IOException e) {
            LOGGER.error("append timestamp io exception. ", e);
            result = null;
        }
        catch (Exception e) {
            LOGGER.error("do timestamp exception.", e);
            result = null;
        }

        return result;
    }

    private static ASN1EncodableVector fetchTimestampWithFallback(byte[] signature,
                                                                  String timestampUrl,
                                                                  List<String> bkTimestampUrls,
                                                                  Proxy proxy) throws Exception {

        ASN1EncodableVector aev = fetchTimestamp(signature, timestampUrl, proxy);
        // Backups are asked only when the primary gave no token. They are tried in list order,
        // stopping at the first that returns one.
        if (null == aev && null != bkTimestampUrls && !bkTimestampUrls.isEmpty()) {
            for (String url : bkTimestampUrls) {
                if (null == (aev = fetchTimestamp(signature, url, proxy))) {
                    LOGGER.warn("execute timestamp with {} invalid.", url);
                }
                else {
                    break;
                }
            }
        }
        return aev;
    }

    private static ASN1EncodableVector fetchTimestamp(byte[] signature, String timestampUrl, Proxy proxy) throws Exception {

        // 得到摘要
        MessageDigest md = MessageDigest.getInstance("sha-1");
        // The imprint is the SHA-1 digest of the signature value alone, so the token dates that
        // signature value itself.
        md.update(signature);
        byte[] tsImprint = md.digest();

        // No user name or password is sent to the server.
        TSAClientBouncyCastle tsc = new TSAClientBouncyCastle(timestampUrl, null, null);
        if (null != proxy) {
            tsc.setProxy(proxy);
        }

        // The client ignores its PdfPKCS7 argument and timestamps the given imprint.
        byte[] tsToken;
        try {
            tsToken = tsc.getTimeStampToken(null, tsImprint);
        }
        catch (Exception e) {
            // An unreachable server or a null URL gives null, so that the next server is tried.
            LOGGER.warn("execute timestamp with {} failed.", timestampUrl, e);
            return null;
        }

        // 转换为asn编码对象
        // 获得签名安全属性
        ASN1InputStream tempstream = new ASN1InputStream(new ByteArrayInputStream(tsToken));

        ASN1EncodableVector unauthAttributes = new ASN1EncodableVector();

        ASN1EncodableVector timestampAttr = new ASN1EncodableVector();
        timestampAttr.add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        // The token is read as one ASN.1 sequence and stored as Attribute {
        // id-aa-signatureTimeStampToken, SET { token } }. The returned vector holds this single
        // attribute.
        ASN1Sequence seq = (ASN1Sequence) tempstream.readObject();
        timestampAttr.add(new DERSet(seq));
        unauthAttributes.add(new DERSequence(timestampAttr));

        return unauthAttributes;
    }

    private static String resolveTsaUrl(String cadn, List<String> timestampsBKUrls) {

        String cadnValue = cadn;
        String timestampUrl = null;

        // Issuer names containing ZJCA or CFCA are reduced to the CAIssuer value used as the
        // registry key. Any other issuer is compared as its full string.
        if (cadnValue.contains("ZJCA")) {
            cadnValue = CAIssuer.ZJCA.getCAIssuer();
        }
        else if (cadnValue.contains("CFCA")) {
            cadnValue = CAIssuer.CFCA.getCAIssuer();
        }

        ConcurrentHashMap<String, String> map = TsaServerRegistry.getTsaServers();
        if (null != map && !map.isEmpty()) {
            // Each registry entry ends up in one place. The entry matching the issuer becomes
            // primary. The TGCA entry becomes primary only for a ZJCA or TGCA issuer and is
            // otherwise dropped. Every other entry is a backup. When both a ZJCA and a TGCA entry
            // match, the one iterated last wins, and the map's iteration order is not fixed.
            for (Map.Entry<String, String> item : map.entrySet()) {
                if (item.getKey().equalsIgnoreCase(cadnValue)) {
                    timestampUrl = item.getValue();
                }
                else if (item.getKey().equalsIgnoreCase(CAIssuer.TGCA.getCAIssuer())) {
                    if (cadnValue.equalsIgnoreCase(CAIssuer.ZJCA.getCAIssuer())
                        || cadnValue.equalsIgnoreCase(CAIssuer.TGCA.getCAIssuer())) {
                        timestampUrl = item.getValue();
                    }
                }
                else {
                    timestampsBKUrls.add(item.getValue());
                }
            }
        }

        // When no entry matched, the TsaServer model's URL is used. If that lookup fails, the URL
        // stays null.
        if (StringUtil.isEmpty(timestampUrl)) {
            try {
                timestampUrl = ((TsaModel) ModelType.TsaServer
                    .model()).getUrl();
            }
            catch (ServiceException e) {
                LOGGER.error("get tsa server failed.", e);
            }
        }

        return timestampUrl;
    }
    
}
