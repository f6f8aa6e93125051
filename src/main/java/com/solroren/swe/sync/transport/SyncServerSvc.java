/*
 * Wraps a sync server's JSON and binary HTTP API in blocking Java calls built on Retrofit and
 * OkHttp. The constructor builds one OkHttpClient with a 600-second read timeout, optional custom
 * TLS settings, an in-memory cookie jar and a logging network interceptor, then creates the
 * Retrofit Service proxy under "api/" that the public methods and the nested Tasks and Installer
 * helpers call through. Each call executes synchronously and turns a non-2xx reply into a
 * SyncServerException, or a BadRequestException for 400. Cookies set by any response, such as
 * login's, are kept in the shared cookie set and resent on later matching requests, and login also
 * records the server and web versions. Task and rpc downloads are raw deflate streams, and static
 * helpers compute and check SHA-256 hashes in the "SHA256:<base64>" form that tasks and installer
 * descriptions carry.
 */
package com.solroren.swe.sync.transport;

import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.solroren.swe.sync.exceptions.AuthenticationException;
import com.solroren.swe.sync.exceptions.BadRequestException;
import com.solroren.swe.sync.exceptions.SyncServerException;
import com.solroren.swe.sync.exceptions.UnexpectedResponseException;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.Log;
import com.solroren.swe.sync.utils.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public class SyncServerSvc {

    /**
     * Used by every log call in this file, including those in the static interceptor classes.
     */
    private static final String TAG = SyncServerSvc.class.getName();

    /**
     * Supplies the TLS pieces the constructor installs on the HTTP client; passing null to the
     * constructor leaves OkHttp's default TLS handling in place.
     */
    public interface SslManager {
        SSLSocketFactory getSSLSocketFactory();

        X509TrustManager getTrustManager();

        HostnameVerifier getHostnameVerifier();
    }

    /**
     * Backing store for the cookie jar below; a stored cookie is replaced by a new one with the
     * same name, domain and path, and expired entries are dropped when seen.
     */
    private final HashSet<Cookie> cookies = new HashSet<>();
    /**
     * Set only by login from the server's reply, so it stays null until a login succeeds.
     */
    private Version serverVersion;
    private Version webVersion;

    /**
     * Installer download calls; instances come only from the enclosing constructor through the
     * private constructor, and all calls go through the outer svc.
     */
    public class Installer {
        private Installer() {
        }

        /**
         * Parses each version string from the server into a Version and sorts the array with
         * Collections.reverseOrder, so index 0 holds the highest version by Version's own
         * ordering; an empty list from the server yields an empty array.
         */
        public Version[] getVersions() throws IOException, SyncServerException {
            Response<String[]> response = svc.installerGetVersions().execute();
            if (!response.isSuccessful())
                throw getException(response);
            String[] strList = response.body();
            Version[] list = new Version[strList.length];
            for (int i = 0; i < strList.length; i++) {
                list[i] = new Version(strList[i]);
            }
            Arrays.sort(list, Collections.reverseOrder());
            return list;
        }

        public InputStream getInstaller(Version version, long offset) throws IOException, SyncServerException {
            Response<ResponseBody> response = svc.installerGetInstaller(version.toString(), offset).execute();
            if (!response.isSuccessful())
                throw getException(response);
            ResponseBody res = response.body();
            MediaType ct = res.contentType();
            if (!ct.type().equalsIgnoreCase("application") || !ct.subtype().equalsIgnoreCase("octet-stream")) {
                Log.w(TAG, "getInstaller content type: " + ct);
                throw new UnexpectedResponseException(ct);
            }
            // contentLength is -1 when the length is unknown, which still takes the byteStream
            // branch; only an explicit zero length gives the stream that returns end-of-data on
            // its first read.
            return (res.contentLength() != 0) ? res.byteStream() : new InputStream() {
                @Override
                public int read() throws IOException {
                    return -1;
                }
            };
        }

        /**
         * The returned size and hash list describe one installer version; the hash can be checked
         * against the downloaded bytes with checkFileHash.
         */
        public InstallerDesc getInstallerDesc(Version version) throws IOException, SyncServerException {
            Response<InstallerDesc> response = svc.installerGetInstallerDesc(version.toString()).execute();
            if (!response.isSuccessful())
                throw getException(response);
            return response.body();
        }
    }

    public class Tasks {
        private Tasks() {
        }

        /**
         * Sends the enum constant's name, the session number, the hash list and the payload as
         * JSON; the payload is Base64 without line breaks and stays null when data is null. The
         * returned status carries whatever taskNo the server's JSON holds.
         */
        public TaskStatus create(ServerTaskName taskName, int sessNo, byte[] data, String[] hash) throws IOException, SyncServerException {
            CreateRequest req = new CreateRequest();
            req.taskName = taskName.name();
            req.sessNo = sessNo;
            req.hash = hash;
            req.data = (data == null) ? null : Base64.encodeToString(data, Base64.NO_WRAP);
            Response<TaskStatus> response = svc.taskCreate(req).execute();
            if (!response.isSuccessful())
                throw getException(response);
            return response.body();
        }

        /**
         * Uploads the part of the stream from offset up to size, passing offset and dataSize =
         * size - offset as query parameters; the stream must start at byte 0, since writeTo skips
         * offset bytes itself. For example size 1000 and offset 400 skip 400 bytes and send the
         * remaining 600 through a raw deflate stream (nowrap true, no zlib header). When dataSize
         * is 0 or less, nothing is written.
         */
        public TaskStatus setFile(long taskNo, long offset, long size, final InputStream file) throws IOException, SyncServerException {
            final long dataSize = size - offset;
            Response<TaskStatus> response = svc.taskSetFile(taskNo, offset, dataSize, new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public long contentLength() throws IOException {
                    // -1 tells OkHttp the length is unknown, as the deflated size can't be known
                    // before compressing, so the body goes out chunked; size 0 declares an empty
                    // body.
                    return size != 0 ? -1 : 0L;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    if (dataSize > 0) {
                        file.skip(offset);
                        // The try-with-resources close of gz finishes the deflate data, writing
                        // its final block; without it the server would receive a truncated stream.
                        try (OutputStream out = sink.outputStream();
                             DeflaterOutputStream gz = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true), 8192)) {
                            // The count returned by BinaryReader.copyStream is only logged.
                            long sent = BinaryReader.copyStream(file, gz, size - offset);
                            Log.d(TAG, "setFile: taskNo = " + taskNo + ", size = " + (size - offset) + ", sent = " + sent);
                            gz.flush();
                        }
                    }
                }
            }).execute();
            if (!response.isSuccessful())
                throw getException(response);
            TaskStatus ret = response.body();
            // Overwrites whatever taskNo the reply held with the argument, so callers always get
            // the number they asked about.
            ret.taskNo = taskNo;
            return ret;
        }

        /**
         * Polls the server for the task's state; taskNo is filled in from the argument as in
         * setFile.
         */
        public TaskStatus getStatus(long taskNo) throws IOException, SyncServerException {
            Response<TaskStatus> response = svc.taskGetStatus(taskNo).execute();
            if (!response.isSuccessful())
                throw getException(response);
            TaskStatus ret = response.body();
            ret.taskNo = taskNo;
            return ret;
        }

        /**
         * Downloads task output from offset and inflates it as raw deflate (nowrap true), the same
         * format setFile sends. The reply must be application/octet-stream, and a declared zero
         * length gives a stream that is empty from the start.
         */
        public InputStream getFile(long taskNo, long offset) throws IOException, SyncServerException {
            Response<ResponseBody> response = svc.taskGetFile(taskNo, offset).execute();
            if (!response.isSuccessful())
                throw getException(response);
            ResponseBody res = response.body();
            MediaType ct = res.contentType();
            if (!ct.type().equalsIgnoreCase("application") || !ct.subtype().equalsIgnoreCase("octet-stream")) {
                Log.w(TAG, "getFile content type: " + ct);
                throw new UnexpectedResponseException(ct);
            }
            return (res.contentLength() != 0) ? new InflaterInputStream(res.byteStream(), new Inflater(true), 8192) : new InputStream() {
                @Override
                public int read() throws IOException {
                    return -1;
                }
            };
        }

        /**
         * Reports the task's result as received; only the HTTP status is checked, since the reply
         * has no body.
         */
        public void markAsSent(long taskNo) throws IOException, SyncServerException {
            Response<Void> response = svc.taskMarkAsSent(taskNo).execute();
            if (!response.isSuccessful())
                throw getException(response);
        }
    }

    /**
     * Both helpers are created at the end of the constructor, after svc is assigned, and call
     * through this instance's svc.
     */
    public final Tasks tasks;
    public final Installer installer;

    /**
     * Renders a request body as UTF-8 text for logging by writing it into an okio Buffer, which
     * runs the body's writeTo once more; an IOException yields the fixed text "did not work"
     * rather than failing the request.
     */
    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Maps 400 to BadRequestException and every other failure code to SyncServerException; login
     * checks 401 itself before calling this.
     */
    private static SyncServerException getException(Response<?> response) {
        if (response.code() == 400)
            return new BadRequestException(response);
        else
            return new SyncServerException(response);
    }

    /**
     * A baseUrl without a trailing slash gets one, so a base ending in "/sync" resolves endpoints
     * under "/sync/api/".
     */
    public SyncServerSvc(String baseUrl, final SslManager sslManager) {

        // Lenient parsing accepts slightly malformed JSON from the server, such as unquoted names
        // or single-quoted strings.
        com.google.gson.Gson gson = new GsonBuilder().setLenient().create();

        // OkHttp
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(600, TimeUnit.SECONDS);
        // With a null SslManager the client keeps OkHttp's default socket factory and hostname
        // verifier.
        if (sslManager != null) {
            httpClientBuilder.sslSocketFactory(sslManager.getSSLSocketFactory(), sslManager.getTrustManager());
            httpClientBuilder.hostnameVerifier(sslManager.getHostnameVerifier());
        }
        httpClientBuilder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                long now = System.currentTimeMillis();
                for (Cookie cookie : cookies) {
                    Iterator<Cookie> it = SyncServerSvc.this.cookies.iterator();
                    while (it.hasNext()) {
                        Cookie old = it.next();
                        if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                                && old.path().equals(cookie.path()))
                            it.remove();
                    }
                    if (cookie.expiresAt() > now)
                        SyncServerSvc.this.cookies.add(cookie);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                long now = System.currentTimeMillis();
                List<Cookie> result = new ArrayList<>();
                Iterator<Cookie> it = SyncServerSvc.this.cookies.iterator();
                while (it.hasNext()) {
                    Cookie cookie = it.next();
                    if (cookie.expiresAt() <= now)
                        it.remove();
                    else if (cookie.matches(url))
                        result.add(cookie);
                }
                return result;
            }
        });
        // As a network interceptor it sees the response as received on the wire, including gzip
        // content-encoding, which is why MyLoggingInterceptor decodes gzip itself.
        httpClientBuilder.addNetworkInterceptor(new MyLoggingInterceptor());
        OkHttpClient httpClient = httpClientBuilder.build();

        // Retrofit requires a base URL ending in "/"; the slash also keeps relative paths such as
        // "tasks/create" under "api/" instead of replacing its last segment.
        if (!baseUrl.endsWith("/"))
            baseUrl += '/';

        // Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "api/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Must be assigned before Tasks and Installer are used, as their methods read it through
        // the enclosing instance.
        svc = retrofit.create(Service.class);

        tasks = new Tasks();
        installer = new Installer();
    }

    /**
     * Sends the client version and the password as Base64 without line breaks; 401 becomes
     * AuthenticationException ahead of the generic mapping. On success it stores the server and
     * web versions and returns the decoded newPassword, or null when the server sends none.
     */
    public byte[] login(Version clientVersion, byte[] clientPassword) throws IOException, SyncServerException {
        LoginRequest request = new LoginRequest();
        request.appVersion = clientVersion.toString();
        request.password = Base64.encodeToString(clientPassword, Base64.NO_WRAP);

        Response<LoginResult> response = svc.login(request).execute();
        if (!response.isSuccessful()) {
            if (response.code() == 401)
                throw new AuthenticationException();
            throw getException(response);
        }
        LoginResult result = response.body();

        serverVersion = new Version(result.serverVersion);
        webVersion = new Version(result.webVersion);

        return (result.newPassword != null) ? Base64.decode(result.newPassword, Base64.DEFAULT) : null;
    }

    /**
     * Null until login succeeds.
     */
    public Version getServerVersion() {
        return serverVersion;
    }

    /**
     * Returns the database names exactly as the server lists them.
     */
    public String[] getDbList() throws IOException, SyncServerException {
        Response<String[]> response = svc.defGetDbList().execute();
        if (!response.isSuccessful())
            throw getException(response);
        return response.body();
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" string as UTC; a reply in another layout raises
     * ParseException.
     */
    public Date getTime() throws IOException, SyncServerException, ParseException {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Response<TimeResult> response = svc.defGetTime().execute();
        if (!response.isSuccessful())
            throw getException(response);
        return formatter.parse(response.body().time);
    }

    /**
     * Decodes cert from Base64 into bytes; name, mmuId and orgsId are copied unchanged.
     */
    public LicenseCert getLicense() throws IOException, SyncServerException {
        Response<LicenseResult> response = svc.defGetLicense().execute();
        if (!response.isSuccessful())
            throw getException(response);
        LicenseResult result = response.body();
        LicenseCert ret = new LicenseCert();
        ret.cert = Base64.decode(result.cert, Base64.DEFAULT);
        ret.mmuId = result.mmuId;
        ret.name = result.name;
        ret.orgsId = result.orgsId;
        return ret;
    }

    /**
     * Posts the argument bytes uncompressed with an exact Content-Length, then returns the reply
     * inflated as raw deflate, so requests are plain but replies are compressed. Empty args send
     * an empty body; a reply other than application/octet-stream raises
     * UnexpectedResponseException, and a declared zero length gives an empty stream.
     */
    public InputStream rpcExec(final byte[] args) throws IOException, SyncServerException {
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() throws IOException {
                return args.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                if (args.length > 0) {
                    OutputStream out = null;
                    try {
                        out = sink.outputStream();
                        out.write(args);
                        out.flush();
                    } finally {
                        if (out != null)
                            out.close();
                    }
                }
                Log.d(TAG, "rpcExec: dataSize = " + args.length);
            }
        };

        Response<ResponseBody> response = svc.defRpcExec(body).execute();
        if (!response.isSuccessful())
            throw getException(response);
        ResponseBody res = response.body();
        MediaType ct = res.contentType();
        if (!ct.type().equalsIgnoreCase("application") || !ct.subtype().equalsIgnoreCase("octet-stream")) {
            Log.w(TAG, "rpcExec content type: " + ct);
            throw new UnexpectedResponseException(ct);
        }
        return (res.contentLength() != 0) ? new InflaterInputStream(response.body().byteStream(), new Inflater(true), 8192) : new InputStream() {
            @Override
            public int read() throws IOException {
                return -1;
            }
        };
    }

    /**
     * The Retrofit proxy for every endpoint, assigned once in the constructor.
     */
    private Service svc;

    /**
     * Feeds the stream into SHA-256 through an OutputStream adapter over MessageDigest, reading
     * 8192 bytes at a time until read returns less than 1; the input stream is left open.
     */
    private static byte[] calcSha256Hash(InputStream in) throws NoSuchAlgorithmException, IOException {
        final MessageDigest md = MessageDigest.getInstance("SHA-256");
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                md.update((byte) b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                md.update(b, off, len);
            }
        };
        byte[] block = new byte[8192];
        int rb;
        while ((rb = in.read(block)) > 0) {
            out.write(block, 0, rb);
        }
        return md.digest();
    }

    /**
     * Builds a one-element hash list in the "SHA256:" plus unwrapped Base64 form that
     * checkFileHash parses, suitable for the hash argument of Tasks.create.
     */
    public static String[] calcHash(InputStream in) throws IOException, NoSuchAlgorithmException {
        return new String[]{"SHA256:" + Base64.encodeToString(calcSha256Hash(in), Base64.NO_WRAP)};
    }

    static public boolean comareByteArrays(byte[] a1, byte[] a2) {
        // MessageDigest.isEqual compares lengths and every byte of both arrays.
        return MessageDigest.isEqual(a1, a2);
    }

    /**
     * Opens the file, checks it, and closes it through try-with-resources even when hashing
     * throws.
     */
    static public boolean checkFileHash(File file, String[] hash) throws IOException, NoSuchAlgorithmException {
        try (InputStream is = new FileInputStream(file)) {
            return checkFileHash(is, hash);
        }
    }

    /**
     * Uses only the first entry starting with "SHA256:" and compares its decoded bytes with the
     * stream's SHA-256; for example ["MD5:<b64>", "SHA256:<b64>"] checks only the second. A null
     * or empty list, or one with no SHA256 entry, returns true without reading the stream.
     */
    static public boolean checkFileHash(InputStream in, String[] hash) throws IOException, NoSuchAlgorithmException {
        if (hash == null || hash.length == 0)
            return true;
        String hashSha256 = null;
        for (String h : hash) {
            if (h.startsWith("SHA256:")) {
                hashSha256 = h.substring("SHA256:".length());
                break;
            }
        }
        if (hashSha256 == null)
            return true;
        byte[] ehash = Base64.decode(hashSha256, Base64.DEFAULT);
        byte[] fhash = calcSha256Hash(in);
        return comareByteArrays(ehash, fhash);
    }

    /**
     * Gson maps these field names directly to JSON keys, so renaming any field here or in the
     * other request and result classes changes what goes over the wire.
     */
    static class LoginRequest {
        public String appVersion;
        public String password;
    }

    static class LoginResult {
        public String serverVersion;
        public String webVersion;
        public String newPassword;
    }

    static class TimeResult {
        public String time;
    }

    public static class LicenseResult {
        public String cert;
        public String name;
        public String mmuId;
        public String orgsId;
    }

    /**
     * Size and hash list of one installer version, as returned by getInstallerDesc.
     */
    public static class InstallerDesc {
        public long size;
        public String[] hash;
    }

    static class CreateRequest {
        public String taskName;
        public int sessNo;
        public String[] hash;
        public String data;
    }

    /**
     * status and hash come from the server's JSON, while setFile and getStatus overwrite taskNo
     * with the number they were called with.
     */
    public static class TaskStatus {
        public long taskNo;
        public ServerTaskStatus status;
        public String[] hash;
        public long dataSize;
    }

    public interface Service {

        @POST("login")
        Call<LoginResult> login(@Body LoginRequest request);

        @GET("default/getDbList")
        Call<String[]> defGetDbList();

        @GET("default/getTime")
        Call<TimeResult> defGetTime();

        @GET("default/getLicense")
        Call<LicenseResult> defGetLicense();

        @POST("default/rpcExec")
        @Streaming
        Call<ResponseBody> defRpcExec(@Body RequestBody data);

        @POST("tasks/create")
        Call<TaskStatus> taskCreate(@Body CreateRequest req);

        @POST("tasks/setFile")
        @Streaming
        Call<TaskStatus> taskSetFile(@Query("taskNo") long taskNo, @Query("offset") long offset, @Query("size") long size, @Body RequestBody file);

        @GET("tasks/getStatus")
        Call<TaskStatus> taskGetStatus(@Query("taskNo") long taskNo);

        @GET("tasks/getFile")
        @Streaming
        Call<ResponseBody> taskGetFile(@Query("taskNo") long taskNo, @Query("offset") long offset);

        @GET("tasks/markAsSent")
        Call<Void> taskMarkAsSent(@Query("taskNo") long taskNo);

        @GET("installer/getVersions")
        Call<String[]> installerGetVersions();

        @GET("installer/getInstaller")
        @Streaming
        Call<ResponseBody> installerGetInstaller(@Query("version") String version, @Query("offset") long offset);

        @GET("installer/getInstallerDesc")
        @Streaming
        Call<InstallerDesc> installerGetInstallerDesc(@Query("version") String version);

    }

    /**
     * Logs each request and response line, plus bodies unless they are application/octet-stream or
     * the path ends in "/login". To log a text response it reads the whole body, gunzipping it
     * when content-encoding is gzip, and rebuilds the response around an in-memory copy, because a
     * body can be consumed only once; in the gzip case the header is also removed, as the new body
     * is already decoded.
     */
    static class MyLoggingInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            okhttp3.Response response = chain.proceed(request);
            // login request and response carry passwords and must not be logged
            boolean hasSecrets = request.url().encodedPath().endsWith("/login");

            Log.d(TAG, request.toString());
            RequestBody requestBody = request.body();
            // Octet-stream bodies are skipped because they are binary, and bodyToString would run
            // their writeTo a second time.
            if (!hasSecrets && (requestBody != null) && (requestBody.contentType() != null) && !requestBody.contentType().toString().equals("application/octet-stream")) {
                Log.d(TAG, "RequestBody = [" + bodyToString(request) + "]");
            } else
                Log.d(TAG, "RequestBody not printable");

            Log.d(TAG, response.toString());
            ResponseBody responseBody = response.body();
            if (!hasSecrets && (responseBody != null) && (responseBody.contentType() != null) && !responseBody.contentType().toString().equals("application/octet-stream")) {
                String responseBodyString;
                MediaType contentType = responseBody.contentType();
                if ("gzip".equalsIgnoreCase(response.header("content-encoding"))) {
                    BufferedSource source = Okio.buffer(new GzipSource(responseBody.source()));
                    responseBodyString = source.readUtf8();
                    responseBody = ResponseBody.create(contentType, responseBodyString);
                    response = response.newBuilder().removeHeader("content-encoding").body(responseBody).build();
                } else {
                    responseBodyString = responseBody.string();
                    responseBody = ResponseBody.create(contentType, responseBodyString);
                    response = response.newBuilder().body(responseBody).build();
                }
                Log.d(TAG, "ResponseBody contentType = [" + contentType + "], body = [" + responseBodyString + "]");
            } else
            if ((responseBody != null) && (responseBody.contentType() != null)) {
                Log.d(TAG, "ResponseBody contentType = [" + responseBody.contentType() + "]");
            } else
                Log.d(TAG, "ResponseBody not printable");
            return response;
        }
    }

    /**
     * Logs the request URL, connection and headers, then the response headers with the elapsed
     * time from nanoTime; a gap of 12,345,678 ns prints as "12.3ms".
     */
    static class LoggingInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            Log.d(TAG, String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            okhttp3.Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            Log.d(TAG, String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }

    /**
     * Logs the status line, headers and, for bodies not typed application/octet-stream, the body
     * text, rebuilding the response around a string copy as MyLoggingInterceptor does; for binary
     * or missing bodies the text logged is "null".
     */
    static class ResponseLoggingInterceptor implements Interceptor {

        public static final String CONTENT_ENCODING = "content-encoding";

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            okhttp3.Response response = chain.proceed(chain.request());

            ResponseBody responseBody = response.body();
            String responseBodyString = null;

            if (responseBody != null) {
                MediaType contentType = responseBody.contentType();
                if (contentType != null && !contentType.toString().equals("application/octet-stream")) {
                    if ("gzip".equals(response.header(CONTENT_ENCODING))) {
                        BufferedSource source = Okio.buffer(new GzipSource(responseBody.source()));
                        responseBodyString = source.readUtf8();
                        responseBody = ResponseBody.create(contentType, responseBodyString);
                        response = response.newBuilder().removeHeader(CONTENT_ENCODING).body(responseBody).build();
                    } else {
                        responseBodyString = responseBody.string();
                        responseBody = ResponseBody.create(contentType, responseBodyString);
                        response = response.newBuilder().body(responseBody).build();
                    }
                }
            }

            // The protocol name is turned into a status-line form: "HTTP_1_1" first becomes
            // "HTTP/1_1" by replacing the first underscore, then "HTTP/1.1" as the rest become
            // dots.
            Log.d(TAG, String.format("%s\n%s\n\n%s",
                    response.protocol().name().replaceFirst("_", "/").replace('_', '.') + " " + response.code(),
                    response.headers(),
                    responseBodyString
            ));

            return response;
        }
    }


}
