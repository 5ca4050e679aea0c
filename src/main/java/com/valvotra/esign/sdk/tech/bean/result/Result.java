package com.valvotra.esign.sdk.tech.bean.result;

/**
 * Outcome of an SDK call: errCode 0 is success; sdkError marks errors raised by the SDK itself
 * rather than by the server.
 */
public class Result {

    private int errCode;
    private String msg;
    private boolean sdkError;

    public Result() {
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSdkError() {
        return sdkError;
    }

    public void setSdkError(boolean sdkError) {
        this.sdkError = sdkError;
    }
}
