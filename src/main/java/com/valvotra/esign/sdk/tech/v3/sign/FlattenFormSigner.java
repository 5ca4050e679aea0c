package com.valvotra.esign.sdk.tech.v3.sign;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfStamper;

import esign.utils.exception.ErrorCode;
import esign.utils.exception.ServiceException;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 无表单pdf文件签章
 * 
 * 
 */
public final class FlattenFormSigner extends PdfSigner {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlattenFormSigner.class);

    /**
     * field's position map (in the pdf format, fields belong to actual pages
     * that pending sign) map<fieldName,fieldPos>
     */
    private Map<String, FieldPosition> signatureFields;

    {
        // Initialised per instance, so each signer keeps its own field positions.
        signatureFields = new HashMap<String, FieldPosition>();
    }

    @Override
    public FieldPosition getFieldAppearance(String fieldName) {
        return signatureFields.get(fieldName);
    }

    /**
     * true for a text or a signature field
     */
    public boolean isSignatureField(String fieldName) {

        int fieldTypeCode = getReader().getAcroFields().getFieldType(fieldName);

        if (AcroFields.FIELD_TYPE_TEXT == fieldTypeCode || AcroFields.FIELD_TYPE_SIGNATURE == fieldTypeCode)
            return true;
        else
            return false;
    }

    public void collectSignatureFields(List<String> signatures) throws ServiceException {
        for (String signatureName : signatures) {
            if (this.hasField(signatureName)) {
                // Only the first entry of the list is kept for each name.
                float[] positions = form.getFieldPositions(signatureName);
                signatureFields.put(signatureName, new FieldPosition(positions));
            }
            else { // 签章域不存在
                LOGGER.error("no signature field found. fieldName: {} ", signatureName);
                // On the first missing name, every position collected so far is dropped, so a
                // failed call leaves none behind.
                signatureFields.clear();
                throw ErrorCode.SIGNATURE_FIELD_NOT_FOUND.withArgs(signatureName);
            }
        }
    }

    /**
     * set the flaten pdf forms
     * 
     * @throws ServiceException
     */
    public void flattenForms() throws ServiceException {

        ByteArrayOutputStream baos = null;
        try {

            baos = new ByteArrayOutputStream();
            // The stamper is assigned to the field so that close() below closes it, which writes
            // into baos. The document is then reopened from baos with the same password; after a
            // failure nothing is reopened.
            this.stamper = new PdfStamper(this.getReader(), baos);

            this.stamper.setFormFlattening(true);

        } catch (Exception e) {
            LOGGER.error("set pdf forms flatten failed.", e);
            throw ErrorCode.FLATTEN_FORM_FAILED.toException();
        }
        //close & release file & resource
        this.close();
        //re-open the new stream and resume ownerPassword
        this.openBytesWithPassword(baos.toByteArray(), ownerPassword);
    }
}
