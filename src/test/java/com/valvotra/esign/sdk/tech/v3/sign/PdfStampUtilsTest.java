/*
 * Tests PdfStampUtils on small PDFs from TestPdfs. fillFormFields must both fill and flatten,
 * which hasFormFields and text extraction confirm. stampBytes and stampFile must each add exactly
 * one image draw to page 1, and addImageAtPosition must place the image with the given size and
 * corner. imageCount counts " Do" operators in page 1's content stream.
 */
package com.valvotra.esign.sdk.tech.v3.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.valvotra.esign.sdk.tech.TestPdfs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfStampUtilsTest {

    @TempDir
    File dir;

    @Test
    void fillsAndFlattensFormFields() throws Exception {
        File form = new File(dir, "form.pdf");
        Files.write(form.toPath(), TestPdfs.formPdf());
        assertTrue(PdfStampUtils.hasFormFields(form.getPath()));

        // fillFormFields takes an open reader and returns bytes; because the output has no fields
        // left, filling also flattens them.
        byte[] filled = PdfStampUtils.fillFormFields(new PdfReader(form.getPath()), Map.of("name", "Alice Smith"));
        File out = new File(dir, "filled.pdf");
        Files.write(out.toPath(), filled);
        assertFalse(PdfStampUtils.hasFormFields(out.getPath()));
        assertTrue(new PdfTextExtractor(new PdfReader(filled)).getTextFromPage(1).contains("Alice Smith"));
    }

    @Test
    void stampsTheImageOnPageOne() throws Exception {
        byte[] src = TestPdfs.textPdf("stamp me");
        // With a null image, the very same array comes back (assertSame), not a copy.
        assertSame(src, PdfStampUtils.stampBytes(src, null, 10, 10));
        byte[] stamped = PdfStampUtils.stampBytes(src, TestPdfs.png(), 80, 60);
        assertEquals(1, imageCount(stamped));

        File in = new File(dir, "in.pdf");
        File out = new File(dir, "out.pdf");
        Files.write(in.toPath(), src);
        PdfStampUtils.stampFile(in.getPath(), out.getPath(), TestPdfs.png(), 80, 60);
        assertEquals(1, imageCount(Files.readAllBytes(out.toPath())));

        ByteArrayOutputStream placed = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(new PdfReader(src), placed);
        // Width 50, height 40, x 10 and y 20 on page 1 must appear as the matrix "50 0 0 40 10 20
        // cm", which scales the unit image to 50 by 40 with its lower-left corner at (10, 20).
        PdfStampUtils.addImageAtPosition(stamper, TestPdfs.png(), 50, 40, 10, 20, 1);
        // The stamper is closed before placed is read, because closing is what writes the document
        // out.
        stamper.close();
        // ISO-8859-1 maps each byte to one char, so the raw content stream can be searched as text
        // unchanged.
        assertTrue(new String(new PdfReader(placed.toByteArray()).getPageContent(1), "ISO-8859-1")
                .contains("50 0 0 40 10 20 cm"));
    }

    private static int imageCount(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        String content = new String(reader.getPageContent(1), "ISO-8859-1");
        // Each image is painted by a Do operator, so splitting on " Do" yields one more piece than
        // there are draws; one stamp gives 2 pieces, hence 1. Only page 1 is counted.
        return content.split(" Do").length - 1;
    }
}
