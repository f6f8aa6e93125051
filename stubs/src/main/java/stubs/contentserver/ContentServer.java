// Stand-in for the content web service (preference 365) that ContentSvc calls: GetContentData, GetContent and UploadChunkedContent on loopback.
package stubs.contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves {@code POST <any prefix>/GetContentData}, {@code /GetContent} and {@code /UploadChunkedContent} on
 * 127.0.0.1, keeping the files under one folder by the names the client sends (e.g.
 * {@code FileManagerContent/<name>}). Every request must carry {@code Authorization: Basic base64(login:password)}
 * of the one user it was started with (else 401); each answer carries a {@code SessionId}. File names may come
 * URL-encoded (the downloader encodes them) and are decoded.
 * <ul>
 * <li>GetContentData {@code {"fileName", "fileHash"}}: {@code {"fileLength", "fileHash"}} of the stored file: for a
 * finished file its size and MD5; for an upload in progress the bytes received and the hash the uploader declared;
 * {@code fileLength 0} and no hash for an unknown file (the uploader starts from the length it is told).</li>
 * <li>GetContent {@code {"fileName", "seek"}}: the file's bytes from {@code seek}, typed by its name; 404 if unknown.</li>
 * <li>UploadChunkedContent, headers {@code fileName} (URL-encoded), {@code fileLength}, {@code fileOffset},
 * {@code fileHash}, body one chunk: written at the offset; 409 if the offset is not where the stored part ends;
 * the last chunk finishes the file, 422 if its MD5 is not the declared hash.</li>
 * </ul>
 */
public final class ContentServer {
    private final HttpServer http;
    private final File root;
    private final String auth;
    private final Gson gson = new Gson();
    private final Map<String, String> declaredHashes = new ConcurrentHashMap<>();

    private ContentServer(int port, File root, String login, String password) throws IOException {
        this.root = root;
        root.mkdirs();
        auth = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with its files under root, for the one user login/password. */
    public static ContentServer start(int port, File root, String login, String password) throws IOException {
        return new ContentServer(port, root, login, password);
    }

    /** Usage: ContentServer port folder login password */
    public static void main(String[] args) throws Exception {
        ContentServer s = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("content service stand-in on http://127.0.0.1:" + s.getPort() + "/ContentService/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored file of a name the client uses. */
    public File file(String fileName) throws IOException {
        File f = new File(root, fileName).getCanonicalFile();
        if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator))
            throw new IOException("outside the content folder: " + fileName);
        return f;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, null, null);
                return;
            }
            String session = ex.getRequestHeaders().getFirst("SessionId");
            if (session == null || session.startsWith("00000000-"))
                session = UUID.randomUUID().toString();
            ex.getResponseHeaders().add("SessionId", session);
            switch (op) {
                case "GetContentData": {
                    JsonObject rq = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    String name = URLDecoder.decode(rq.get("fileName").getAsString(), "UTF-8");
                    File f = file(name);
                    Map<String, Object> info = new LinkedHashMap<>();
                    String declared = declaredHashes.get(name);
                    info.put("fileLength", f.isFile() ? f.length() : 0);
                    if (f.isFile())
                        info.put("fileHash", declared != null ? declared : md5(f));
                    send(ex, 200, "application/json", gson.toJson(info).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                case "GetContent": {
                    JsonObject rq = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    String name = URLDecoder.decode(rq.get("fileName").getAsString(), "UTF-8");
                    File f = file(name);
                    long seek = rq.has("seek") ? Long.parseLong(rq.get("seek").getAsString()) : 0;
                    if (!f.isFile() || declaredHashes.containsKey(name)) {
                        send(ex, 404, null, null);
                        return;
                    }
                    byte[] all = Files.readAllBytes(f.toPath());
                    byte[] part = java.util.Arrays.copyOfRange(all, (int) Math.min(seek, all.length), all.length);
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    send(ex, 200, type != null ? type : "application/octet-stream", part);
                    return;
                }
                case "UploadChunkedContent": {
                    String name = URLDecoder.decode(ex.getRequestHeaders().getFirst("fileName"), "UTF-8");
                    long length = Long.parseLong(ex.getRequestHeaders().getFirst("fileLength"));
                    long offset = Long.parseLong(ex.getRequestHeaders().getFirst("fileOffset"));
                    String hash = ex.getRequestHeaders().getFirst("fileHash");
                    File f = file(name);
                    if (offset == 0) {
                        f.getParentFile().mkdirs();
                        f.delete();
                        declaredHashes.put(name, hash);
                    } else if (!hash.equalsIgnoreCase(declaredHashes.get(name)) || f.length() != offset) {
                        send(ex, 409, null, null);
                        return;
                    }
                    try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
                        out.seek(offset);
                        byte[] buf = new byte[16 * 1024];
                        for (int n; (n = in.read(buf)) > 0; )
                            out.write(buf, 0, n);
                    }
                    if (f.length() >= length) {
                        declaredHashes.remove(name);
                        if (f.length() != length || !md5(f).equalsIgnoreCase(hash)) {
                            f.delete();
                            send(ex, 422, null, null);
                            return;
                        }
                    }
                    send(ex, 200, null, null);
                    return;
                }
                default:
                    send(ex, 404, null, null);
            }
        } catch (RuntimeException e) {
            send(ex, 400, null, null);
        }
    }

    private static String md5(File f) throws IOException {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null)
            ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        ex.close();
    }
}
