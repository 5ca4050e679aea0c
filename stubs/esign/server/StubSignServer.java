// Stand-in for the remote e-sign service, which can't be had: a small local HTTP server answering the ITSM
// model list, the JSON models and RFC 3161 time stamps, with real keys and signatures (see StubCa).
package esign.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in e-sign server on 127.0.0.1. JSON calls must carry the project id and a signature over the body by
 * the algorithm their header names (HMAC-SHA256 with the secret, or SHA256withRSA checked with the project's
 * public key, where one was given); answers use HTTP 200
 * with a non-zero errCode on failure. POST /tsa is an RFC 3161 time-stamp authority without project checks.
 */
public final class StubSignServer {

    private static final String[] MODELS = {"HashSign", "HashSignModel3rd", "ShortHashSign", "ShortHashSign3rd",
        "SaveSignLogNew", "GetSignDetail", "SignSeals", "ThridParty", "ShortsignHashFinshed"};
    private final String projectId;
    private final byte[] secret;
    private final PublicKey publicKey;
    private final StubCa ca;
    private final Map<String, StubCa.Issued> accounts = new ConcurrentHashMap<>();
    private final Map<String, StubCa.Issued> events = new ConcurrentHashMap<>();
    private final Set<String> finished = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> signLogs = new ConcurrentHashMap<>();
    private final JsonObject seal = new JsonObject();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final HttpServer server;
    private final String baseUrl;

    private StubSignServer(int port, String projectId, String secret, String rsaPublicKeyB64) throws Exception {
        this.projectId = projectId;
        this.secret = secret.getBytes(UTF_8);
        this.publicKey = rsaPublicKeyB64 == null ? null : KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(rsaPublicKeyB64)));
        this.ca = new StubCa();
        seal.addProperty("certId", UUID.randomUUID().toString());
        seal.addProperty("certB64", b64(account(projectId).cert().getEncoded()));
        seal.addProperty("sesealId", UUID.randomUUID().toString());
        seal.addProperty("data", StubCa.sealPng());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server whose clients sign their requests with HMAC-SHA256 keyed with the secret. */
    public static StubSignServer start(int port, String projectId, String secret) {
        return launch(port, projectId, secret, null);
    }

    /**
     * Starts a server whose clients may also sign their requests with SHA256withRSA (public key: Base64 X.509);
     * the secret checks the ITSM call, which the SDK signs with it whatever the algorithm.
     */
    public static StubSignServer startRsa(int port, String projectId, String secret, String rsaPublicKeyB64) {
        return launch(port, projectId, secret, rsaPublicKeyB64);
    }

    private static StubSignServer launch(int port, String projectId, String secret, String rsaPublicKeyB64) {
        try {
            return new StubSignServer(port, projectId, secret, rsaPublicKeyB64);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start stand-in sign server", e);
        }
    }

    public String getItsmUrl() {
        return baseUrl + "/itsm";
    }

    public String getTsaUrl() {
        return baseUrl + "/tsa";
    }

    public String getIssuer() {
        return StubCa.CA_NAME;
    }

    /** The project's seal as JSON: certId, certB64, sesealId, data (PNG Base64). */
    public String getSealData() {
        return seal.toString();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            boolean tsa = "/tsa".equals(path);
            byte[] reply;
            try {
                reply = tsa ? ca.timestamp(body) : answer(path, body, exchange.getRequestHeaders()).toString()
                        .getBytes(UTF_8);
            } catch (Exception e) {
                if (tsa) {
                    exchange.sendResponseHeaders(500, -1);
                    return;
                }
                reply = error(10000, String.valueOf(e)).toString().getBytes(UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", tsa ? "application/timestamp-reply"
                    : "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(String path, byte[] body, Headers headers) throws Exception {
        if (!projectId.equals(headers.getFirst("X-valvotra-project-id")) || !verified(headers, body)) {
            return error(401, "project authentication failed");
        }
        JsonElement parsed = JsonParser.parseString(new String(body, UTF_8));
        JsonObject request = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        if ("/itsm".equals(path)) {
            return itsm();
        }
        String model = path.startsWith("/api/") ? path.substring(5) : "";
        return switch (model) {
            case "HashSign", "HashSignModel3rd", "ShortHashSign", "ShortHashSign3rd" -> hashSign(model, request);
            case "ShortsignHashFinshed" -> finish(request);
            case "SaveSignLogNew" -> saveSignLog(request);
            case "GetSignDetail" -> signDetail(request);
            case "SignSeals", "ThridParty" -> seals();
            default -> error(404, "unknown path: " + path);
        };
    }

    private boolean verified(Headers headers, byte[] body) throws GeneralSecurityException {
        String signature = headers.getFirst("X-valvotra-signature");
        String algorithm = headers.getFirst("X-valvotra-signature-algorithm");
        boolean rsa = "SHA256withRSA".equals(algorithm);
        if (signature == null || !(rsa ? publicKey != null : "HMAC-SHA256".equals(algorithm))) {
            return false;
        }
        try {
            byte[] given = Base64.getMimeDecoder().decode(signature);
            if (!rsa) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(secret, "HmacSHA256"));
                return MessageDigest.isEqual(mac.doFinal(body), given);
            }
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            verifier.update(body);
            return verifier.verify(given);
        } catch (IllegalArgumentException | SignatureException e) {
            return false;
        }
    }

    private JsonObject itsm() {
        JsonObject models = new JsonObject();
        for (String model : MODELS) {
            models.addProperty(model, baseUrl + "/api/" + model);
        }
        models.addProperty("TsaServer", getTsaUrl());
        JsonObject tsa = new JsonObject();
        tsa.addProperty("issuer", getIssuer());
        tsa.addProperty("url", getTsaUrl());
        JsonArray tsaServers = new JsonArray();
        tsaServers.add(tsa);
        JsonObject answer = ok("models", models);
        answer.add("tsaServers", tsaServers);
        return answer;
    }

    /** Signs the hash with the account's key, or for ShortHashSign with a certId with that event's key. */
    private JsonObject hashSign(String model, JsonObject request) throws Exception {
        String hash = text(request, "hash");
        if (hash == null || hash.isEmpty()) {
            return error(9001, "hash is empty");
        }
        String account = accountOf(text(request, "accountId"));
        String certId = text(request, "certId");
        StubCa.Issued signer;
        if ("ShortHashSign".equals(model) && certId != null && !certId.isEmpty()) {
            String event = account + '\n' + certId;
            if (finished.contains(event)) {
                return error(1037, "certificate event already finished");
            }
            signer = events.computeIfAbsent(event, k -> ca.issue(account));
        } else {
            signer = account(account);
        }
        JsonObject ref = new JsonObject();
        ref.addProperty("refId", UUID.randomUUID().toString());
        JsonObject answer = ok("intendSignLogRef", ref);
        answer.addProperty("signResult", b64(ca.signHash(signer, Base64.getMimeDecoder().decode(hash))));
        return answer;
    }

    private JsonObject finish(JsonObject request) {
        String event = accountOf(text(request, "account")) + '\n' + text(request, "certId");
        if (!events.containsKey(event)) {
            return error(1038, "certificate event not found");
        }
        finished.add(event);
        return error(0, "success");
    }

    private JsonObject saveSignLog(JsonObject request) {
        String signId = UUID.randomUUID().toString();
        signLogs.put(signId, request);
        return ok("signId", new JsonPrimitive(signId));
    }

    private JsonObject signDetail(JsonObject request) throws Exception {
        JsonObject log = signLogs.get(String.valueOf(text(request, "signServiceId")));
        if (log == null) {
            return error(1036, "sign log not found");
        }
        String account = accountOf(text(log, "accountId"));
        JsonObject detail = new JsonObject();
        detail.addProperty("objects", account);
        detail.addProperty("comment", text(log, "docName"));
        detail.addProperty("signCert", b64(account(account).cert().getEncoded()));
        detail.addProperty("signature", text(log, "signInfo"));
        return ok("signDetail", detail);
    }

    private JsonObject seals() {
        JsonArray seals = new JsonArray();
        seals.add(seal);
        return ok("seals", seals);
    }

    private StubCa.Issued account(String accountId) {
        return accounts.computeIfAbsent(accountId, ca::issue);
    }

    private String accountOf(String accountId) {
        return accountId == null || accountId.isEmpty() ? projectId : accountId;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static JsonObject ok(String name, JsonElement value) {
        JsonObject answer = error(0, "success");
        answer.add(name, value);
        return answer;
    }

    private static JsonObject error(int errCode, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errCode", errCode);
        answer.addProperty("msg", msg);
        return answer;
    }

}
