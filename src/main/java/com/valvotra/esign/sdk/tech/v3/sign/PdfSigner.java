/*
 * Holds one PDF at a time through a reader and its cached form fields, and drives an
 * external-signature flow. The document is first opened from a path, bytes or a stream.
 * prepareSignature places a seal image in a named field and reserves room for the signature.
 * getRangeData returns the bytes that must be signed elsewhere, and injectSignature writes the
 * result into the reserved room. Subclasses supply field positions through getFieldAppearance. The
 * reader, stamper, appearance and source stream are shared fields, and close() releases them all;
 * it must run before a second prepareSignature.
 */
package com.valvotra.esign.sdk.tech.v3.sign;

import com.valvotra.esign.sdk.tech.v3.util.DateUtils;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import esign.utils.StringUtil;
import esign.utils.exception.ErrorCode;
import esign.utils.exception.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PdfSigner {

    private static final Logger LOGGER = LoggerFactory.getLogger(PdfSigner.class);

    /**
     * Bytes reserved for the signature. The placeholder takes 6000 * 2 + 2 = 12002 bytes because
     * it is written as hex inside angle brackets.
     */
    protected static final int SIGNATURE_SIZE = 6000;

    /**
     * reader
     */
    protected PdfReader reader;
    /**
     * stamper
     */
    protected PdfStamper stamper;

    /**
     * appearance
     */
    protected PdfSignatureAppearance appearance;

    /**
     * Remembered from the last successful open, so openFile and openBytes reopen with it. It is
     * null until a password has been given.
     */
    protected byte[] ownerPassword = null;

    protected AcroFields form;

    /**
     * Kept only so that the stream handed to openStream can be closed by the next open or by
     * close().
     */
    private InputStream sourceStream;

    // ====================== File Operation ===================

    public void openFile(File srcFile) throws ServiceException {

        openPath(srcFile.getAbsolutePath(), ownerPassword);
    }

    public void openPath(String srcFile, byte[] ownerPassword) throws ServiceException {
        try {

            if (StringUtil.isEmpty(srcFile)) {
                throw ErrorCode.SRC_FILE_EMPTY.toException();
            }

            // An earlier reader is closed before it is replaced, so one signer never holds two
            // open readers.
            if (reader != null) {
                reader.close();
            }
            reader = new PdfReader(srcFile, ownerPassword);

            // Stored only after the reader opened, so a failed open leaves the previous password
            // in place.
            this.ownerPassword = ownerPassword;

            // Cached for hasField, removeFields and subclasses that read field positions.
            this.form = reader.getAcroFields();
        } catch (IOException e) {
            LOGGER.error("open pdf failed.", e);
            throw ErrorCode.OPEN_PDF_FAILED.withArgs(e.getMessage());
        }
    }

    public void openBytesWithPassword(byte[] fileByte, byte[] ownerPassword) throws ServiceException {
        openStream(new ByteArrayInputStream(fileByte), ownerPassword);
    }

    public void openBytes(byte[] fileByte) throws ServiceException {
        // Unlike openBytesWithPassword, this keeps the password from the previous open.
        openStream(new ByteArrayInputStream(fileByte), ownerPassword);
    }

    public void openStream(InputStream srcFileStream, byte[] ownerPassword) throws ServiceException {

        try {

            if (null == srcFileStream) {
                throw ErrorCode.SRC_FILE_EMPTY.toException();
            }
            if (reader != null) {
                reader.close();
            }
            if (null != sourceStream) {
                sourceStream.close();
            }
            // The signer now owns this stream and closes it in close() or in the next openStream.
            sourceStream = srcFileStream;
            reader = new PdfReader(srcFileStream, ownerPassword);

            this.ownerPassword = ownerPassword;

            this.form = reader.getAcroFields();
        } catch (IOException e) {
            LOGGER.error("open pdf failed.", e);
            throw ErrorCode.OPEN_PDF_FAILED.withArgs(e.getMessage());
        }

    }

    // ====================== Signer Prepare & Inject signature ===================

    public void prepareSignature(String fieldName, OutputStream outputStream, Image sealImage,
                                 String reason) throws ServiceException {

        // A stamper or appearance still set from an earlier signing round blocks a new one until
        // close() clears them.
        if (stamper != null) {
            LOGGER.error("pdf operation status is illegal. Stamper is in process");
            throw ErrorCode.ILLEGAL_OPERATION_STATE.withArgs("multi-stamper in process at the same time.");
        }

        if (appearance != null) {
            LOGGER.error("pdf operation status is illegal. Appearance is in process");
            throw ErrorCode.ILLEGAL_OPERATION_STATE.withArgs("multi-appearance in process at the same time.");
        }

        File tmpFile = null;
        try {
            // If this fails, tmpFile stays null and createSignature builds the output in memory
            // instead, so the failure is only logged.
            tmpFile = File.createTempFile("pdf", null);
        }
        catch (IOException e) {
            LOGGER.warn("create temp file exception. May no permission. ", e);
        }

        // Version char 0 keeps the original PDF version. Append mode true adds the signature as an
        // incremental update after the existing bytes.
        try {

            // 设置传输流
            stamper = PdfStamper.createSignature(reader, outputStream, (char) 0, tmpFile, true);

            // 创建印章外观对象
            this.appearance = stamper.getSignatureAppearance();
            // A field unknown to getFieldAppearance yields null here. The resulting
            // NullPointerException is caught below and reported as PREPARE_SIGNATURE_FAILED.
            this.appearance.setVisibleSignature(getFieldAppearance(fieldName).position,
                getFieldAppearance(fieldName).page, fieldName);
            // 设置签名时间
            this.appearance.setSignDate(Calendar.getInstance());

            // 设置印章镜像
            this.appearance.setSignatureGraphic(sealImage);
            // 设置渲染模式，仅印章图形
            this.appearance.setRender(PdfSignatureAppearance.SignatureRenderGraphic);
            // With no certificate chain, the appearance needs layer-2 text, even in graphic mode.
            this.appearance.setLayer2Text("");
            // Without the old validity layers, which OpenPDF adds by default, only the seal shows.
            this.appearance.setAcro6Layers(true);

            // Signature dict
            PdfSignature dictionary = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
            // The dictionary date is taken from the appearance, so both record the same instant.
            dictionary.setDate(new PdfDate(appearance.getSignDate()));
            dictionary.setReason(reason);
            // The location is the local host address and the current formatted date, joined by a
            // comma.
            dictionary.setLocation(MessageFormat.format("{0},{1}", InetAddress.getLocalHost().getHostAddress(),
                DateUtils.formatDate(new Date())));
            this.appearance.setCryptoDictionary(dictionary);

            HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
            exc.put(PdfName.CONTENTS, SIGNATURE_SIZE * 2 + 2);
            // preClose writes everything except the Contents placeholder. Afterwards the range
            // stream covers exactly the bytes to sign.
            this.appearance.preClose(exc);

        } catch (Exception e) {
            LOGGER.error("prepare signature exception.", e);
            throw ErrorCode.PREPARE_SIGNATURE_FAILED.withArgs(e.getMessage());
        }
    }

    /**
     * 获取签名域的页码和位置<br/>
     */
    public abstract FieldPosition getFieldAppearance(String fieldName);

    /**
     * getRangeData:(getRangeData from field) <br/>
     */
    public byte[] getRangeData() throws ServiceException {

        // Null means prepareSignature has not run since the last close().
        if (appearance == null) {
            return null;
        }

        // 获取摘要前数据流
        InputStream rangeStream = null;

        try {

            rangeStream = appearance.getRangeStream();

            //toByteArray
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int MAXBUFFERSIZE = 1024;
            byte[] buf = new byte[MAXBUFFERSIZE];
            int n = 0;
            // Copies the range stream in 1024-byte chunks until read returns -1.
            while (-1 != (n = rangeStream.read(buf, 0, MAXBUFFERSIZE))) {
                out.write(buf, 0, n);
            }

            return out.toByteArray();

        } catch (Exception e) {

            LOGGER.error("get range stream from pdf failed.", e);
            throw ErrorCode.RANGE_STREAM_FAILED.withArgs(e.getMessage());
        } finally {

            // The range stream is closed even when copying failed; an error on close is only
            // logged.
            try {
                if (rangeStream != null) {
                    rangeStream.close();
                }
            } catch (IOException e) {
                LOGGER.error("close stream exception: ", e);
            }
        }
    }

    /**
     * injectSignature:(注入签名) <br/>
     */
    public void injectSignature(byte[] signResult) throws IOException, DocumentException {

        // The signature is zero-padded to SIGNATURE_SIZE. For example, a 2000-byte result gets
        // 4000 zero bytes after it; hex writing turns the 6000 bytes into 12000 characters plus
        // two brackets, which exactly fills the 12002 bytes reserved in prepareSignature. A result
        // longer than 6000 bytes makes arraycopy throw IndexOutOfBoundsException.
        byte[] ext = new byte[SIGNATURE_SIZE];
        System.arraycopy(signResult, 0, ext, 0, signResult.length);

        PdfString encoded = new PdfString(ext);
        encoded = encoded.setHexWriting(true);
        PdfDictionary sigDict = new PdfDictionary();
        sigDict.put(PdfName.CONTENTS, encoded);
        // Writes the Contents into the gap left by preClose. The appearance itself stays set until
        // close().
        appearance.close(sigDict);
        // Closing the appearance has closed and finished the stamper.
        stamper = null;
    }

    // ====================== close & release resource ===================

    /**
     * close:(资源释放). <br/>
     */
    public void close() {
        try {

            // The stamper is closed first because it writes the document out from the still-open
            // reader.
            if (null != stamper) {
                stamper.close();
                stamper = null;
            }

        } catch (Exception e) {
            // A stamper failure is only logged, so the source stream and the reader are still
            // released.
            LOGGER.error("close pdf failed.", e);
        }

        try {
            if (null != sourceStream) {
                sourceStream.close();
                sourceStream = null;
            }
        } catch (IOException e) {
            LOGGER.error("close src stream failed.", e);
        }

        if (null != reader) {
            reader.close();
            reader = null;
        }

        // Clearing the appearance lets the next prepareSignature pass its state check.
        appearance = null;
    }

    /**
     * get reader
     */
    protected PdfReader getReader() {
        return reader;
    }

    protected void removeFields(List<String> fields) {
        for (String field : fields) {
            // Works on the form cached at the last open.
            form.removeField(field);
        }
    }

    protected boolean hasField(String fieldName) {
        // A field counts as present when the cached form has an item for that name.
        return form.getFieldItem(fieldName) != null;
    }
}
