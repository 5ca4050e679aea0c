// Stand-in for the esign.utils library, which can't be had: the SDK's checked exception.
package esign.utils.exception;

/**
 * Checked exception carrying an error code and a message; getMessage() returns the message.
 */
public class SdkException extends Exception {

    private int errCode;
    private String msg;

    public SdkException() {
    }

    public SdkException(int errCode, String msg) {
        this.errCode = errCode;
        this.msg = msg;
    }

    public SdkException(int errCode, String msg, Throwable cause) {
        super(msg, cause);
        this.errCode = errCode;
        this.msg = msg;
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

    @Override
    public String getMessage() {
        return msg;
    }
}
