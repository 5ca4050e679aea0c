/*
 * Request body for SaveSignLogNew, whose answer SignLogResult carries the signId that
 * getSignDetail later looks up. All seven fields have setters and no getters, so nothing in this
 * code reads them back once set. Any field left unset stays null.
 */
package com.valvotra.esign.sdk.tech.impl.model;

import esign.utils.modeladapter.model.RequestModel;

/**
 * SaveSignLogNew request: the sign log of one signature.
 */
public class SignLogNewModel extends RequestModel {

    private String accountId;
    private String docHash;
    private String signInfo;
    private String docName;
    private String thirdProjectId;
    private String certId;
    private String certType;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDocHash(String docHash) {
        this.docHash = docHash;
    }

    public void setSignInfo(String signInfo) {
        this.signInfo = signInfo;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setThirdProjectId(String thirdProjectId) {
        this.thirdProjectId = thirdProjectId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }
}
