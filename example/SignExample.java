/*
 * Runs one full pass through the SDK against a local sign server. It configures the SDK
 * singletons, writes a one-line PDF, signs it at a fixed page position and lists its signatures.
 * It then signs a text, verifies it and looks up its saved sign log. All configuration runs before
 * the first service call, and the server is stopped in a finally block so it shuts down even when
 * a step throws.
 */
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.valvotra.esign.sdk.tech.bean.PosBean;
import com.valvotra.esign.sdk.tech.bean.result.GetSignDetailResult;
import com.valvotra.esign.sdk.tech.bean.result.Result;
import com.valvotra.esign.sdk.tech.bean.result.SignDataResult;
import com.valvotra.esign.sdk.tech.bean.result.VerifyPdfResult;
import com.valvotra.esign.sdk.tech.bean.result.VerifySignResult;
import com.valvotra.esign.sdk.tech.impl.constants.SignType;
import com.valvotra.esign.sdk.tech.impl.model.ModelType;
import com.valvotra.esign.sdk.tech.service.SignService;
import com.valvotra.esign.sdk.tech.service.impl.SignServiceImpl;
import com.valvotra.tech.sdk.adapter.ModelsAdapter;
import com.valvotra.tech.sdk.bean.HttpConnectionConfig;
import com.valvotra.tech.sdk.bean.ProjectConfig;
import com.valvotra.tech.sdk.bean.SignatureConfig;
import com.valvotra.tech.sdk.constants.AlgorithmType;
import com.valvotra.tech.sdk.constants.HttpType;
import com.valvotra.tech.sdk.settings.SdkSettings;

import esign.server.StubSignServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Signs and verifies a PDF and a text through the SDK, against the stand-in e-sign server.
 */
public class SignExample {

    public static void main(String[] args) throws Exception {
        // The project id and secret given to the server are the same values set in ProjectConfig
        // below and passed as devId to localSignPDF. The ITSM url is read from the started server
        // rather than fixed.
        StubSignServer server = StubSignServer.start(0, "demo-project", "demo-secret");
        try {
            ProjectConfig project = new ProjectConfig();
            project.setProjectId("demo-project");
            project.setProjectSecret("demo-secret");
            project.setItsmApiUrl(server.getItsmUrl());
            HttpConnectionConfig http = new HttpConnectionConfig();
            http.setHttpType(HttpType.HTTP.type());
            SignatureConfig signature = new SignatureConfig();
            signature.setAlgorithm(AlgorithmType.HMACSHA256);
            SdkSettings.getInstance().setProjectConfig(project);
            SdkSettings.getInstance().setHttpConnectionConfig(http);
            SdkSettings.getInstance().setSignatureConfig(signature);
            // ModelType constants start with a null url, and this refresh is what fills them from
            // the ITSM API configured just above. It must therefore come after the settings and
            // before any SignService call.
            ModelsAdapter.getInstance().refreshModels(ModelType.class);

            File src = File.createTempFile("example", ".pdf");
            // The signed copy sits beside the temp source under a fixed name, so repeated runs in
            // the same temp directory reuse one destination path.
            File dst = new File(src.getParent(), "example-signed.pdf");
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(src));
            document.open();
            document.add(new Paragraph("Agreement. Signed by: SELLER"));
            // Closing the document finishes writing the PDF, so the source file is complete before
            // it is handed to the signer.
            document.close();

            SignService service = new SignServiceImpl();
            PosBean pos = new PosBean();
            // With SignType.Single the signature goes at this page and point: page "1" at x 100, y
            // 500. The keyword field stays null because Key placement is not used.
            pos.setPosPage("1");
            pos.setPosX(100);
            pos.setPosY(500);
            // This overload signs with the developer's own seal of id 0, fetched from the server,
            // and writes the result to dst in file mode.
            Result signed = service.localSignPDF("demo-project", src.getPath(), dst.getPath(), pos, 0,
                    SignType.Single, null);
            System.out.println("PDF signed: errCode=" + signed.getErrCode() + " -> " + dst);
            // Checks the file actually written to dst, not the Result returned by the signing
            // call.
            VerifyPdfResult pdf = service.localVerifyPdf(dst.getPath());
            pdf.getSignatures().forEach(s -> System.out.println("  signature " + s.getFieldName() + " by "
                    + s.getSigner() + " valid=" + s.isValid()));

            SignDataResult text = service.localTextSign("example text");
            System.out.println("text signed: errCode=" + text.getErrCode() + " signId=" + text.getSignId());
            // Verification needs the same plain text that was signed plus the Base64 signature
            // from localTextSign. The subject printed is the signer certificate's DN.
            VerifySignResult check = service.verifySignResult("example text", text.getSignResult());
            System.out.println("text verified: errCode=" + check.getErrCode() + " signer="
                    + check.getCertBean().getSubject());

            // The signId from localTextSign names the sign log saved during text signing, which is
            // what this lookup fetches.
            GetSignDetailResult detail = service.getSignDetail(text.getSignId());
            System.out.println("sign detail: errCode=" + detail.getErrCode() + " signers=" + detail.getSigners()
                    + " comment=" + detail.getComment());
        } finally {
            server.stop();
        }
    }
}
