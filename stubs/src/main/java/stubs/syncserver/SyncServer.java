// Stand-in for the company's sync server: the HTTP protocol of the sync client (login by PIN, tasks, packages, RPC) on loopback.
package stubs.syncserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Serves {@code <any prefix>/api/...} on 127.0.0.1. Databases and PINs come from its own database
 * (srvPins); a PIN login mints a client identity (CID) that later logins present. Uploads of
 * SyncToServer tasks are kept in the database; SyncToClient tasks get an import package built from
 * it; RPC methods (default/rpcExec) are done by {@link Rpc}. getLicense always answers 404: the
 * stand-in has no licence certificate.
 */
public final class SyncServer {
    private static final String SCHEMA = "/com/solroren/swe/sync/ie/main_schema.sql";
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final HttpServer http;
    private final ServerDb db;
    private final File dir;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>(); // SID -> database, user
    private final Rpc rpc;
    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicLong lastTaskNo = new AtomicLong();

    private static final class Task {
        long no;
        String name, db;
        int sessNo, flags;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        File result;
        String status = "Loading";
    }

    private SyncServer(int port, File dir, String schemaSql) throws Exception {
        this.dir = dir;
        dir.mkdirs();
        db = new ServerDb(new File(dir, "server.db"), schemaSql);
        rpc = new Rpc(db, dir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port), keeping its data in dir; the schema comes from the class path. */
    public static SyncServer start(int port, File dir) throws Exception {
        return new SyncServer(port, dir, ServerDb.text(SyncServer.class.getResourceAsStream(SCHEMA)));
    }

    /** Usage: SyncServer port [dataDir [main_schema.sql]] */
    public static void main(String[] args) throws Exception {
        File schema = new File(args.length > 2 ? args[2] : "src/main/resources" + SCHEMA);
        SyncServer s = new SyncServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "syncserver-data"),
                new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8));
        System.out.println("sync server stand-in on http://127.0.0.1:" + s.getPort() + "/SyncServer/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The first column of each row of a query on the server's database. */
    public java.util.List<String> query(String sql, Object... args) throws Exception {
        return db.strings(sql, args);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath();
            String op = path.contains("/api/") ? path.substring(path.indexOf("/api/") + 5) : "";
            Map<String, String> q = new HashMap<>();
            if (ex.getRequestURI().getRawQuery() != null)
                for (String kv : ex.getRequestURI().getRawQuery().split("&"))
                    q.put(kv.split("=", 2)[0], URLDecoder.decode(kv.split("=", 2)[1], "UTF-8"));
            byte[] body = in.readAllBytes();
            switch (op) {
                case "login":
                    login(ex, gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
                    return;
                case "default/getDbList":
                    json(ex, db.strings("select distinct Db from srvPins order by Db"));
                    return;
                case "default/getTime": {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    json(ex, Map.of("time", f.format(new Date())));
                    return;
                }
                case "installer/getVersions":
                    json(ex, new String[0]);
                    return;
                case "default/getLicense": // no certificate here: the client's licence check decides alone
                    send(ex, 404, null, null);
                    return;
            }
            String[] session = null;
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null)
                for (String c : cookie.split(";\\s*"))
                    if (c.startsWith("SID="))
                        session = sessions.get(c.substring(4));
            if (session == null) {
                send(ex, 401, null, null);
                return;
            }
            String sessionDb = session[0];
            Task t = q.containsKey("taskNo") ? tasks.get(Long.parseLong(q.get("taskNo"))) : null;
            switch (op) {
                case "default/rpcExec": {
                    File reply = rpc.exec(session[1], body);
                    send(ex, 200, "application/octet-stream", reply == null ? null : deflate(Files.readAllBytes(reply.toPath()), 0));
                    break;
                }
                case "tasks/create": {
                    JsonObject r = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                    t = new Task();
                    t.no = lastTaskNo.incrementAndGet();
                    t.name = r.get("taskName").getAsString();
                    t.sessNo = r.get("sessNo").getAsInt();
                    t.db = sessionDb;
                    if (r.has("data") && !r.get("data").isJsonNull())
                        t.flags = ByteBuffer.wrap(Base64.getDecoder().decode(r.get("data").getAsString())).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    tasks.put(t.no, t);
                    json(ex, status(t));
                    break;
                }
                case "tasks/setFile": {
                    long offset = Long.parseLong(q.get("offset")), size = Long.parseLong(q.get("size"));
                    byte[] data = body.length == 0 ? body : new InflaterInputStream(new ByteArrayInputStream(body), new Inflater(true)).readAllBytes();
                    byte[] kept = Arrays.copyOf(t.received.toByteArray(), (int) offset);
                    t.received.reset();
                    t.received.write(kept);
                    t.received.write(data);
                    if (data.length == size)
                        finish(t);
                    json(ex, Map.of("status", data.length == size ? "Queued" : "Loading", "dataSize", t.received.size()));
                    break;
                }
                case "tasks/getStatus":
                    json(ex, t == null ? Map.of("status", "Undefined") : status(t));
                    break;
                case "tasks/getFile": {
                    send(ex, 200, "application/octet-stream", deflate(Files.readAllBytes(t.result.toPath()), (int) Long.parseLong(q.get("offset"))));
                    break;
                }
                case "tasks/markAsSent":
                    t.status = "Sent";
                    send(ex, 200, null, null);
                    break;
                default:
                    send(ex, 404, null, null);
            }
        } catch (Exception e) {
            json(ex, 400, Map.of("code", "UnexpectedError", "message", String.valueOf(e)));
        }
    }

    /** An upload is kept (SyncToServer: nothing to download) or answered by an import package (SyncToClient). */
    private void finish(Task t) throws Exception {
        File exp = new File(dir, "uploads/" + t.no + "-" + t.sessNo + "-" + t.db + "-data.db");
        exp.getParentFile().mkdirs();
        Files.write(exp.toPath(), t.received.toByteArray());
        if (t.name.equals("SyncToServer")) {
            db.storeUpload(exp);
            t.status = "Sent";
        } else {
            t.result = new File(dir, "packages/" + t.no + "-" + t.db + "-data.db");
            t.result.getParentFile().mkdirs();
            db.buildPackage(t.result, t.flags);
            t.status = "Done";
        }
    }

    /** Raw DEFLATE of the bytes from offset on. */
    private static byte[] deflate(byte[] file, int from) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
            d.write(file, from, file.length - from);
        }
        return out.toByteArray();
    }

    private Map<String, Object> status(Task t) throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("taskNo", t.no);
        m.put("status", t.status);
        if (t.status.equals("Done")) {
            byte[] file = Files.readAllBytes(t.result.toPath());
            m.put("hash", new String[]{"SHA256:" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(file))});
            m.put("dataSize", file.length);
        } else {
            m.put("dataSize", t.received.size());
        }
        return m;
    }

    /** Accepts a PIN record ("Auth", db, pin, salt) by minting a CID, or a CID this server minted; otherwise 401. */
    private void login(HttpExchange ex, JsonObject req) throws Exception {
        byte[] pwd = Base64.getDecoder().decode(req.get("password").getAsString());
        DataInputStream r = new DataInputStream(new ByteArrayInputStream(pwd));
        String kind = readString(r), dbName = readString(r), newPassword = null, userId;
        if (kind.equals("Auth")) {
            java.util.List<String> user = db.strings("select MobileModuleUserID from srvPins where Db=? and Pin=?", dbName, readString(r));
            if (user.isEmpty()) {
                send(ex, 401, null, null);
                return;
            }
            byte[] cid = identity(dbName, UUID.fromString(user.get(0)));
            newPassword = Base64.getEncoder().encodeToString(cid);
            db.exec("insert into srvClients(Cid, Db, MobileModuleUserID) values(?, ?, ?)", newPassword, dbName, user.get(0));
            userId = user.get(0);
        } else {
            java.util.List<String> client = kind.equals("CID")
                    ? db.strings("select MobileModuleUserID from srvClients where Cid=?", req.get("password").getAsString()) : java.util.List.of();
            if (client.isEmpty()) {
                send(ex, 401, null, null);
                return;
            }
            userId = client.get(0);
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, new String[]{dbName, userId});
        ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("serverVersion", "3.1.0.0");
        m.put("webVersion", "3.1.0.0");
        m.put("newPassword", newPassword);
        json(ex, m);
    }

    /** "CID", db, user id, valid-till day (days since 2015-04-29, a year ahead), 16-byte salt, 32-byte signature. */
    private byte[] identity(String dbName, UUID user) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeString(out, "CID");
        writeString(out, dbName);
        ByteBuffer g = ByteBuffer.allocate(16);
        g.order(ByteOrder.LITTLE_ENDIAN).putInt((int) (user.getMostSignificantBits() >>> 32))
                .putShort((short) (user.getMostSignificantBits() >>> 16)).putShort((short) user.getMostSignificantBits());
        g.order(ByteOrder.BIG_ENDIAN).putLong(user.getLeastSignificantBits());
        out.write(g.array());
        SimpleDateFormat base = new SimpleDateFormat("yyyy-MM-dd");
        int days = (int) ((System.currentTimeMillis() - base.parse("2015-04-29").getTime()) / DAY) + 365;
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(days).array());
        byte[] salt = new byte[16], sig = new byte[32];
        random.nextBytes(salt);
        random.nextBytes(sig);
        out.write(salt.length - 1);
        out.write(salt);
        out.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (sig.length - 1)).array());
        out.write(sig);
        return out.toByteArray();
    }

    /** LEB128 byte length, then the bytes. */
    static String readString(DataInputStream in) throws IOException {
        int len = 0;
        for (int shift = 0, b; ; shift += 7) {
            b = in.readUnsignedByte();
            len |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0)
                break;
        }
        byte[] s = new byte[len];
        in.readFully(s);
        return new String(s, StandardCharsets.UTF_8);
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        int len = b.length;
        do {
            out.write((len & 0x7f) | (len > 0x7f ? 0x80 : 0));
            len >>>= 7;
        } while (len > 0);
        out.write(b, 0, b.length);
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        json(ex, 200, body);
    }

    private void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null)
            ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0)
            ex.getResponseBody().write(body);
        ex.close();
    }
}
