/*
 * HTTP client for a content service that fetches file metadata, uploads a file in chunks and
 * downloads a file from an offset. Every request goes through one lazily built OkHttpClient with
 * an in-memory cookie jar and optional custom TLS. Each request carries the Basic credentials and
 * the session id held in State, and a SessionId response header replaces that id. Because State
 * also stores the last upload rate, passing the same State to a new instance keeps both the
 * session and the chunk sizing.
 */
package com.solroren.swe.sync.transport;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solroren.swe.sync.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

public class ContentSvc {
    private static final String TAG        = ContentSvc.class.getCanonicalName();
    /**
     * Copy buffer size, used both when writing upload chunk bodies and when streaming downloads.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * The floor for the starting chunk size; the maximum caps how far uploadRate can grow.
     */
    private static final int UPLOAD_MIN_CHUNK_SIZE = 8 * 1024;
    private static final int UPLOAD_MAX_CHUNK_SIZE = 16 * 1024 * 1024;

    private HttpUrl url;
    private          String creds;
    private SyncServerSvc.SslManager sslManager;
    private OkHttpClient client;
    private State state            = new State();
    /**
     * Starts at 0 and grows by every byte written in any upload by this instance, up to
     * UPLOAD_MAX_CHUNK_SIZE.
     */
    private          int uploadRate;
    /**
     * Keeps every cookie from any response in one set and returns all of them for every request,
     * whatever the URL; cookies are never removed.
     */
    private final CookieJar cookieJarManager = new CookieJar() {
        private final HashSet<Cookie> cookies = new HashSet<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            this.cookies.addAll(cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return new ArrayList<>(this.cookies);
        }
    };

    public ContentSvc(URL url, String creds) {
        this.url = HttpUrl.get(url);
        // The "Basic " prefix is added here, so creds must already be the encoded credential text.
        this.creds = "Basic " + creds;
    }

    public ContentSvc(URL url, String creds, State state) {
        this(url, creds);
        setState(state);
    }

    /**
     * sslManager must be in place before the first request, because the client is built only once.
     */
    public ContentSvc(URL url, String creds, State state, SyncServerSvc.SslManager sslManager) {
        this(url, creds, state);
        this.sslManager = sslManager;
    }

    public URL getUrl() {
        return url.url();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = (null == state)? new State(): state;
    }

    private OkHttpClient newClient() {
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .cookieJar(cookieJarManager);
        if(null != sslManager) {
            b.sslSocketFactory(sslManager.getSSLSocketFactory(), sslManager.getTrustManager());
            b.hostnameVerifier(sslManager.getHostnameVerifier());
        }
        return b.build();
    }

    /**
     * Built on first use and reused afterwards, so the timeout and TLS settings are fixed at that
     * point.
     */
    private OkHttpClient getClient() {
        if(null == client)
            client = newClient();
        return client;
    }

    /**
     * Posts fileName and fileHash as JSON to GetContentData; a null argument is sent as the text
     * "null". A non-2xx status throws HttpException, and a missing or null JSON body yields a
     * default ContentInfo with length -1.
     */
    public ContentInfo getContentInfo(String fileName, String hash) throws HttpException, IOException {
        JsonObject params = new JsonObject();
        params.addProperty("fileName", String.valueOf(fileName));
        params.addProperty("fileHash", String.valueOf(hash));
        // The body is created with no media type, so the JSON content type comes only from the
        // explicit header.
        Request rq = new Request.Builder()
                .url(
                        url.newBuilder()
                                .addPathSegment("GetContentData")
                                .toString()
                )
                .addHeader("Content-type", "application/json; charset=UTF-8")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", creds)
                .addHeader("SessionId", state.sessionId)
                .post(RequestBody.create(null, params.toString()))
                .build();
        try (Response rs = getClient().newCall(rq).execute()) {
            if (!rs.isSuccessful())
                throw new HttpException(rs.code(), rs.message());
            String sessionId = rs.header("SessionId");
            if (null != sessionId)
                state.sessionId = sessionId;
            ResponseBody b = rs.body();
            if (null != b) {
                String json = b.string();
                ContentInfo info = new Gson().fromJson(json, ContentInfo.class);
                if (null != info)
                    return info;
            }
        }
        return new ContentInfo();
    }

    public long getContentLength(String fileName, String hash) throws HttpException, IOException {
        ContentInfo info = getContentInfo(fileName, hash);
        // With a hash given, the length counts only if the server hash matches ignoring case
        // ("AB12" matches "ab12"); otherwise -1. With a null hash, the server length is returned
        // unchecked.
        if(null != hash)
            if(null == info.fileHash || info.fileHash.compareToIgnoreCase(hash) != 0)
                return -1;
        return info.fileLength;
    }

    /**
     * Sends bytes from startPos up to fileLength as successive POSTs to UploadChunkedContent, each
     * naming its offset, the total length and the hash. src must yield the bytes in order from
     * startPos.
     */
    public void uploadFile(String fileName, final long fileLength, long startPos, String fileHash, final ByteReader src) throws IOException {
        // Default State gives 16 MiB; with lastUploadRate 4096 and uploadRate 0, the result is
        // 8192.
        int desiredUploadRate = Math.max(Math.max(state.lastUploadRate, uploadRate), UPLOAD_MIN_CHUNK_SIZE);
        final byte[] buf = new byte[BUFFER_SIZE];
        while (startPos < fileLength) {
            try {
                // Example: length 20000, desired 8192, uploadRate 0 gives chunks of 8192, then
                // 8192 (uploadRate now 8192), then min(3616, 16384) = 3616.
                final int toSend = (int) Math.min(fileLength - startPos, Math.max(desiredUploadRate, uploadRate));
                RequestBody b = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/octet-stream");
                    }

                    @Override
                    public long contentLength() throws IOException {
                        return toSend;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // x starts at 1 only to enter the loop; the loop stops once toSend bytes
                        // are written or the reader returns 0 or less.
                        int x = 1;
                        for (int i = toSend; x > 0 && i > 0; ) {
                            x = src.read(buf, 0, Math.min(buf.length, i));
                            if (x > 0) {
                                sink.write(buf, 0, x);
                                i -= x;
                                uploadRate = Math.min(uploadRate + x, UPLOAD_MAX_CHUNK_SIZE);
                            }
                        }
                    }

                };
                Request rq = new Request.Builder()
                        .url(
                                url.newBuilder()
                                        .addPathSegment("UploadChunkedContent")
                                        .toString()
                        )
                        .addHeader("Authorization", creds)
                        .addHeader("SessionId", state.sessionId)
                        .addHeader("Content-type", b.contentType().toString())
                        .addHeader("content-length", String.valueOf(b.contentLength()))
                        .addHeader("fileName", URLEncoder.encode(fileName, "UTF-8"))
                        .addHeader("fileLength", String.valueOf(fileLength))
                        .addHeader("fileOffset", String.valueOf(startPos))
                        .addHeader("fileHash", fileHash)
                        .post(b)
                        .build();
                try (Response rs = getClient().newCall(rq).execute()) {
                    if (!rs.isSuccessful())
                        throw new HttpException(rs.code(), rs.message());
                    String sessionId = rs.header("SessionId");
                    if (null != sessionId)
                        state.sessionId = sessionId;
                }
                // The offset advances only after the server accepts the chunk.
                startPos += toSend;
            } catch (Throwable e) {
                state.lastUploadRate = uploadRate;
                throw e;
            }
        }
        // After a full upload, the stored rate only ever rises.
        if(state.lastUploadRate < uploadRate)
            state.lastUploadRate = uploadRate;
    }

    /**
     * Posts fileName and seek to GetContent and streams the body into dst in 16 KiB reads. Returns
     * the media type as "type/subtype" without parameters, or null when there is no body or type.
     */
    public String downloadFile(final String fileName, long startPos, ByteWriter dst) throws HttpException, IOException {
        JsonObject params = new JsonObject();
        params.addProperty("fileName", String.valueOf(fileName));
        params.addProperty("seek", String.valueOf(startPos));
        Request rq = new Request.Builder()
                .url(
                        url.newBuilder()
                                .addPathSegment("GetContent")
                                .toString()
                )
                .addHeader("Content-type", "application/json; charset=UTF-8")
                .addHeader("Authorization", creds)
                .addHeader("SessionId", state.sessionId)
                .post(RequestBody.create(null, params.toString()))
                .build();
        try (Response rs = getClient().newCall(rq).execute()) {
            if (!rs.isSuccessful())
                throw new HttpException(rs.code(), rs.message());
            String sessionId = rs.header("SessionId");
            if (null != sessionId)
                state.sessionId = sessionId;
            ResponseBody b = rs.body();
            MediaType t = (null != b)? b.contentType(): null;
            String contentType = (null != t)? t.type() + "/" + t.subtype(): null;
            if(null != b)
                try (InputStream bs = b.byteStream()) {
                    byte[] buf = new byte[BUFFER_SIZE];
                    int x = bs.read(buf, 0, BUFFER_SIZE);
                    // Each read block is written before the next read; dst returning false stops
                    // the copy early, and the stream is closed unread.
                    while (x > 0 && dst.write(buf, 0, x))
                        x = bs.read(buf, 0, BUFFER_SIZE);
                }
            return contentType;
        }
    }

    /**
     * read returns the number of bytes placed in buf; 0 or less ends the current chunk.
     */
    public interface ByteReader {
        int read(byte[] buf, int offset, int size) throws IOException;
    }

    /**
     * Returning false tells downloadFile to stop copying.
     */
    public interface ByteWriter {
        boolean write(byte[] buf, int offset, int size) throws IOException;
    }

    /**
     * sessionId is sent on every request until a response replaces it; lastUploadRate starts at
     * the maximum, so a fresh State begins with 16 MiB chunks.
     */
    public static class State {
        String sessionId = "00000000-0000-0000-0000-000000000000";

        int    lastUploadRate = UPLOAD_MAX_CHUNK_SIZE;
    }

    /**
     * Gson fills these fields by their JSON names; fileLength stays -1 when the server omits it.
     */
    public static class ContentInfo {
        public long fileLength = -1;
        public String fileHash;
    }
}
