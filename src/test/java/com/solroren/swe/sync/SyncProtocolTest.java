/*
 * Runs a loopback HttpServer that plays the sync server under /SyncServer/api/. handle logs each
 * request as method, path and query, answers login, task creation, upload, status, download and
 * rpcExec with fixed replies, and keeps what the client sent in fields the tests then inspect. The
 * round-trip test drives one SyncServerSvc through login, create, setFile, getStatus and getFile
 * in that order, reusing the session cookie and the task number 7 that the server handed out. The
 * other tests cover a refused login, an unexpected content type, hash keeping, an empty 400 body
 * and value conversions.
 */
package com.solroren.swe.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.solroren.swe.sync.client.SecurityProvider;
import com.solroren.swe.sync.exceptions.AuthenticationException;
import com.solroren.swe.sync.exceptions.BadRequestException;
import com.solroren.swe.sync.exceptions.UnexpectedResponseException;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.ie.HashedFile;
import com.solroren.swe.sync.transport.LicenseCert;
import com.solroren.swe.sync.transport.SyncServerSvc;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.TypeConvector;
import com.solroren.swe.sync.utils.Url;
import com.solroren.swe.sync.utils.Version;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.Inflater;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** What the sync client sends and reads over HTTP (loopback server), and its hashed files. */
@RunWith(RobolectricTestRunner.class)
public class SyncProtocolTest {
    private HttpServer server;
    /**
     * Filled in arrival order and compared as a whole at the end of the round trip.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Holds the setFile body after inflation, to compare with what was written to the file.
     */
    private byte[] uploaded;
    private JsonObject createRequest;
    /**
     * Holds the Cookie header of the create call, which shows that the client sent back the
     * login's SID.
     */
    private String createCookie;
    /**
     * Served by getFile in deflated form, and described by getStatus with its hash and
     * uncompressed length.
     */
    private final byte[] download = "SQLite format 3\0 downloaded package".getBytes(StandardCharsets.UTF_8);

    /** Keeps what the client stores in memory. */
    static class MemorySecurity extends SecurityProvider {
        byte[] password;
        public byte[] getPassword(String db) { return password; }
        public void savePassword(String db, byte[] pwd) { password = pwd; }
        public String getLicense(String db) { return null; }
        public void saveLicense(String db, String signature) { }
        public LicenseCert getLsCertificate(String db) { return null; }
        public void setLsCertificate(String db, LicenseCert cert) { }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context catches every api path, and handle strips the prefix to switch on the rest.
        server.createContext("/SyncServer/api/", this::handle);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().substring("/SyncServer/api/".length());
        String query = ex.getRequestURI().getQuery();
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        // Read for every request, GET included, before any reply is sent.
        byte[] body = readAll(ex.getRequestBody());
        String json = null;
        String type = "application/json";
        byte[] out;
        switch (path) {
            case "login": {
                JsonObject req = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                // The password is base64 of a BinaryReader record of three strings, read in order:
                // the word Auth, the user and the password.
                BinaryReader r = new BinaryReader(new ByteArrayInputStream(Base64.decode(req.get("password").getAsString(), Base64.DEFAULT)));
                // Any mismatch, the version included, gets 401 with no body. The round-trip test
                // logs in with ClientGenerated.mAppVersion, so that version must equal this
                // string.
                if (!"2.77.7.14713".equals(req.get("appVersion").getAsString()) || !"Auth".equals(r.readString())
                        || !"demo".equals(r.readString()) || !"1234".equals(r.readString())) {
                    ex.sendResponseHeaders(401, -1);
                    ex.close();
                    return;
                }
                ex.getResponseHeaders().add("Set-Cookie", "SID=s1; Path=/");
                // newPassword carries base64 of CID-record, and login must decode it and return
                // those bytes.
                json = "{\"serverVersion\":\"3.1.0.7\",\"webVersion\":\"3.1\",\"newPassword\":\"" + Base64.encodeToString("CID-record".getBytes(), Base64.NO_WRAP) + "\"}";
                break;
            }
            case "tasks/create": {
                createRequest = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                createCookie = ex.getRequestHeaders().getFirst("Cookie");
                // Task number 7 is the one that every later call in the round trip names.
                json = "{\"taskNo\":7,\"status\":\"Loading\",\"dataSize\":0}";
                break;
            }
            case "tasks/setFile":
                // Inflater(true) reads raw deflate without a zlib header or checksum, so the
                // client's upload must be raw deflate for the comparison to hold.
                uploaded = readAll(new InflaterInputStream(new ByteArrayInputStream(body), new Inflater(true)));
                json = "{\"status\":\"Queued\"}";
                break;
            case "tasks/getStatus":
                try {
                    // Only the first hash from calcHash is sent. dataSize is the uncompressed
                    // length, which the client then copies.
                    json = "{\"status\":\"Done\",\"hash\":[\"" + SyncServerSvc.calcHash(new ByteArrayInputStream(download))[0] + "\"],\"dataSize\":" + download.length + "}";
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            case "tasks/getFile": {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                // Uses raw deflate again, matching the upload. The try closes the stream so that
                // all output is flushed before toByteArray.
                try (DeflaterOutputStream d = new DeflaterOutputStream(bo, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
                    d.write(download);
                }
                // The reply is binary, so it is written here and returns early instead of reaching
                // the JSON tail.
                type = "application/octet-stream";
                out = bo.toByteArray();
                ex.getResponseHeaders().add("Content-Type", type);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
                return;
            }
            case "default/rpcExec":
                // A text/plain reply, which the refused-login test expects rpcExec to reject with
                // UnexpectedResponseException.
                type = "text/plain";
                json = "no";
                break;
            default:
                // Unknown paths get 404 with no body; the request is still logged above.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until read returns -1 at end of stream; 4096 is only the chunk size.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    @Test
    public void uploadAndDownloadRoundTrip() throws Exception {
        // The round-trip test passes the address through Url with a trailing slash, while the
        // refused-login test passes a plain string without one.
        Url addr = new Url("http://127.0.0.1:" + server.getAddress().getPort() + "/SyncServer/");
        SyncServerSvc ss = new SyncServerSvc(addr.toString(), null);
        MemorySecurity security = new MemorySecurity();

        // The server accepts only the record Auth, demo, 1234, so the generated password must
        // carry it. login returns the decoded newPassword.
        assertArrayEquals("CID-record".getBytes(), ss.login(ClientGenerated.mAppVersion, security.generateTempPassword("demo", "1234")));

        File dir = Files.createTempDirectory("sync").toFile();
        HashedFile exp = new HashedFile(dir, "5-demo-data.db");
        // Fills 100 000 bytes from a fixed seed, so the data and the logged size=100000 are the
        // same on each run.
        byte[] content = new byte[100_000];
        new java.util.Random(1).nextBytes(content);
        Files.write(exp.toPath(), content);
        exp.setHash(SyncServerSvc.calcHash(new FileInputStream(exp)));
        assertArrayEquals(SyncServerSvc.calcHash(new ByteArrayInputStream(content)), exp.getHash());

        // Two little-endian ints, 0x10 then 2. The checks below decode the sent data in the same
        // order to show that the client passed it through unchanged.
        byte[] data = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0x10).putInt(2).array();
        SyncServerSvc.TaskStatus created = ss.tasks.create(ServerTaskName.SyncToServer, 5, data, exp.getHash());
        assertEquals("SyncToServer", createRequest.get("taskName").getAsString());
        assertEquals(5, createRequest.get("sessNo").getAsInt());
        ByteBuffer sent = ByteBuffer.wrap(Base64.decode(createRequest.get("data").getAsString(), Base64.DEFAULT)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x10, sent.getInt());
        assertEquals(2, sent.getInt());
        assertEquals(exp.getHash()[0], createRequest.get("hash").getAsJsonArray().get(0).getAsString());
        assertTrue(createCookie.contains("SID=s1"));
        assertEquals(7, created.taskNo);
        assertEquals(ServerTaskStatus.Loading, created.status);
        try (InputStream in = new FileInputStream(exp)) {
            // Offset 0 and the full length 100000 appear as the setFile query in the log.
            assertEquals(ServerTaskStatus.Queued, ss.tasks.setFile(7, 0, exp.length(), in).status);
        }
        assertArrayEquals(content, uploaded);

        SyncServerSvc.TaskStatus st = ss.tasks.getStatus(7);
        assertEquals(ServerTaskStatus.Done, st.status);
        assertEquals(download.length, st.dataSize);
        HashedFile imp = new HashedFile(dir, "6-demo-data.db");
        try (InputStream in = ss.tasks.getFile(7, 0); OutputStream out = Files.newOutputStream(imp.toPath())) {
            // Copies st.dataSize bytes, so the stream that getFile returns must already be
            // inflated for the comparison below to pass.
            BinaryReader.copyStream(in, out, st.dataSize);
        }
        assertArrayEquals(download, Files.readAllBytes(imp.toPath()));
        assertTrue(SyncServerSvc.checkFileHash(imp, st.hash));
        imp.setHash(st.hash);
        // Deleting the file also clears its stored hash, as the null check shows.
        assertTrue(imp.delete());
        assertNull(imp.getHash());

        // Order matters here: login, create, upload, status, download. setFile carries its
        // arguments in the query, and the two GETs carry the task number.
        assertEquals("[POST login, POST tasks/create, POST tasks/setFile?taskNo=7&offset=0&size=100000, GET tasks/getStatus?taskNo=7, GET tasks/getFile?taskNo=7&offset=0]",
                requests.toString());
    }

    @Test
    public void refusedLoginAndWrongContentType() throws Exception {
        // There is no trailing slash here, yet the 401 below can come only from the login handler,
        // so the path still resolves.
        SyncServerSvc ss = new SyncServerSvc("http://127.0.0.1:" + server.getAddress().getPort() + "/SyncServer", null);
        try {
            // Password 0000 fails the server's check, which answers 401.
            ss.login(new Version("2.77.7.14713"), new MemorySecurity().generateTempPassword("demo", "0000"));
            fail();
        } catch (AuthenticationException expected) {
            assertEquals(401, expected.getCode());
        }
        try {
            ss.rpcExec(new byte[]{1});
            fail();
        } catch (UnexpectedResponseException expected) {
        }
    }

    @Test
    public void everyHashOfAFileIsKept() throws Exception {
        // Two hashes of different kinds must both come back, in order.
        HashedFile imp = new HashedFile(Files.createTempDirectory("sync").toFile(), "6-demo-data.db");
        String[] hash = {"MD5:AAAA", "SHA256:BBBB"};
        imp.setHash(hash);
        assertArrayEquals(hash, imp.getHash());
    }

    @Test
    public void badRequestWithEmptyBody() {
        // An empty 400 body carries no error code, so UnexpectedError is expected.
        BadRequestException e = new BadRequestException(Response.error(400, ResponseBody.create(null, "")));
        assertEquals(400, e.getCode());
        assertEquals(BadRequestException.ErrorCode.UnexpectedError, e.getErrorCode());
    }

    @Test
    public void valuesOnTheWire() throws Exception {
        UUID id = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
        // The Windows GUID layout stores the first three groups little-endian. So 00112233 becomes
        // 33 22 11 00, putting 0x33 at byte 0, and 6677 becomes 77 66 at bytes 6 and 7.
        byte[] win = TypeConvector.guidToWindowsByteArray(id);
        assertEquals(0x33, win[0]);
        assertEquals(0x77, win[6] & 0xff);
        assertEquals(id, TypeConvector.windowsGuidByteArrayToUUID(win));
        // The last component decides the order: 14713 is above 14712.
        assertTrue(new Version("2.77.7.14713").compareTo(new Version(2, 77, 7, 14712)) > 0);
        // Missing components count as 0, so 1.36 equals 1.36.0.0.
        assertEquals(0, new Version("1.36").compareTo(new Version(1, 36, 0, 0)));
        assertTrue(new Version("").isEmpty());
        // With no scheme given, https is added.
        assertEquals("https://host.example/SyncServer/", new Url("host.example/SyncServer/").toString());
        assertEquals(50050, new Url("tcp://sync.example:50050").getPort());
    }
}
