package com.valvotra.esign.sdk.tech;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.valvotra.esign.sdk.tech.impl.model.ModelType;
import com.valvotra.tech.sdk.adapter.ModelsAdapter;
import com.valvotra.tech.sdk.bean.HttpConnectionConfig;
import com.valvotra.tech.sdk.bean.ProjectConfig;
import com.valvotra.tech.sdk.bean.SignatureConfig;
import com.valvotra.tech.sdk.constants.AlgorithmType;
import com.valvotra.tech.sdk.constants.HttpType;
import com.valvotra.tech.sdk.settings.SdkSettings;

import esign.server.StubSignServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import javax.imageio.ImageIO;

/**
 * Test helpers: the stand-in server set up as a caller would, and small PDFs and images.
 */
public final class TestPdfs {

    public static final String PROJECT_ID = "test-project";
    public static final String SECRET = "test-secret";

    private static StubSignServer server;

    /** Starts the stand-in server once, points the SDK settings at it and refreshes the models. */
    public static synchronized StubSignServer server() throws Exception {
        if (server == null) {
            server = StubSignServer.start(0, PROJECT_ID, SECRET);
        }
        configure(server.getItsmUrl(), SECRET);
        ModelsAdapter.getInstance().refreshModels(ModelType.class);
        return server;
    }

    /** Fills the settings with the secret algorithm and rebuilds the shared HTTP client. */
    public static void configure(String itsmUrl, String secret) {
        ProjectConfig project = new ProjectConfig();
        project.setProjectId(PROJECT_ID);
        project.setProjectSecret(secret);
        project.setItsmApiUrl(itsmUrl);
        HttpConnectionConfig http = new HttpConnectionConfig();
        http.setHttpType(HttpType.HTTP.type());
        http.setRetry(1);
        SignatureConfig signature = new SignatureConfig();
        signature.setAlgorithm(AlgorithmType.HMACSHA256);
        SdkSettings.getInstance().setProjectConfig(project);
        SdkSettings.getInstance().setHttpConnectionConfig(http);
        SdkSettings.getInstance().setSignatureConfig(signature);
        ModelsAdapter.getInstance().createHttpClient();
    }

    /** A url on this machine at a port where nothing listens. */
    public static String unreachableUrl(String path) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + path;
        }
    }

    /** A one-page PDF with the given line of text. */
    public static byte[] textPdf(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph(text));
        document.close();
        return out.toByteArray();
    }

    /** A one-page PDF with a text field "name" and an empty signature field "sig1". */
    public static byte[] formPdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Form"));
        TextField name = new TextField(writer, new Rectangle(100, 700, 300, 720), "name");
        writer.addAnnotation(name.getTextField());
        PdfFormField sig = PdfFormField.createSignature(writer);
        sig.setWidget(new Rectangle(100, 500, 250, 600), PdfAnnotation.HIGHLIGHT_INVERT);
        sig.setFieldName("sig1");
        sig.setFlags(PdfAnnotation.FLAGS_PRINT);
        writer.addAnnotation(sig);
        document.close();
        return out.toByteArray();
    }

    /** A small red PNG. */
    public static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
