// Stand-in for the maker's PDF template library (com.valvotra.pdf.template), which can't be had: fills a
// template's form fields with OpenPDF.
package com.valvotra.pdf.template;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.valvotra.esign.sdk.tech.v3.sign.PdfStampUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.Map;

/**
 * Makes a PDF from a template (a path or an http(s) URL) by filling its form fields with values.
 */
public class TemplateCreator {

    private final String template;
    private final Map<String, Object> values;
    /**
     * Used when the template is fetched from a URL; null means a direct connection.
     */
    private Proxy proxy;
    private String dstFile;

    public TemplateCreator(String template, Map<String, Object> values) {
        this.template = template;
        this.values = values;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setDstFile(String dstFile) {
        this.dstFile = dstFile;
    }

    /**
     * Fills the template's fields, flattening them when flat is set, and writes dstFile. Any
     * failure is an IOException.
     */
    public File create(boolean flat) throws IOException {
        try (InputStream in = template.startsWith("http://") || template.startsWith("https://")
                ? URI.create(template).toURL().openConnection(proxy == null ? Proxy.NO_PROXY : proxy).getInputStream()
                : new FileInputStream(template)) {
            PdfReader reader = new PdfReader(in);
            byte[] bytes = flat ? PdfStampUtils.fillFormFields(reader, values) : fill(reader);
            File file = new File(dstFile);
            Files.write(file.toPath(), bytes);
            return file;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Fills the fields and keeps them as a form.
     */
    private byte[] fill(PdfReader reader) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(reader, out);
        AcroFields form = stamper.getAcroFields();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                form.setField(entry.getKey(), entry.getValue().toString());
            }
        }
        stamper.close();
        return out.toByteArray();
    }
}
