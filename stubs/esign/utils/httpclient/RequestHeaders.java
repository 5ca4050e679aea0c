// Stand-in for the esign.utils library, which can't be had: extra request headers.
package esign.utils.httpclient;

import java.util.LinkedHashMap;

/**
 * Extra request headers; entries with a null value are not sent.
 */
public class RequestHeaders extends LinkedHashMap<String, String> {
}
