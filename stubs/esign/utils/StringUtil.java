// Stand-in for the esign.utils library, which can't be had: string helpers.
package esign.utils;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
