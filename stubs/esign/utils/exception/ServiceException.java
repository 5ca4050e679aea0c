// Stand-in for the esign.utils library, which can't be had: exception of the service layer.
package esign.utils.exception;

/**
 * SdkException raised by the service layer.
 */
public class ServiceException extends SdkException {

    public ServiceException(int errCode, String msg) {
        super(errCode, msg);
    }

    public ServiceException(int errCode, String msg, Throwable cause) {
        super(errCode, msg, cause);
    }
}
