// Stand-in for the esign.utils library, which can't be had: HTTP methods.
package esign.utils.httpclient;

/**
 * HTTP methods HttpRequester sends.
 */
public enum Method {
    Post
}
