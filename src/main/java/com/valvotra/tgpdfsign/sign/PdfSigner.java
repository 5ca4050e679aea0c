package com.valvotra.tgpdfsign.sign;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.parser.FinalText;
import com.lowagie.text.pdf.parser.ParsedText;
import com.lowagie.text.pdf.parser.ParsedTextImpl;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.lowagie.text.pdf.parser.TextAssembler;
import com.lowagie.text.pdf.parser.Vector;
import com.lowagie.text.pdf.parser.Word;
import com.valvotra.esign.sdk.tech.v3.sign.FieldPosition;
import com.valvotra.esign.sdk.tech.v3.sign.TimestampAppender;
import com.valvotra.esign.sdk.tech.v3.util.DateUtils;
import com.valvotra.tgpdfsign.signature.SignatureSettings;

import esign.utils.Base64Util;
import esign.utils.StringUtil;
import esign.utils.exception.SdkException;
import esign.utils.exception.ServiceException;
import esign.utils.security.MessageDigestUtil;
import esign.utils.security.provider.DigestProivder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Places a seal at a page position or at a keyword and signs it through a SignHandler, using the
 * v3 signing engine. After close() the signed document is still available from getSignedBytes
 * and saveTo.
 */
public class PdfSigner extends com.valvotra.esign.sdk.tech.v3.sign.PdfSigner {

    private static final Logger LOGGER = LoggerFactory.getLogger(PdfSigner.class);

    /**
     * Returned when the keyword is on no page.
     */
    private static final int KEYWORD_NOT_FOUND = 2004;

    /**
     * Returned when the seal image, the keyword search or writing the signed document fails.
     */
    private static final int SIGN_ERROR = -1;

    private static final float SIGN_TIME_FONT_SIZE = 8;

    /**
     * Calls back to get one digest signed.
     */
    public interface SignHandler {

        /**
         * Signs the Base64 SHA-256 digest for the account; 0 on success.
         */
        int signDigest(String account, String digest) throws SdkException;

        /**
         * The Base64 detached CMS of the last signDigest call.
         */
        String getSignResult();
    }

    /**
     * Base64 seal image.
     */
    private String sealData;
    private Proxy proxy;
    private FieldPosition fieldPosition;
    private byte[] signedBytes;

    /**
     * Opens the file, or returns null when it can't be opened.
     */
    public static PdfSigner openFile(String path, String password) {
        PdfSigner signer = new PdfSigner();
        try {
            signer.openPath(path, toBytes(password));
            return signer;
        } catch (ServiceException e) {
            LOGGER.error("open pdf file failed.", e);
            return null;
        }
    }

    /**
     * Opens the bytes without a password; mode is only a label.
     */
    public static PdfSigner openStream(String mode, byte[] bytes) {
        return openStreamWithPassword(mode, bytes, null);
    }

    /**
     * Opens the bytes, or returns null when they can't be opened; mode is only a label.
     */
    public static PdfSigner openStreamWithPassword(String mode, byte[] bytes, String password) {
        PdfSigner signer = new PdfSigner();
        try {
            signer.openBytesWithPassword(bytes, toBytes(password));
            return signer;
        } catch (ServiceException e) {
            LOGGER.error("open pdf stream failed.", e);
            return null;
        }
    }

    private static byte[] toBytes(String password) {
        return password == null ? null : password.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The signing certificate comes back inside the service's CMS, so the signer keeps nothing of
     * the seal's certificate.
     */
    public void setCert(String certId, String certB64) {
    }

    /**
     * @param data the seal image in Base64
     */
    public void setSeal(String sesealId, String data) {
        this.sealData = data;
    }

    /**
     * TSA requests go through this HTTP proxy when host is not empty.
     */
    public void setProxy(String host, int port) {
        this.proxy = StringUtil.isEmpty(host) ? null : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    @Override
    public FieldPosition getFieldAppearance(String fieldName) {
        return fieldPosition;
    }

    /**
     * Signs with the seal's lower-left corner at (posX, posY) on page posPage. 0 on success.
     */
    public int signAtPosition(SignatureSettings settings, String accountId, SignHandler handler, String tsaUrl,
                              String code, List<String> backupTsaUrls) throws SdkException {
        return sign(Integer.parseInt(settings.getPosPage()), settings.getPosX(), settings.getPosY(), accountId,
                handler, tsaUrl, backupTsaUrls, settings.isAddSignTime());
    }

    /**
     * Signs with the seal's lower-left corner at the first place the keyword is found (pages in
     * order), moved by the offsets. 0 on success, KEYWORD_NOT_FOUND when the keyword is nowhere.
     */
    public int signByKeyword(String keyword, float offsetX, float offsetY, String accountId, SignHandler handler,
                             String tsaUrl, String code, List<String> backupTsaUrls, boolean addSignTime)
            throws SdkException {
        try {
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                WordCollector collector = new WordCollector();
                new PdfTextExtractor(reader, collector).getTextFromPage(page);
                for (Word word : collector.words) {
                    if (word.getText().contains(keyword)) {
                        Vector start = word.getStartPoint();
                        return sign(page, start.get(0) + offsetX, start.get(1) + offsetY, accountId, handler,
                                tsaUrl, backupTsaUrls, addSignTime);
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("search keyword failed.", e);
            return SIGN_ERROR;
        }
        LOGGER.error("keyword not found: {}", keyword);
        return KEYWORD_NOT_FOUND;
    }

    /**
     * Prepares a new signature field holding the seal image at its own size, has the range digest
     * signed by the handler, timestamps the CMS when tsaUrl is set and injects it.
     */
    private int sign(int page, float x, float y, String accountId, SignHandler handler, String tsaUrl,
                     List<String> backupTsaUrls, boolean addSignTime) throws SdkException {
        try {
            Image image = Image.getInstance(Base64Util.decode(sealData));
            if (addSignTime) {
                writeSignTime(page, x, y);
            }
            String fieldName = newFieldName();
            fieldPosition = new FieldPosition(page,
                    new Rectangle(x, y, x + image.getScaledWidth(), y + image.getScaledHeight()));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            prepareSignature(fieldName, out, image, "sign");
            String digest = MessageDigestUtil.INSTANCE.digestB64(getRangeData(), DigestProivder.SHA256);
            int ret = handler.signDigest(accountId, digest);
            if (ret != 0) {
                return ret;
            }

            byte[] cms = Base64Util.decode(handler.getSignResult());
            if (!StringUtil.isEmpty(tsaUrl)) {
                byte[] timestamped = TimestampAppender.appendTimestamp(cms, tsaUrl, backupTsaUrls, proxy);
                // Without a timestamp the signature is kept as it is.
                if (timestamped != null) {
                    cms = timestamped;
                }
            }
            injectSignature(cms);
            signedBytes = out.toByteArray();
            return 0;
        } catch (IOException | DocumentException e) {
            LOGGER.error("sign pdf failed.", e);
            return SIGN_ERROR;
        }
    }

    /**
     * Writes the current time just under (x, y) on the page, then reopens the stamped document.
     * The pass appends, so earlier signatures stay valid.
     */
    private void writeSignTime(int page, float x, float y) throws IOException, DocumentException, ServiceException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfStamper timeStamper = new PdfStamper(reader, out, '\0', true);
        PdfContentByte over = timeStamper.getOverContent(page);
        over.beginText();
        over.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED),
                SIGN_TIME_FONT_SIZE);
        over.setTextMatrix(x, y - SIGN_TIME_FONT_SIZE);
        over.showText(DateUtils.formatDate(new Date()));
        over.endText();
        timeStamper.close();
        openBytesWithPassword(out.toByteArray(), ownerPassword);
    }

    /**
     * "sig" + n with the smallest n not yet in the form.
     */
    private String newFieldName() {
        int n = 1;
        while (hasField("sig" + n)) {
            n++;
        }
        return "sig" + n;
    }

    public byte[] getSignedBytes() {
        return signedBytes;
    }

    /**
     * Writes the signed document; false when writing fails.
     */
    public boolean saveTo(String path) {
        try {
            Files.write(Paths.get(path), signedBytes);
            return true;
        } catch (IOException e) {
            LOGGER.error("save pdf failed.", e);
            return false;
        }
    }

    /**
     * One entry per signed field. A signature holds when it verifies; whether it covers the whole
     * document is reported beside it.
     */
    public List<PdfSignatureInfo> getSignatures() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        List<PdfSignatureInfo> signatures = new ArrayList<PdfSignatureInfo>();
        for (String name : form.getSignedFieldNames()) {
            PdfPKCS7 pkcs7 = form.verifySignature(name);
            boolean covers = form.signatureCoversWholeDocument(name);
            boolean valid;
            try {
                valid = pkcs7.verify();
            } catch (SignatureException e) {
                LOGGER.error("verify signature failed. field: {}", name, e);
                valid = false;
            }
            Date signDate = pkcs7.getSignDate() == null ? null : pkcs7.getSignDate().getTime();
            signatures.add(new PdfSignatureInfo(name,
                    pkcs7.getSigningCertificate().getSubjectX500Principal().getName(), signDate, valid, covers));
        }
        return signatures;
    }

    /**
     * Records every word of a page with its start point.
     */
    private static class WordCollector implements TextAssembler {

        private final List<Word> words = new ArrayList<Word>();

        @Override
        public void process(ParsedText text, String contextName) {
            words.addAll(text.getAsPartialWords());
        }

        @Override
        public void process(Word word, String contextName) {
            words.add(word);
        }

        @Override
        public void process(FinalText text, String contextName) {
        }

        @Override
        public void renderText(FinalText text) {
        }

        @Override
        public void renderText(ParsedTextImpl text) {
        }

        @Override
        public FinalText endParsingContext(String contextName) {
            return null;
        }

        @Override
        public String getWordId() {
            return null;
        }

        @Override
        public void setPage(int page) {
        }

        @Override
        public void reset() {
        }
    }
}
