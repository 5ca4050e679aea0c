/*
 * Tests ModelsAdapter against a StubSignServer. refreshModels must point every ModelType's URL at
 * the server and register its TSA URL under the server's issuer. sendRequest, and a chain of
 * network operations, must reach the server with the version query, retry count and signature
 * headers in place. With RSA credentials, requests succeed only against a server holding the
 * matching public key. Wrong secrets or an unreachable host must make refreshing fail with an
 * SdkException. SdkSettings and ModelsAdapter are shared singletons that these tests change, so
 * the setup call runs again after each test.
 */
package com.valvotra.tech.sdk.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.valvotra.esign.sdk.tech.TestPdfs;
import com.valvotra.esign.sdk.tech.bean.result.SignDataResult;
import com.valvotra.esign.sdk.tech.impl.model.ModelType;
import com.valvotra.esign.sdk.tech.service.impl.SignServiceImpl;
import com.valvotra.tech.sdk.constants.AlgorithmType;
import com.valvotra.tech.sdk.constants.TsaServerRegistry;
import com.valvotra.tech.sdk.network.HttpConfigNetworkOperation;
import com.valvotra.tech.sdk.network.PostNetworkOperation;
import com.valvotra.tech.sdk.network.SignatureHeaderNetworkOperation;
import com.valvotra.tech.sdk.network.VersionedUrlNetworkOperation;
import com.valvotra.tech.sdk.settings.SdkSettings;

import esign.server.StubSignServer;
import esign.utils.exception.SdkException;
import esign.utils.httpclient.Credentials;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.HttpConfigFactory;
import esign.utils.modeladapter.model.RequestModel;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModelsAdapterTest {

    /**
     * Tests switch the shared settings to a wrong secret, RSA or a null connection config; this
     * repeats the usual setup call after each test, so the next test does not start from those
     * changes.
     */
    @AfterEach
    void restoreSettings() throws Exception {
        TestPdfs.server();
    }

    @Test
    void refreshGivesEveryModelTheServersUrlAndRegistersItsTsa() throws Exception {
        StubSignServer server = TestPdfs.server();
        // The base is the itsm URL without "/itsm"; after refreshing, every model URL must start
        // with it.
        String base = server.getItsmUrl().replace("/itsm", "");
        for (ModelType type : ModelType.values()) {
            assertTrue(type.getUrl().startsWith(base), type + " " + type.getUrl());
        }
        // The registry maps the server's issuer name to its TSA URL, which the timestamp tests
        // rely on.
        assertEquals(server.getTsaUrl(), TsaServerRegistry.getTsaServers().get(server.getIssuer()));
    }

    @Test
    void sendRequestAndComposedOperationsReachTheServer() throws Exception {
        TestPdfs.server();
        RequestModel model = ModelType.SignSeals.model();
        // Besides answering JSON with errCode 0, sending rewrites the model's own URL to end with
        // "?version=2.0.19".
        JsonObject answer = ModelsAdapter.getInstance().sendRequest(model);
        assertEquals(0, answer.get("errCode").getAsInt());
        assertTrue(model.getUrl().endsWith("/api/SignSeals?version=2.0.19"));

        // Retry is set on the shared settings before the config is made; reading 2 back below
        // shows the value reaches the config.
        SdkSettings.getInstance().getHttpConnectionConfig().setRetry(2);
        HttpConfig config = HttpConfigFactory.create(new Credentials(TestPdfs.PROJECT_ID, TestPdfs.SECRET));
        RequestModel seals = ModelType.SignSeals.model();
        // Each wrapper adds a step around the POST; afterwards the model URL carries the version,
        // and the config carries the retry, the HTTP type and the signature headers.
        answer = new VersionedUrlNetworkOperation(new HttpConfigNetworkOperation(
                new SignatureHeaderNetworkOperation(new PostNetworkOperation()))).execute(seals, config);
        assertEquals(1, answer.getAsJsonArray("seals").size());
        assertTrue(seals.getUrl().endsWith("?version=2.0.19"));
        assertEquals(2, config.getRetry());
        assertEquals("HTTP", config.getHttpType());
        assertEquals(TestPdfs.PROJECT_ID, config.getHeaders().get("X-valvotra-project-id"));
        // With the secret credentials, the algorithm header reads HMACSHA256.
        assertEquals("HMACSHA256", config.getHeaders().get("X-valvotra-signature-algorithm"));
    }

    @Test
    void rsaCredentialsSignTheRequest() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // Both servers share the project and secret but hold different public keys, and only the
        // first matches keys' private key; port 0 lets the system pick a free port.
        StubSignServer rsaServer = StubSignServer.startRsa(0, TestPdfs.PROJECT_ID, TestPdfs.SECRET,
                Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        StubSignServer otherKeyServer = StubSignServer.startRsa(0, TestPdfs.PROJECT_ID, TestPdfs.SECRET,
                Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        try {
            useRsa(rsaServer, keys);
            SignDataResult text = new SignServiceImpl().localTextSign("alice", "hello");
            assertEquals(0, text.getErrCode(), text.getMsg());
            // A signature made through the RSA-configured SDK must verify through
            // verifySignResult.
            assertEquals(0, new SignServiceImpl().verifySignResult("hello", text.getSignResult()).getErrCode());

            useRsa(otherKeyServer, keys);
            // The same private key against the server holding the other public key gives a
            // non-zero errCode, so requests are checked against the key the server holds.
            assertNotEquals(0, new SignServiceImpl().localTextSign("alice", "hello").getErrCode());
        } finally {
            rsaServer.stop();
            otherKeyServer.stop();
        }
    }

    /** Sets the settings up as the README says for RSA, then refreshes the models. */
    private static void useRsa(StubSignServer server, KeyPair keys) throws Exception {
        TestPdfs.configure(server.getItsmUrl(), TestPdfs.SECRET);
        SdkSettings.getInstance().getSignatureConfig().setAlgorithm(AlgorithmType.RSA);
        // The private key is passed as Base64 of getEncoded(), which for RSA private keys is the
        // PKCS#8 encoding.
        SdkSettings.getInstance().getSignatureConfig()
                .setPrivateKey(Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        // The HTTP client is rebuilt after the settings change, and only then are the models
        // refreshed against the new server.
        ModelsAdapter.getInstance().createHttpClient();
        ModelsAdapter.getInstance().refreshModels(ModelType.class);
    }

    @Test
    void refreshFailuresAreReported() throws Exception {
        StubSignServer server = TestPdfs.server();
        // The server rejects the wrong secret, and refreshing reports a non-zero error code.
        TestPdfs.configure(server.getItsmUrl(), "wrong-secret");
        SdkException e = assertThrows(SdkException.class,
                () -> ModelsAdapter.getInstance().refreshModels(ModelType.class));
        assertNotEquals(0, e.getErrCode());

        // Without connection settings the refresh is still sent, and a port where nothing listens fails it.
        TestPdfs.configure(TestPdfs.unreachableUrl("/itsm"), TestPdfs.SECRET);
        SdkSettings.getInstance().setHttpConnectionConfig(null);
        assertThrows(SdkException.class, () -> ModelsAdapter.getInstance().refreshModels(ModelType.class));
    }
}
