/*
 * Plain mutable holder with no checks of its own. ParametersValidator only requires the bean
 * itself to be non-null, so any field may reach the signer at its default: null key and page, zero
 * coordinates, posType 0, addSignTime false.
 */
package com.valvotra.esign.sdk.tech.bean;

/**
 * Where to place a signature: a page and coordinates, or a keyword with offsets from it.
 */
public class PosBean {

    private String key;
    private float posX;
    private float posY;
    /**
     * A String rather than an int. The example passes "1" for the first page with SignType.Single.
     */
    private String posPage;
    private int posType;
    private boolean addSignTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public String getPosPage() {
        return posPage;
    }

    public void setPosPage(String posPage) {
        this.posPage = posPage;
    }

    public int getPosType() {
        return posType;
    }

    public void setPosType(int posType) {
        this.posType = posType;
    }

    public boolean isAddSignTime() {
        return addSignTime;
    }

    public void setAddSignTime(boolean addSignTime) {
        this.addSignTime = addSignTime;
    }
}
