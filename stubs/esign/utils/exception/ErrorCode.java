// Stand-in for the esign.utils library, which can't be had: PDF and seal error codes.
package esign.utils.exception;

import java.text.MessageFormat;

/**
 * Error codes of the PDF and seal helpers; messages with {0} are filled by MessageFormat.
 */
public enum ErrorCode {
    SRC_FILE_EMPTY(5001, "source file is empty"),
    OPEN_PDF_FAILED(5002, "open pdf failed: {0}"),
    ILLEGAL_OPERATION_STATE(5003, "illegal operation state: {0}"),
    PREPARE_SIGNATURE_FAILED(5004, "prepare signature failed: {0}"),
    RANGE_STREAM_FAILED(5005, "read signed range failed: {0}"),
    SIGNATURE_FIELD_NOT_FOUND(5006, "signature field not found: {0}"),
    FLATTEN_FORM_FAILED(5007, "flatten form failed"),
    FILL_FORM_FAILED(5008, "fill form failed"),
    DATE_PARSE_FAILED(5009, "date parse failed"),
    FILE_READ_FAILED(5010, "read file failed: {0}"),
    ORGANIZE_NAME_INVALID(5011, "organization name is invalid"),
    SURROUND_TEXT_TOO_LONG(5012, "surround text is too long"),
    EXTRA_TEXT_NOT_ALLOWED(5013, "horizontal or bottom text not allowed with a long surround text"),
    HTEXT_TOO_LONG(5014, "horizontal text is too long"),
    QTEXT_TOO_LONG(5015, "bottom text is too long"),
    CREATE_FROM_TEMPLATE_FAILED(5016, "create pdf from template failed: {0}");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public ServiceException toException() {
        return new ServiceException(code, message);
    }

    public ServiceException exception() {
        return new ServiceException(code, message);
    }

    public ServiceException withArgs(Object... args) {
        return new ServiceException(code, MessageFormat.format(message, args));
    }

    public ServiceException withCause(Exception e) {
        return new ServiceException(code, message, e);
    }

    public ServiceException exceptionOf(Object[] args) {
        return withArgs(args);
    }
}
