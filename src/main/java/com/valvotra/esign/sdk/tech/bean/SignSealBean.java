package com.valvotra.esign.sdk.tech.bean;

/**
 * The seal to sign with; the constructor used decides the seal type.
 */
public class SignSealBean {

    /**
     * Where the seal comes from: the developer's own seal on the server, an account's seal data
     * given by the caller, or the third-party seal of the developer.
     */
    public enum SealType {
        DEV_SELF_SEAL, DEV_ACCOUT_SEAL, DEV_TG_SEAL
    }

    private final SealType sealType;
    private final String devId;
    private Integer sealId;
    private String userId;
    private String sealData;
    private boolean eventCertSeal;

    /**
     * The developer's own seal with this id, fetched from the server.
     */
    public SignSealBean(String devId, int sealId) {
        this.sealType = SealType.DEV_SELF_SEAL;
        this.devId = devId;
        this.sealId = sealId;
    }

    /**
     * An account's seal; sealData is a SealBean in JSON form. eventCertSeal selects the
     * event-certificate (short hash) routes.
     */
    public SignSealBean(String devId, String userId, String sealData, boolean eventCertSeal) {
        this.sealType = SealType.DEV_ACCOUT_SEAL;
        this.devId = devId;
        this.userId = userId;
        this.sealData = sealData;
        this.eventCertSeal = eventCertSeal;
    }

    /**
     * The developer's third-party seal, fetched from the server.
     */
    public SignSealBean(String devId) {
        this.sealType = SealType.DEV_TG_SEAL;
        this.devId = devId;
    }

    public SealType getSealType() {
        return sealType;
    }

    public String getDevId() {
        return devId;
    }

    public Integer getSealId() {
        return sealId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSealData() {
        return sealData;
    }

    public boolean isEventCertSeal() {
        return eventCertSeal;
    }
}
