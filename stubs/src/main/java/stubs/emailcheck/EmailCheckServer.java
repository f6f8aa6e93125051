// Stand-in for the e-mail verification service (preference 639, key in 640) that VerifyEmailWork posts to: api/v1/fullverify on loopback.
package stubs.emailcheck;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Serves {@code POST <any prefix>/api/v1/fullverify} with a JSON body {@code {"email": "..."}} and the header
 * {@code Authorization: ApiKey: <key>}. A wrong key gets 401. The answer is worked out from the address alone
 * (no mail server can be asked from here): its account and domain, whether its form is a valid address
 * ("valid" or "invalid"), whether the account is a role name; {@code connected} stays null.
 */
public final class EmailCheckServer {
    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*");
    private static final Pattern DOMAIN = Pattern.compile("([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");
    private static final List<String> ROLES = Arrays.asList("admin", "info", "sales", "support", "office", "postmaster", "webmaster", "noreply", "no-reply");

    private final HttpServer http;
    private final String apiKey;
    private final Gson gson = new Gson();

    private EmailCheckServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port), accepting requests that carry apiKey. */
    public static EmailCheckServer start(int port, String apiKey) throws IOException {
        return new EmailCheckServer(port, apiKey);
    }

    /** Usage: EmailCheckServer port apiKey */
    public static void main(String[] args) throws Exception {
        EmailCheckServer s = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("e-mail verification stand-in on http://127.0.0.1:" + s.getPort() + "/ (key " + args[1] + ")");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        long started = System.nanoTime();
        try (InputStream in = ex.getRequestBody()) {
            if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith("/api/v1/fullverify")) {
                send(ex, 404, "{\"errors\":{\"path\":\"not found\"}}");
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.equals("ApiKey: " + apiKey)) {
                send(ex, 401, "{\"errors\":{\"user\":\"not authorized\"}}");
                return;
            }
            JsonObject body;
            try {
                body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, "{\"errors\":{\"email\":\"no request body\"}}");
                return;
            }
            String address = body.has("email") && !body.get("email").isJsonNull() ? body.get("email").getAsString().trim() : "";
            int at = address.lastIndexOf('@');
            String account = at > 0 ? address.substring(0, at) : "";
            String domain = at >= 0 ? address.substring(at + 1) : "";
            boolean valid = ACCOUNT.matcher(account).matches() && account.length() <= 64
                    && DOMAIN.matcher(domain).matches() && address.length() <= 254;
            Map<String, Object> email = new LinkedHashMap<>();
            email.put("address", address);
            email.put("account", account);
            email.put("domain", domain);
            email.put("status", valid ? "valid" : "invalid");
            email.put("connected", null);
            email.put("disposable", false);
            email.put("role_address", ROLES.contains(account.toLowerCase()));
            Map<String, Object> root = new LinkedHashMap<>();
            root.put("email", email);
            root.put("duration", (System.nanoTime() - started) / 1e9);
            send(ex, 200, gson.newBuilder().serializeNulls().create().toJson(root));
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
