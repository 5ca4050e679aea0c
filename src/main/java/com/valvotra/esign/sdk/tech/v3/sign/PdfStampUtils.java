/*
 * Static OpenPDF helpers. They fill and flatten a form into a byte array, tell whether a file has
 * form fields, and draw an image over a page's content, either at a given point or anchored at the
 * top right of an A4-sized page. stampFile and stampBytes work on page 1 only. They write or
 * return the stamped document only after the stamper is closed, because closing is what writes it
 * out.
 */
package com.valvotra.esign.sdk.tech.v3.sign;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImage;
import com.lowagie.text.pdf.PdfIndirectObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import esign.utils.exception.ErrorCode;
import esign.utils.exception.ServiceException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <p>
 * Title: PdfStampUtils
 * </p>
 * <p>
 * Description: 对pdf盖章
 * </p>
 * 
 */
public class PdfStampUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(PdfStampUtils.class);

    /**
     * Fields are set and the form is flattened on one stamper. Its close in finally writes the
     * result into the buffer, which is then copied out. Any exception from filling is rethrown as
     * FILL_FORM_FAILED, with the original exception as its cause.
     */
    public static byte[] fillFormFields(PdfReader reader, Map<String, Object> userFormkeyvaluepair)
            throws ServiceException, IOException, DocumentException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PdfStamper pdfStamper = null;
        byte[] bytes = null;
        try {
            pdfStamper = new PdfStamper(reader, byteArrayOutputStream);

            fillFields(pdfStamper.getAcroFields(), userFormkeyvaluepair);

            pdfStamper.setFormFlattening(true);
        } catch (Exception e) {
            throw ErrorCode.FILL_FORM_FAILED.withCause(e);
        } finally {
            if (pdfStamper != null) {
                // The buffer holds the finished document only after this close.
                pdfStamper.close();
            }
            if (byteArrayOutputStream != null) {
                bytes = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
            }
        }

        LOGGER.info("create pdf by modify pdf Template end.");
        return bytes;
    }

    private static void fillFields(AcroFields form,
                                   Map<String, Object> userFormkeyvaluepair) throws IOException, DocumentException {
        // Iterates the document's fields rather than the map. Map keys with no matching field are
        // ignored, and fields whose value is null or absent keep their content.
        Map<String, ?> fields = form.getAllFields();
        Iterator<String> it = fields.keySet().iterator();
        while (it.hasNext()) {
            String keyname = it.next();
            if (null != userFormkeyvaluepair.get(keyname)) {
                // Any value type is written as its toString(); for example, the Integer 42 becomes
                // the text 42.
                form.setField(keyname, userFormkeyvaluepair.get(keyname).toString());
            }
        }

    }

    /**
     * add image
     */
    public static void addImageAt(PdfStamper stamper, Image image, float x, float y, int pageNum)
            throws IOException, DocumentException {
        // The image is added to the document body once and its reference is set on the image, so
        // the page content refers to this indirect object.
        PdfImage stream = new PdfImage(image, "", null);
        PdfIndirectObject ref = stamper.getWriter().addToBody(stream);

        image.setDirectReference(ref.getIndirectReference());

        // The position is the image's lower-left corner in page units. getOverContent draws above
        // the existing page content, and pageNum counts from 1.
        image.setAbsolutePosition(x, y);
        PdfContentByte over = stamper.getOverContent(pageNum);

        over.addImage(image);
    }

    /**
     * add image, positioned at the page size minus the scaled image size
     */
    public static void addImageBottomRight(PdfStamper stamper, byte[] image, float scaledWidth,
                                           float scaledHeight, int pageNum) throws IOException, DocumentException {
        // 获取图片
        Image pic = Image.getInstance(image);
        // scaleAbsolute sets the exact width and height, ignoring the aspect ratio.
        pic.scaleAbsolute(scaledWidth, scaledHeight);

        // 获取图片的大小位置
        float x = PageSize.A4.getWidth() - pic.getScaledWidth();
        // The position is computed for an A4 page whatever the real page size. A4 is 595 by 842
        // points, so a 100 by 50 image lands at (495, 792); that is the top-right corner, because
        // PDF y values grow upward.
        float y = PageSize.A4.getHeight() - pic.getScaledHeight();

        addImageAt(stamper, pic, x, y, pageNum);
    }

    /**
     * @param image (byte[])
     */
    public static void addImageAtPosition(PdfStamper stamper, byte[] image, float scaledWidth,
                                          float scaledHeight, float x, float y, int pageNum)
            throws IOException, DocumentException {
        // set the image's absolute position
        Image pic = Image.getInstance(image);
        pic.scaleAbsolute(scaledWidth, scaledHeight);

        addImageAt(stamper, pic, x, y, pageNum);

    }

    /**
     * check the pdf file that has form field or not
     */
    public static boolean hasFormFields(String pdfFile) throws IOException {
        // The reader is closed whether or not reading fails. A file whose form has no fields gives
        // false.
        PdfReader reader = null;
        boolean flag = false;

        try {
            reader = new PdfReader(pdfFile);
            AcroFields form = reader.getAcroFields();
            flag = !form.getAllFields().isEmpty();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return flag;
    }

    /**
     * @param src (pdf文件)
     * @param dest (输出文件)
     */
    public static void stampFile(String src, String dest, byte[] image, float scaledWidth,
                                 float scaledHeight) throws IOException, DocumentException {
        // A null image returns at once, so no destination file is created.
        if (null == image) {
            return;
        }
        PdfReader reader = null;
        PdfStamper stamper = null;
        FileOutputStream out = null;
        try {
            reader = new PdfReader(src);

            out = new FileOutputStream(dest);
            stamper = new PdfStamper(reader, out);

            addImageBottomRight(stamper, image, scaledWidth, scaledHeight, 1);
        } finally {
            if (stamper != null) {
                stamper.close();
            }
            // Closes the file also when the stamper could not be created.
            if (out != null) {
                out.close();
            }
            if (reader != null) {
                reader.close();
            }

        }
    }

    public static byte[] stampBytes(byte[] src, byte[] image, float scaledWidth, float scaledHeight)
            throws IOException, DocumentException {
        if (null == image) {
            // A null image returns the very same src array, not a copy.
            return src;
        }
        PdfReader reader = null;
        PdfStamper stamper = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            reader = new PdfReader(src);
            stamper = new PdfStamper(reader, output);

            addImageBottomRight(stamper, image, scaledWidth, scaledHeight, 1);
        } finally {
            if (stamper != null) {
                stamper.close();
            }
            if (reader != null) {
                reader.close();
            }

        }
        // the stamper writes the document out when closed
        return output.toByteArray();
    }

}
