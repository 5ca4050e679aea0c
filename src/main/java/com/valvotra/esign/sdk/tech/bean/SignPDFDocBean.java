package com.valvotra.esign.sdk.tech.bean;

/**
 * The PDF to sign: a source and destination file (file mode) or the document bytes (stream mode).
 */
public class SignPDFDocBean {

    private String srcFile;
    private String dstFile;
    private String fileName;
    private byte[] stream;
    private String ownerPassword;

    /**
     * File mode: the signed PDF is saved to dstFile.
     */
    public SignPDFDocBean(String srcFile, String dstFile, String fileName) {
        this.srcFile = srcFile;
        this.dstFile = dstFile;
        this.fileName = fileName;
    }

    /**
     * Stream mode: the signed PDF is returned as bytes only.
     */
    public SignPDFDocBean(byte[] stream, String fileName) {
        this.stream = stream;
        this.fileName = fileName;
    }

    public boolean isStreamMode() {
        return stream != null;
    }

    public String getSrcFile() {
        return srcFile;
    }

    public String getDstFile() {
        return dstFile;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getStream() {
        return stream;
    }

    public String getOwnerPassword() {
        return ownerPassword;
    }

    public void setOwnerPassword(String ownerPassword) {
        this.ownerPassword = ownerPassword;
    }
}
