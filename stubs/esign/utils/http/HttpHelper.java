// Stand-in for the esign.utils library, which can't be had: HTTP helper handle.
package esign.utils.http;

/**
 * Shared HTTP helper handle; holds nothing.
 */
public class HttpHelper {
}
