package com.valvotra.esign.sdk.tech.bean.result;

/**
 * Template fill result: the absolute path of the created PDF.
 */
public class FileCreateFromTemplateResult extends Result {

    private String dstPdfFile;

    public String getDstPdfFile() {
        return dstPdfFile;
    }

    public void setDstPdfFile(String dstPdfFile) {
        this.dstPdfFile = dstPdfFile;
    }
}
