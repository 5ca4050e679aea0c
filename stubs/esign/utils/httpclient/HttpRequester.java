// Stand-in for the esign.utils library, which can't be had: JSON over HTTP.
package esign.utils.httpclient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import esign.utils.Base64Util;
import esign.utils.StringUtil;
import esign.utils.exception.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts a JSON body and reads a JSON object back. With credentials the body is signed and the
 * project headers are added.
 */
public class HttpRequester {

    private static final Logger LOG = LoggerFactory.getLogger(HttpRequester.class);
    private static final int HTTP_FAILED = 9011;

    /**
     * Tries once plus config.getRetry() more times on IOException. A non-2xx status, an I/O
     * failure on the last try or an answer that is not a JSON object gives an SdkException.
     */
    public static JsonObject sendJson(Method method, String url, String json, HttpConfig config) throws SdkException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        Map<String, String> headers = new LinkedHashMap<>();
        if (config.getHeaders() != null) {
            config.getHeaders().forEach((k, v) -> {
                if (v != null) {
                    headers.put(k, v);
                }
            });
        }
        Credentials credentials = config.getCredentials();
        if (credentials != null) {
            boolean rsa = !StringUtil.isEmpty(credentials.getPrivateKey());
            headers.put("X-valvotra-project-id", credentials.getProjectId());
            headers.put("X-valvotra-signature-algorithm", rsa ? "SHA256withRSA" : "HMAC-SHA256");
            headers.put("X-valvotra-signature", sign(body, credentials, rsa));
        }

        IOException last = null;
        for (int i = 0; i <= Math.max(0, config.getRetry()); i++) {
            try {
                return post(method, url, body, headers, config);
            } catch (IOException e) {
                LOG.warn("request to {} failed (try {}): {}", url, i + 1, e.toString());
                last = e;
            }
        }
        throw new SdkException(HTTP_FAILED, "http request failed: " + last, last);
    }

    private static JsonObject post(Method method, String url, byte[] body, Map<String, String> headers,
                                   HttpConfig config) throws IOException, SdkException {
        Proxy proxy = StringUtil.isEmpty(config.getProxyHost()) ? Proxy.NO_PROXY
                : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxyHost(), config.getProxyPort()));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
        try {
            conn.setRequestMethod(method.name().toUpperCase());
            conn.setConnectTimeout(config.getConnectTimeout());
            conn.setReadTimeout(config.getRequestTimeout());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            headers.forEach(conn::setRequestProperty);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new SdkException(HTTP_FAILED, "http status " + status + " from " + url);
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            try {
                JsonElement answer = JsonParser.parseString(text);
                if (answer.isJsonObject()) {
                    return answer.getAsJsonObject();
                }
            } catch (JsonParseException e) {
                // handled below
            }
            throw new SdkException(HTTP_FAILED, "answer from " + url + " is not a JSON object");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Base64 of HMAC-SHA256 keyed with the secret, or of SHA256withRSA with the PKCS#8 private key.
     */
    private static String sign(byte[] body, Credentials credentials, boolean rsa) throws SdkException {
        try {
            byte[] sig;
            if (rsa) {
                Signature signer = Signature.getInstance("SHA256withRSA");
                signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(Base64Util.decode(credentials.getPrivateKey()))));
                signer.update(body);
                sig = signer.sign();
            } else {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(credentials.getSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                sig = mac.doFinal(body);
            }
            return Base64.getEncoder().encodeToString(sig);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new SdkException(HTTP_FAILED, "signing the request failed: " + e.getMessage(), e);
        }
    }
}
