// Stand-in for the esign.utils library, which can't be had: project credentials.
package esign.utils.httpclient;

/**
 * Project credentials: a secret (HMAC-SHA256) or an RSA private key (SHA256withRSA).
 */
public class Credentials {

    private final String projectId;
    private String secret;
    private String privateKey;
    private String esignPublicKey;

    public Credentials(String projectId, String secret) {
        this.projectId = projectId;
        this.secret = secret;
    }

    public Credentials(String projectId, String privateKey, String esignPublicKey) {
        this.projectId = projectId;
        this.privateKey = privateKey;
        this.esignPublicKey = esignPublicKey;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSecret() {
        return secret;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getEsignPublicKey() {
        return esignPublicKey;
    }
}
