/*
 * Runs SignServiceImpl end to end against the server returned by TestPdfs.server(), started once
 * for the class. Before each test, writeSource builds a fresh one-page PDF held both as the bytes
 * pdf and as the file src, with dst as the output path. The tests cover text signing and
 * verification, sign detail lookup, and PDF signing by position and by keyword with several seal
 * sources, plus the error codes returned for bad input. assertSigned checks that a PDF carries one
 * valid whole-document signature by the given account, and hands back the form fields for position
 * checks.
 */
package com.valvotra.esign.sdk.tech.service.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.valvotra.esign.sdk.tech.TestPdfs;
import com.valvotra.esign.sdk.tech.bean.PosBean;
import com.valvotra.esign.sdk.tech.bean.SignIdentifyBean;
import com.valvotra.esign.sdk.tech.bean.SignPDFDocBean;
import com.valvotra.esign.sdk.tech.bean.SignSealBean;
import com.valvotra.esign.sdk.tech.bean.result.GetSignDetailResult;
import com.valvotra.esign.sdk.tech.bean.result.Result;
import com.valvotra.esign.sdk.tech.bean.result.SignDataResult;
import com.valvotra.esign.sdk.tech.bean.result.VerifyPdfResult;
import com.valvotra.esign.sdk.tech.bean.result.VerifySignResult;
import com.valvotra.esign.sdk.tech.impl.constants.SignType;
import com.valvotra.esign.sdk.tech.service.SignService;
import com.valvotra.tgpdfsign.sign.PdfSignatureInfo;

import esign.server.StubSignServer;
import esign.utils.exception.SdkErrors;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignServiceImplTest {

    /**
     * The project id also serves as the developer account, and signers made with it are checked
     * for "CN=" plus this id.
     */
    private static final String DEV = TestPdfs.PROJECT_ID;

    private static StubSignServer server;

    private final SignService service = new SignServiceImpl();

    @TempDir
    File dir;

    private String src;

    private String dst;

    private byte[] pdf;

    @BeforeAll
    static void startServer() throws Exception {
        server = TestPdfs.server();
    }

    @BeforeEach
    void writeSource() throws Exception {
        // The text holds "SELLER", which the keyword tests search for.
        pdf = TestPdfs.textPdf("Contract text. Signed by: SELLER");
        src = new File(dir, "src.pdf").getPath();
        dst = new File(dir, "dst.pdf").getPath();
        Files.write(new File(src).toPath(), pdf);
    }

    @Test
    void signsAndVerifiesTexts() {
        SignDataResult text = service.localTextSign("hello");
        assertEquals(0, text.getErrCode(), text.getMsg());
        assertNotNull(text.getSignId());
        VerifySignResult verified = service.verifySignResult("hello", text.getSignResult());
        assertEquals(0, verified.getErrCode(), verified.getMsg());
        assertTrue(verified.getCertBean().getSubject().contains(DEV));
        // Changing the text by one character must fail with VERIFY_FAILED, not with some other
        // code.
        assertEquals(SdkErrors.VERIFY_FAILED.getCode(), service.verifySignResult("hello!", text.getSignResult()).getErrCode());
        byte[] tampered = Base64.getDecoder().decode(text.getSignResult());
        // Flips the lowest bit of the byte 300 from the end of the CMS; only a non-zero code is
        // required here.
        tampered[tampered.length - 300] ^= 1;
        assertNotEquals(0, service.verifySignResult("hello", Base64.getEncoder().encodeToString(tampered)).getErrCode());

        // With an account argument, the signer subject contains that account instead of the
        // developer id.
        SignDataResult alice = service.localTextSign("alice", "hello");
        assertTrue(service.verifySignResult("hello", alice.getSignResult()).getCertBean().getSubject().contains("alice"));
        assertEquals(0, service.localSafeTextSign("alice", "hello", "123456").getErrCode());
        assertTrue(service.verifySignResult("hello", service.localSignData("alice", "hello").getSignResult())
                .getCertBean().getSubject().contains("alice"));
        // The three-argument form takes the developer id first, then the account and the text.
        assertEquals(0, service.localSignData(DEV, "alice", "hello").getErrCode());
        assertEquals(0, service.localSafeSignData(DEV, "alice", "hello", "123456").getErrCode());
    }

    @Test
    void textInputsAreChecked() {
        // Traced codes: empty text alone gives 6302, but with an empty account the account is
        // reported first as 1025; null text also gives 6302.
        assertEquals(6302, service.localTextSign("").getErrCode());
        assertEquals(1025, service.localTextSign("", "hello").getErrCode());
        assertEquals(6302, service.localTextSign("alice", null).getErrCode());
        // An empty code gives 1002, an empty source text 6302 and an empty signature 9001.
        assertEquals(1002, service.localSafeTextSign("alice", "hello", "").getErrCode());
        assertEquals(6302, service.verifySignResult("", "sig").getErrCode());
        assertEquals(9001, service.verifySignResult("hello", "").getErrCode());
    }

    @Test
    void looksUpTheSignDetail() {
        // The detail is looked up by the signId of a fresh signature, and its signers and
        // signature must match that call exactly.
        SignDataResult text = service.localTextSign("bob", "detail");
        GetSignDetailResult detail = service.getSignDetail(text.getSignId());
        assertEquals(0, detail.getErrCode(), detail.getMsg());
        assertEquals("bob", detail.getSigners());
        assertEquals(text.getSignResult(), detail.getSignature());
        assertNotNull(detail.getSignCert());
        // An empty id gives 1035, while an unknown id is only required to fail.
        assertEquals(1035, service.getSignDetail("").getErrCode());
        assertNotEquals(0, service.getSignDetail("no-such-id").getErrCode());
    }

    @Test
    void signsWithTheDevelopersSealAndVerifies() throws Exception {
        Result file = service.localSignPDF(DEV, src, dst, position("1", 100, 400), 0, SignType.Single, null);
        assertEquals(0, file.getErrCode(), file.getMsg());
        byte[] signed = Files.readAllBytes(new File(dst).toPath());
        AcroFields fields = assertSigned(signed, DEV);
        String name = fields.getSignedFieldNames().get(0);
        float[] place = fields.getFieldPositions(name);
        // getFieldPositions yields page, llx, lly and so on, so the first three values are
        // compared with 0.5 tolerance for float rounding, for example {1, 100, 400}.
        assertArrayEquals(new float[] {1, 100, 400}, new float[] {place[0], place[1], place[2]}, 0.5f);
        // A timestamp token must be present, so this path attaches one to the CMS.
        assertNotNull(fields.verifySignature(name).getTimeStampToken());
        VerifyPdfResult verified = service.localVerifyPdf(dst, "");
        assertTrue(verified.getSignatures().get(0).isValid());

        // posType 1 selects the keyword search, and x offset 10 shifts the seal right of the
        // keyword's start point.
        PosBean keyword = position(null, 10, 0);
        keyword.setKey("SELLER");
        keyword.setPosType(1);
        // The second signature is added to bytes that are already signed, so the result must hold
        // two signatures.
        byte[] twice = service.localSignPDF(DEV, "alice", server.getSealData(), signed, keyword, SignType.Key, "b.pdf").getStream();
        List<PdfSignatureInfo> both = service.localVerifyPdf(twice).getSignatures();
        assertEquals(2, both.size());
        assertTrue(both.get(0).isValid() && both.get(1).isValid());
        // The earlier developer signature no longer covers the whole document, because the second
        // one is appended after its signed range.
        assertFalse(both.stream().filter(s -> s.getSigner().contains("CN=" + DEV)).findFirst().get().isCoversWholeDocument());

        // Byte 11 lies inside the first signed byte range, which starts at 0, so flipping it must
        // break that signature.
        signed[11] ^= 1;
        assertFalse(service.localVerifyPdf(signed).getSignatures().get(0).isValid());

        // Stream form of the developer-seal call, placing the seal at (50, 50) on page 1.
        byte[] stream = service.localSignPDF(DEV, pdf, position("1", 50, 50), 0, SignType.Single, "a.pdf").getStream();
        assertSigned(stream, DEV);
    }

    @Test
    void signsWithAnAccountsSealByPositionAndKeyword() throws Exception {
        String seal = server.getSealData();
        assertEquals(0, service.localSignPDF(DEV, "alice", seal, src, dst, position("1", 300, 300), SignType.Single, null).getErrCode());
        assertSigned(Files.readAllBytes(new File(dst).toPath()), "alice");

        PosBean keyword = position(null, 10, 0);
        keyword.setKey("SELLER");
        keyword.setPosType(1);
        byte[] signed = service.localSignPDF(DEV, "alice", seal, pdf, keyword, SignType.Key, "a.pdf").getStream();
        AcroFields fields = assertSigned(signed, "alice");
        float[] place = fields.getFieldPositions(fields.getSignedFieldNames().get(0));
        // "SELLER" comes after the other words of the page's first line, so its start lies right
        // of x=100 and the line sits above y=700.
        assertTrue(place[1] > 100 && place[2] > 700, "seal beside the keyword near the top of the page");

        keyword.setKey("NOWHERE");
        Result missing = service.localSignPDF(DEV, "alice", seal, pdf, keyword, SignType.Key, "a.pdf");
        // The keyword miss comes back as SIGN_FAILED, carrying PdfSigner's 2004 in the message.
        assertEquals(SdkErrors.SIGN_FAILED.getCode(), missing.getErrCode());
        assertEquals("sign failed: 2004", missing.getMsg());
        // With posType 0, a Key sign and a null page give 2003, whether the key is "SELLER" or
        // empty.
        keyword.setPosType(0);
        assertEquals(2003, service.localSignPDF(DEV, "alice", seal, pdf, keyword, SignType.Key, "a.pdf").getErrCode());
        keyword.setKey("");
        assertEquals(2003, service.localSignPDF(DEV, "alice", seal, src, dst, keyword, SignType.Key, null).getErrCode());
        // An empty page string in a position sign gives 1035.
        assertEquals(1035, service.localSignPDF(DEV, "alice", seal, src, dst, position("", 1, 1), SignType.Single, null).getErrCode());
    }

    @Test
    void signsWithAnSmsCodeAndAMobile() throws Exception {
        String seal = server.getSealData();
        PosBean pos = position("1", 100, 100);
        // File and stream forms with a code, then the forms that also take a mobile number and
        // "1".
        assertEquals(0, service.localSafeSignPDF(DEV, "carol", seal, src, dst, pos, SignType.Single, null, "123456").getErrCode());
        assertSigned(Files.readAllBytes(new File(dst).toPath()), "carol");
        assertSigned(service.localSafeSignPDF(DEV, "carol", seal, pdf, pos, SignType.Single, "a.pdf", "123456").getStream(), "carol");
        assertEquals(0, service.localSafeSignPDF3rd(DEV, "carol", seal, src, dst, pos, SignType.Single, null, "13800000000", "1").getErrCode());
        assertSigned(service.localSafeSignPDF3rd(DEV, "carol", seal, pdf, pos, SignType.Single, "a.pdf", "13800000000", "1").getStream(), "carol");
        // An empty code gives 1002 even though the source file is missing, so the code is checked
        // before the file is opened, which on its own gives 2005.
        assertEquals(1002, service.localSafeSignPDF(DEV, "carol", seal, "/no/such.pdf", dst, pos, SignType.Single, null, "").getErrCode());
    }

    @Test
    void signsWithAnEventCertificateAndFinishesIt() throws Exception {
        String seal = server.getSealData();
        PosBean pos = position("1", 100, 100);
        // Traced: "dave" signs the file, the same account's stream sign then returns 1037, and
        // each new account after that succeeds.
        assertEquals(0, service.localSignPDFByEvent(DEV, "dave", seal, src, dst, pos, SignType.Single, null).getErrCode());
        assertSigned(Files.readAllBytes(new File(dst).toPath()), "dave");
        assertEquals(1037, service.localSignPDFByEvent(DEV, "dave", seal, pdf, pos, SignType.Single, "a.pdf").getErrCode());
        assertSigned(service.localSignPDFByEvent(DEV, "erin", seal, pdf, pos, SignType.Single, "a.pdf").getStream(), "erin");
        assertEquals(0, service.localSafeSignPDFByEvent(DEV, "frank", seal, src, dst, pos, SignType.Single, null, "1").getErrCode());
        assertSigned(service.localSafeSignPDFByEvent(DEV, "grace", seal, pdf, pos, SignType.Single, "a.pdf", "1").getStream(), "grace");
    }

    @Test
    void signsWithTheThirdPartySealAndFromBeans() throws Exception {
        // These calls take no account, and the signer must be the developer id.
        assertEquals(0, service.localSignPDFByTG(DEV, src, dst, position("1", 100, 100), SignType.Single, null).getErrCode());
        assertSigned(Files.readAllBytes(new File(dst).toPath()), DEV);
        assertSigned(service.localSignPDFByTG(DEV, pdf, position("1", 100, 100), null, "a.pdf").getStream(), DEV);

        SignPDFDocBean document = new SignPDFDocBean(pdf, "beans.pdf");
        // Bean forms: SignSealBean(DEV, 0) signs as the developer, and the four-argument seal with
        // an account signs as "heidi".
        assertSigned(service.localSignPDF(document, new SignSealBean(DEV, 0), position("1", 10, 10), SignType.Single).getStream(), DEV);
        assertSigned(service.localSafeSignPDF(document, new SignSealBean(DEV, "heidi", server.getSealData(), false),
                position("1", 10, 10), SignType.Single, new SignIdentifyBean("123456")).getStream(), "heidi");
    }

    @Test
    void documentsAndSealsAreChecked() throws Exception {
        PosBean pos = position("1", 100, 100);
        // dst now holds text that is not a PDF: verifying it by path gives 2005 and by bytes 9007,
        // a missing source gives 2005, a null dst 1011, an empty developer id 9004, an empty seal
        // 3006 and a non-JSON seal 3007.
        Files.write(new File(dst).toPath(), "not a pdf".getBytes());
        assertEquals(2005, service.localVerifyPdf(dst).getErrCode());
        assertEquals(9007, service.localVerifyPdf("not a pdf".getBytes()).getErrCode());
        assertEquals(2005, service.localSignPDF(DEV, dst + ".missing", dst, pos, 0, SignType.Single, null).getErrCode());
        assertEquals(1011, service.localSignPDF(DEV, src, null, pos, 0, SignType.Single, null).getErrCode());
        assertEquals(9004, service.localSignPDF("", src, dst, pos, 0, SignType.Single, null).getErrCode());
        assertEquals(3006, service.localSignPDF(DEV, "alice", "", src, dst, pos, SignType.Single, null).getErrCode());
        assertEquals(3007, service.localSignPDF(DEV, "alice", "not json", src, dst, pos, SignType.Single, null).getErrCode());
    }

    /**
     * The page stays a string so keyword positions can pass null, and position signs can pass ""
     * to test the 1035 check.
     */
    private static PosBean position(String page, float x, float y) {
        PosBean pos = new PosBean();
        pos.setPosPage(page);
        pos.setPosX(x);
        pos.setPosY(y);
        return pos;
    }

    /** The PDF's one signature holds, covers the document and was made by the account. */
    private AcroFields assertSigned(byte[] signed, String account) throws Exception {
        // The error code is checked first so that a failure shows the service's message.
        VerifyPdfResult verified = service.localVerifyPdf(signed);
        assertEquals(0, verified.getErrCode(), verified.getMsg());
        assertEquals(1, verified.getSignatures().size());
        assertTrue(verified.getSignatures().get(0).isValid());
        // This would fail on any PDF with a later signature, so it is used only on PDFs signed
        // once.
        assertTrue(verified.getSignatures().get(0).isCoversWholeDocument());
        assertTrue(verified.getSignatures().get(0).getSigner().contains("CN=" + account));
        // A fresh reader over the same bytes supplies the fields callers use for names and widget
        // positions.
        return new PdfReader(signed).getAcroFields();
    }
}
