// Stand-in for the esign.utils library, which can't be had: messages of the SDK error codes.
package esign.util.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain messages for the SDK's numeric error codes.
 */
public class ErrorMessages {

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(6302, "text to sign is empty");
        MESSAGES.put(9001, "sign data is empty");
        MESSAGES.put(1002, "SMS code is empty");
        MESSAGES.put(1025, "account is empty");
        MESSAGES.put(1035, "required parameter is empty (posPage or signId)");
        MESSAGES.put(2003, "keyword is empty");
        MESSAGES.put(1016, "invalid posPage");
        MESSAGES.put(2005, "open pdf file failed");
        MESSAGES.put(9007, "open pdf stream failed");
        MESSAGES.put(2006, "save pdf failed");
        MESSAGES.put(3007, "seal data is invalid");
        MESSAGES.put(9004, "devId is empty");
        MESSAGES.put(3003, "certId is empty");
        MESSAGES.put(10000, "unknown error");
        MESSAGES.put(1010, "no source document");
        MESSAGES.put(1011, "no destination file");
        MESSAGES.put(3006, "seal data is empty");
        MESSAGES.put(1012, "no sign position");
        MESSAGES.put(9008, "model url not known (models not refreshed)");
    }

    public static String messageOf(int code) {
        String msg = MESSAGES.get(code);
        return msg != null ? msg : "unknown error code: " + code;
    }
}
