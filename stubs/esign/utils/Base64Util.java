// Stand-in for the esign.utils library, which can't be had: Base64 helpers.
package esign.utils;

import java.util.Base64;

/**
 * Base64 helpers (MIME decoder, so line breaks in the text are ignored).
 */
public class Base64Util {

    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
