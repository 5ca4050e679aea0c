/*
 * Checks that PdfTemplateCreater.INSTANCE.createFromTemplate fills the "name" field of a form
 * template and writes the result to the destination path. The template is TestPdfs.formPdf()
 * written into a JUnit temporary directory, and the result must report the destination's absolute
 * path. It also checks that a template path that does not exist surfaces as a ServiceException
 * with CREATE_FROM_TEMPLATE_FAILED.
 */
package com.valvotra.esign.sdk.tech.v3.service.sign.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.valvotra.esign.sdk.tech.TestPdfs;
import com.valvotra.esign.sdk.tech.bean.result.FileCreateFromTemplateResult;
import com.valvotra.esign.sdk.tech.v3.sign.PdfStampUtils;
import com.valvotra.pdf.template.TemplateCreator;

import esign.utils.exception.ErrorCode;
import esign.utils.exception.ServiceException;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfTemplateCreaterTest {

    @TempDir
    File dir;

    @Test
    void writesTheFilledTemplate() throws Exception {
        TestPdfs.configure("http://127.0.0.1:1/itsm", TestPdfs.SECRET);
        File template = new File(dir, "template.pdf");
        Files.write(template.toPath(), TestPdfs.formPdf());
        String dst = new File(dir, "out.pdf").getPath();

        // The third argument is true, and the checks below expect the value as page text with no
        // form fields left, so the filled value ends up flattened into the page.
        FileCreateFromTemplateResult result = PdfTemplateCreater.INSTANCE.createFromTemplate(
                new TemplateCreator(template.getPath(), Map.of("name", "Carol Jones")), dst, true);
        // dst was built with getPath, yet the result must hold its absolute form.
        assertEquals(new File(dst).getAbsolutePath(), result.getDstPdfFile());
        PdfReader reader = new PdfReader(dst);
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Carol Jones"));
        assertFalse(PdfStampUtils.hasFormFields(dst));

        // A missing template must come back as a ServiceException carrying the SDK's own error
        // code, not as a raw I/O error.
        ServiceException e = assertThrows(ServiceException.class, () -> PdfTemplateCreater.INSTANCE.createFromTemplate(
                new TemplateCreator(new File(dir, "missing.pdf").getPath(), Map.of()), dst, true));
        assertEquals(ErrorCode.CREATE_FROM_TEMPLATE_FAILED.getCode(), e.getErrCode());
    }
}
