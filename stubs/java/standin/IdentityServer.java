/*
 * Stand-in for the identity report server, which can't be had here: an HTTPS server on 127.0.0.1
 * for the address that com.vivo.security.identity.UploadInfoTask fixes,
 * https://identity-report.example/api/rpv1 (the client reaches it through the JVM's hosts file
 * and trust store, see the README). It reads the POST body as UploadInfoTask writes it ("param"
 * in the SecurityCryptor stand-in's Base64, holding "data", the URL-encoded device JSON, "ver" and
 * "sign") and answers in the same Base64, as SecurityCipher.decodeString reads it:
 * {"status":200,"tk":<the token it issued for the device id "di">,"ar":<1, or 0 once that device
 * has reached the daily upload cap it was started with>}, or {"status":400} for a body without
 * "data" or "di". It keeps the requests it received.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class IdentityServer {
    private final HttpsServer server;
    private final int dailyCap;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Integer> uploadsPerDay = new HashMap<String, Integer>();
    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    /**
     * Serves /api/rpv1 on the port with the key and certificate of the PKCS12 key store.
     */
    public IdentityServer(int port, String keyStorePath, char[] password, int dailyCap)
            throws IOException, GeneralSecurityException {
        this.dailyCap = dailyCap;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/rpv1", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests received so far, their "data" URL-decoded to the device JSON.
     */
    public synchronized List<Map<String, String>> getRequests() {
        return new ArrayList<Map<String, String>>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        UpdateServer.respond(exchange, answer(UpdateServer.unwrap(body)));
    }

    private synchronized String answer(Map<String, String> request) {
        requests.add(request);
        String data = request.get("data");
        JsonObject device = data == null ? null : JsonParser.parseString(data).getAsJsonObject();
        if (device == null || !device.has("di")) {
            return "{\"status\":400}";
        }
        String deviceId = device.get("di").getAsString();
        String token = tokens.computeIfAbsent(deviceId, id -> UUID.randomUUID().toString().replace("-", ""));
        int uploadsToday = uploadsPerDay.merge(deviceId + "@" + LocalDate.now(), 1, Integer::sum);
        return "{\"status\":200,\"tk\":\"" + token + "\",\"ar\":" + (uploadsToday >= dailyCap ? 0 : 1) + "}";
    }
}
