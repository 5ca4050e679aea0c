package com.valvotra.esign.sdk.tech.bean;

import com.valvotra.esign.sdk.tech.bean.result.Result;

/**
 * Server answer to GetSignDetail.
 */
public class GetSignDetailBean extends Result {

    private SignDetail signDetail;

    public SignDetail getSignDetail() {
        return signDetail;
    }

    /**
     * One saved sign log: the signer account, document name, Base64 signer certificate and
     * signature.
     */
    public static class SignDetail {

        private String objects;
        private String comment;
        private String signCert;
        private String signature;

        public String getObjects() {
            return objects;
        }

        public String getComment() {
            return comment;
        }

        public String getSignCert() {
            return signCert;
        }

        public String getSignature() {
            return signature;
        }
    }
}
