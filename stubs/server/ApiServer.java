// Stand-in for the app's backend (config/API server), on loopback only. It serves the api file
// that names itself as the line, answers n/ane with the site's domain and takes the install
// report on k/rpp, checking the signs as app.api.ApiClient makes them.
// Alone: java stubs/server/ApiServer.java PORT [DOMAIN]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Pattern JSON_PAIR = Pattern.compile("\"([^\"]*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    private final HttpServer server;
    private final String signKey;
    public final String baseUrl;
    public final String apiFileUrl;
    public final String domain;
    // the install reports accepted, as decoded
    public final List<String> reports = new CopyOnWriteArrayList<>();

    // port 0 takes a free port; a null domain is the page /site on this server
    public ApiServer(int port, String domain, String signKey) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        apiFileUrl = baseUrl + "api.txt";
        this.domain = domain != null ? domain : baseUrl + "site";
        this.signKey = signKey;
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        String sign = exchange.getRequestHeaders().getFirst("sign");
        if (method.equals("GET") && path.equals("/api.txt")) {
            String info = "[{\"api\":\"" + baseUrl + "\",\"apis\":[\"" + baseUrl + "\"],\"apiFiles\":[\"" + apiFileUrl + "\"]}]";
            String encoded = encode(info);
            reply(exchange, 200, encoded.substring(0, 4) + salt(15) + encoded.substring(4));
        } else if (method.equals("GET") && path.equals("/site")) {
            reply(exchange, 200, "<html><body>site</body></html>");
        } else if (method.equals("POST") && path.equals("/n/ane")) {
            boolean ok = timestamp != null && md5("timestamp=" + timestamp + "&uri=/n/ane&key=" + signKey).equals(sign);
            String data = ok ? "[{\"domain\":\"" + domain + "\"}]" : "[]";
            reply(exchange, 200, salt(7) + encode("{\"code\":" + (ok ? 0 : 1) + ",\"data\":" + data + "}"));
        } else if (method.equals("POST") && path.equals("/k/rpp") && body.length() >= 7) {
            String report = new String(Base64.getDecoder().decode(body.substring(7)), StandardCharsets.UTF_8);
            Map<String, String> params = new TreeMap<>();
            Matcher m = JSON_PAIR.matcher(report);
            while (m.find()) {
                String value = m.group(2);
                params.put(m.group(1), value.startsWith("\"") ? value.substring(1, value.length() - 1).replace("\\/", "/") : value);
            }
            params.put("timestamp", String.valueOf(timestamp));
            StringBuilder signSource = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                signSource.append(param.getKey()).append('=').append(param.getValue()).append('&');
            }
            boolean ok = timestamp != null && md5(signSource + "key=" + signKey).equals(sign);
            if (ok) {
                reports.add(report);
                System.out.println("ApiServer: install report " + report);
            }
            reply(exchange, 200, salt(7) + encode("{\"code\":" + (ok ? 0 : 1) + "}"));
        } else {
            reply(exchange, 404, "");
        }
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String salt(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(ThreadLocalRandom.current().nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null, SIGN_KEY);
        System.out.println("ApiServer: api file " + server.apiFileUrl + ", domain " + server.domain);
    }
}
