// Stand-in for the esign.utils library, which can't be had: HttpConfig factory.
package esign.utils.httpclient;

/**
 * Creates HttpConfig objects.
 */
public class HttpConfigFactory {

    public static HttpConfig create(Credentials credentials) {
        HttpConfig config = new HttpConfig();
        config.setCredentials(credentials);
        return config;
    }
}
