// Stand-in for the esign.utils library, which can't be had: SDK error codes.
package esign.utils.exception;

import java.text.MessageFormat;

/**
 * SDK errors with code and message; messages with {n} placeholders are filled by MessageFormat.
 */
public enum SdkErrors {
    VERIFY_FAILED(6301, "verify signature failed"),
    UNKNOWN_SEAL_TYPE(3008, "unknown seal type"),
    SEAL_NOT_FOUND(3009, "seal not found"),
    SERVICE_ERROR(9009, "service error {0,number,#}: {1}"),
    SIGN_FAILED(9010, "sign failed: {0,number,#}");

    private final int code;
    private final String message;

    SdkErrors(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public SdkException exception() {
        return new SdkException(code, message);
    }

    public SdkException exceptionWithArgs(Object[] args) {
        return new SdkException(code, MessageFormat.format(message, args));
    }

    /**
     * Takes the cause's code and message and attaches the cause.
     */
    public SdkException exceptionCausedBy(SdkException cause) {
        return new SdkException(cause.getErrCode(), cause.getMsg(), cause);
    }

    public static SdkException exceptionOf(int code, String msg) {
        return new SdkException(code, msg);
    }
}
