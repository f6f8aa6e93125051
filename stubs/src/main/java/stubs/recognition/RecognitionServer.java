// Stand-in for the image recognition service (S_URL_IMAGE_RECOGNITION_SERVICE) that ImageRecognitionApiCall calls: users/authorize and IntRetPhotoPack/ProcessPackage on loopback; it writes each taken session's photo results to the company database the sync server answers from.
package stubs.recognition;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves {@code POST <any prefix>/users/authorize} and {@code POST <any prefix>/IntRetPhotoPack/ProcessPackage} on
 * 127.0.0.1 for the one user (login and password hash) it was started with. Recognition itself cannot be had here:
 * the stand-in takes the photo sessions in and answers for each one what it did with it.
 * <ul>
 * <li>users/authorize {@code {"login", "passHash"}}: {@code {"token", "tokenExpired"}} (a new token, valid one hour,
 * ISO 8601); 401 for another login or hash.</li>
 * <li>IntRetPhotoPack/ProcessPackage, header {@code Authorization: Bearer <token>}, body {@code {"SessionIds": [...]}}:
 * 401 for a token it did not issue or that expired; otherwise one {@code {"sessionId", "responseCode", "message"}} per
 * id: 200 for a session id (a UUID) taken into processing, 6 for one already taken, 400 for text that is no session id.</li>
 * </ul>
 * Started with the company database (the sync server's) and the content service's folder, it works out a result for
 * each photo of a session it is sent (taken now or before) from the photo's bytes the content service received, and writes it to
 * {@code tblContentFileImages} (ContentFileId, ImageId = MD5 of the bytes, Status, Reason): 3 (recognised) for a
 * JPEG; 4 (not recognised) for bytes that are no JPEG or a photo the content service never received.
 */
public final class RecognitionServer {
    public static final int ACCEPTED = 200, ALREADY_PROCESSED = 6, NOT_A_SESSION = 400;
    /** Photo results (tblContentFileImages.Status). */
    public static final int RECOGNISED = 3, NOT_RECOGNISED = 4;

    private final HttpServer http;
    private final String login, passHash;
    private final Gson gson = new Gson();
    private final Map<String, Instant> tokens = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final File companyDb, photos;

    private RecognitionServer(int port, String login, String passHash, File companyDb, File photos) throws IOException {
        this.login = login;
        this.passHash = passHash;
        this.companyDb = companyDb;
        this.photos = photos;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) for the user login with the password hash passHash. */
    public static RecognitionServer start(int port, String login, String passHash) throws IOException {
        return new RecognitionServer(port, login, passHash, null, null);
    }

    /**
     * Also writes the photo results of each session taken to companyDb (the sync server's database, which holds the
     * sessions' content files), from the photos the content service keeps under photos (by their unique names).
     */
    public static RecognitionServer start(int port, String login, String passHash, File companyDb, File photos) throws IOException {
        return new RecognitionServer(port, login, passHash, companyDb, photos);
    }

    /** Usage: RecognitionServer port login passHash [companyDb contentFolder] */
    public static void main(String[] args) throws Exception {
        RecognitionServer s = args.length > 4 ? start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]), new File(args[4]))
                : start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("image recognition stand-in on http://127.0.0.1:" + s.getPort() + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The session ids taken into processing so far (upper case). */
    public Set<String> sessions() {
        return sessions;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath();
            JsonObject rq;
            try {
                rq = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, "{\"message\":\"no JSON body\"}");
                return;
            }
            if (path.endsWith("/users/authorize")) {
                if (!login.equals(text(rq, "login")) || !passHash.equals(text(rq, "passHash"))) {
                    send(ex, 401, "{\"message\":\"wrong login or password\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                Instant expires = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
                tokens.put(token, expires);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("token", token);
                answer.put("tokenExpired", expires.toString());
                send(ex, 200, gson.toJson(answer));
            } else if (path.endsWith("/IntRetPhotoPack/ProcessPackage")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Instant expires = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                if (expires == null || expires.isBefore(Instant.now())) {
                    send(ex, 401, "{\"message\":\"token not valid\"}");
                    return;
                }
                List<Map<String, Object>> answer = new ArrayList<>();
                if (rq.has("SessionIds") && rq.get("SessionIds").isJsonArray())
                    for (JsonElement e : rq.getAsJsonArray("SessionIds")) {
                        String id = e.isJsonNull() ? "" : e.getAsString().trim();
                        Map<String, Object> r = new LinkedHashMap<>();
                        r.put("sessionId", id);
                        if (!isUuid(id)) {
                            r.put("responseCode", NOT_A_SESSION);
                            r.put("message", "not a session id: " + id);
                        } else if (!sessions.add(id.toUpperCase())) {
                            recognise(id);
                            r.put("responseCode", ALREADY_PROCESSED);
                            r.put("message", "session already processed");
                        } else {
                            recognise(id);
                            r.put("responseCode", ACCEPTED);
                            r.put("message", "session taken into processing");
                        }
                        answer.add(r);
                    }
                send(ex, 200, gson.toJson(answer));
            } else {
                send(ex, 404, "{\"message\":\"not found\"}");
            }
        }
    }

    /** Writes a result for each photo of the session (its content, ContentID = session id) from the bytes received. */
    private void recognise(String session) throws IOException {
        if (companyDb == null)
            return;
        try (Connection c = org.sqlite.JDBC.createConnection("jdbc:sqlite:" + companyDb.getPath(), new Properties())) {
            c.createStatement().execute("PRAGMA busy_timeout = 10000");
            List<String[]> files = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement(
                    "SELECT ContentFileID, ContentFileUniqueName FROM tblContentFiles WHERE upper(trim(ContentID, '{}')) = upper(?)")) {
                ps.setString(1, session);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next())
                        files.add(new String[]{rs.getString(1), rs.getString(2)});
                }
            }
            for (String[] f : files) {
                File photo = new File(photos, f[1]);
                byte[] b = photo.isFile() ? Files.readAllBytes(photo.toPath()) : null;
                boolean jpeg = b != null && b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 && (b[2] & 0xFF) == 0xFF;
                try (PreparedStatement ps = c.prepareStatement(
                        "REPLACE INTO tblContentFileImages(ContentFileId, ImageId, Status, Reason, CreationDate) VALUES(?, ?, ?, ?, julianday('now'))")) {
                    ps.setString(1, f[0]);
                    ps.setString(2, b == null ? null : md5(b));
                    ps.setInt(3, jpeg ? RECOGNISED : NOT_RECOGNISED);
                    ps.setString(4, jpeg ? null : b == null ? "photo not received" : "not a JPEG photo");
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    private static String md5(byte[] b) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static boolean isUuid(String s) {
        try {
            return UUID.fromString(s).toString().equalsIgnoreCase(s);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
        ex.close();
    }
}
