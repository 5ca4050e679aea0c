package com.valvotra.tgpdfsign.signature;

/**
 * Where a seal goes when it is placed by position: the lower-left corner (posX, posY) on page
 * posPage.
 */
public class SignatureSettings {

    private float posX;
    private float posY;
    private String posPage;
    private int signType;
    /**
     * When true, the sign time is written just under the seal.
     */
    private boolean addSignTime;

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

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public boolean isAddSignTime() {
        return addSignTime;
    }

    public void setAddSignTime(boolean addSignTime) {
        this.addSignTime = addSignTime;
    }
}
