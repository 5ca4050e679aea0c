/*
 * Mutable holder for the request-signing choice and two key strings; all three fields start null
 * and setters store values without checks.
 */
package com.valvotra.tech.sdk.bean;

import com.valvotra.tech.sdk.constants.AlgorithmType;

/**
 * How requests are signed: RSA with the private key, otherwise HMAC with the project secret.
 */
public class SignatureConfig {

    /**
     * Null until set; TestPdfs.configure picks HMACSHA256 and leaves both keys null.
     */
    private AlgorithmType algorithm;
    private String privateKey;
    private String esignPublicKey;

    public AlgorithmType getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(AlgorithmType algorithm) {
        this.algorithm = algorithm;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getEsignPublicKey() {
        return esignPublicKey;
    }

    public void setEsignPublicKey(String esignPublicKey) {
        this.esignPublicKey = esignPublicKey;
    }
}
