/*
 * Stand-in for the update server, which can't be had here: an HTTP server on 127.0.0.1 that
 * answers the requests that com.vivo.osupdater.utils.HttpUtils builds, after
 * SecurityCipher.encodeUrl has put their query, in the SecurityCryptor stand-in's Base64, into
 * "param":
 *   /api7.do             check: retcode 200 with data.modelSupport (the model is supported) and
 *                        data.imeiSupport (the imei has joined), or 210 when the plan is full for a
 *                        device not in it;
 *   /w/api1.do action=1  join: 200 when the imei is in the plan, 210 when the plan is full;
 *   /w/api1.do action=0  withdraw: 200 when the imei was removed.
 * Other requests get retcode 400. The supported models and the plan's capacity are its start
 * arguments; it keeps the set of joined imeis. Answers are JSON in the same Base64, as
 * SecurityCipher.decodeString reads them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vivo.security.jni.SecurityCryptor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UpdateServer {
    private final HttpServer server;
    private final Set<String> models;
    private final int capacity;
    private final Set<String> joined = new HashSet<String>();

    /**
     * Starts serving on the port (0 for a free one).
     */
    public UpdateServer(int port, Collection<String> models, int capacity) throws IOException {
        this.models = new HashSet<String>(models);
        this.capacity = capacity;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = unwrap(exchange.getRequestURI().getRawQuery());
        respond(exchange, answer(exchange.getRequestURI().getPath(), request));
    }

    private synchronized String answer(String path, Map<String, String> request) {
        String imei = request.get("imei");
        boolean modelSupport = models.contains(request.get("model"));
        boolean imeiSupport = joined.contains(imei);
        boolean full = !imeiSupport && joined.size() >= capacity;
        if (path.equals("/api7.do")) {
            return modelSupport && full ? retcode(210) : "{\"retcode\":200,\"data\":{\"modelSupport\":"
                    + modelSupport + ",\"imeiSupport\":" + imeiSupport + "}}";
        }
        if (path.equals("/w/api1.do") && "1".equals(request.get("action")) && modelSupport) {
            if (!full) {
                joined.add(imei);
            }
            return retcode(full ? 210 : 200);
        }
        if (path.equals("/w/api1.do") && "0".equals(request.get("action"))) {
            return retcode(joined.remove(imei) ? 200 : 400);
        }
        return retcode(400);
    }

    private static String retcode(int retcode) {
        return "{\"retcode\":" + retcode + "}";
    }

    /**
     * The parameters of a query whose "param" holds the real query in the SecurityCryptor
     * stand-in's Base64 (the query itself when it has no "param"), with their values URL-decoded.
     */
    static Map<String, String> unwrap(String query) {
        Map<String, String> outer = parseQuery(query);
        String param = outer.get("param");
        return param == null ? outer : parseQuery(new String(
                SecurityCryptor.nativeBase64Decrypt(param.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8));
    }

    /**
     * Answers with the text in the same Base64, as SecurityCipher.decodeString reads it.
     */
    static void respond(HttpExchange exchange, String answer) throws IOException {
        byte[] body = SecurityCryptor.nativeBase64Encrypt(answer.getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                map.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
