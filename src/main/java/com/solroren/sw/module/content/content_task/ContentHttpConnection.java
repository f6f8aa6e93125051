/*
 * Wraps a reusable HTTP exchange with one fixed server URL, alternating between a request phase
 * and a response phase. Callers configure and write the request through the setters and output
 * stream, which lazily open an instrumented connection. The first response accessor then turns
 * that connection into the response, reads the status and fails unless it is 200. After success
 * the session header is kept on the instance and cookies go into a static map keyed by server URL,
 * so later requests send the session instead of Basic credentials and replay unexpired cookies.
 */
package com.solroren.sw.module.content.content_task;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.solroren.sw.module.content.content_task.exception.HttpException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles http communication
 */
public class ContentHttpConnection implements Closeable {

    private String mServerUrl;
    private URL mUrl;
    private String mCred;
    private HttpURLConnection mReq;
    private HttpURLConnection mResp;
    private String mSession;

    /**
     * Shared across instances, so a later connection to the same URL reuses cookies from earlier
     * responses; each inner map holds cookies by name.
     */
    private static HashMap<String, HashMap<String, HttpCookie>> COOKIES = new HashMap<>();

    private static final String HEADER_AUTH = "Authorization";
    private static final String HEADER_SESSION = "SessionId";

    /**
     * @param serverUrl server URL
     * @param cred credential for Basic authorization
     * @throws MalformedURLException
     */
    public ContentHttpConnection(String serverUrl, String cred) throws MalformedURLException
    {
        mServerUrl = serverUrl;

        mUrl = new URL(mServerUrl);
        // Stored with the Basic prefix and sent only while no session id has been received.
        mCred = "Basic " + cred;
    }

    /**
     * Disconnects the request and response connections
     */
    @Override
    public void close()
    {
        if (mReq != null)
        {
            mReq.disconnect();
            mReq = null;
        }
        if (mResp != null)
        {
            mResp.disconnect();
            mResp = null;
        }
    }

    /**
     * Adds request property to HttpUrlConnection
     * @param name
     * @param value
     * @throws IOException
     */
    public void addRequestProperty(String name, String value) throws IOException
    {
        // Null or empty values become an empty string, so the header is still sent, just with no
        // value.
        if (TextUtils.isEmpty(value))
            value = "";
        getRequest().addRequestProperty(name, value);
    }

    /**
     * Sets request property to HttpUrlConnection
     * @param name
     * @param value
     * @throws IOException
     */
    public void setRequestProperty(String name, String value) throws IOException
    {
        if (TextUtils.isEmpty(value))
            value = "";
        getRequest().setRequestProperty(name, value);
    }

    public void setChunkedStreamingMode(int i) throws IOException
    {
        getRequest().setChunkedStreamingMode(i);
    }

    /**
     * Gets OutputStream from of HttpUrlConnection
     * @return OutputStream
     * @throws IOException
     */
    public OutputStream getOutputStream() throws IOException
    {
        return getRequest().getOutputStream();
    }

    /**
     * Posts data to Httpconnection
     * @param data
     * @throws IOException
     */
    public void addPostData(String data) throws IOException
    {
        // Closing the writer also closes the request's output stream, which ends the body.
        try (PrintWriter os = new PrintWriter(getRequest().getOutputStream()))
        {
            os.print(data);
        }
    }

    /**
     * Gets header from HttpUrlConnection
     * @param name
     * @return String
     * @throws IOException
     * @throws HttpException
     */
    public String getHeaderField(String name) throws IOException, HttpException
    {
        return getResponse().getHeaderField(name);
    }

    /**
     * Gets InputStream of HttpUrlConnection
     * @return InputStream
     * @throws IOException
     * @throws HttpException
     */
    public InputStream getInputStream() throws IOException, HttpException
    {
        return getResponse().getInputStream();
    }

    /**
     * Returns content length of HttpUrlConnection
     * @return int
     * @throws IOException
     * @throws HttpException
     */
    public int getContentLength() throws IOException, HttpException
    {
        return getResponse().getContentLength();
    }

    /**
     * Returns content type of HttpUrlConnection
     * @return String
     * @throws IOException
     * @throws HttpException
     */
    public String getRespContentType() throws IOException, HttpException
    {
        return getResponse().getContentType();
    }

    /**
     * Returns response code of HttpUrlConnection
     * @return int
     * @throws IOException
     * @throws HttpException
     */
    public int getResponseCode() throws IOException, HttpException
    {
        return getResponse().getResponseCode();
    }

    /**
     * Gets Request(creates HttpUrlConnection, sets doInput and doOutput data and request properties)
     * @return HttpUrlConnection
     * @throws IOException
     */
    private HttpURLConnection getRequest() throws IOException
    {
        // A new request is opened only when none is pending, and any previous response is
        // disconnected first, so the object holds at most one live connection.
        if (mReq == null)
        {
            if (mResp != null)
            {
                mResp.disconnect();
                mResp = null;
            }

            mReq = (HttpURLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection());
            mReq.setDoInput(true);
            mReq.setDoOutput(true);

            if (mCred != null)
            {
                if (mSession == null)
                {
                    mReq.setRequestProperty(HEADER_AUTH, mCred);
                }
                else
                {
                    mReq.setRequestProperty(HEADER_SESSION, mSession);
                }
            }
            addCookie(mReq);
        }
        return mReq;
    }


    private HttpURLConnection getResponse() throws IOException, HttpException {
        if (mResp == null) {
            // Moves the pending request into the response slot; getResponseCode sends the request
            // if it has not been sent yet.
            mResp = mReq;
            mReq = null;

            int code = mResp.getResponseCode();
            // Any code other than 200, including other 2xx codes, raises HttpException; mResp is
            // already set by then, so later calls return it without rechecking the code.
            if (code != HttpURLConnection.HTTP_OK)
            {
                throw new HttpException(code, "Illegal response code: " + code);
            }

            // Overwritten on every new response, so a response without this header sets the
            // session back to null and the next request falls back to Basic authorization.
            mSession = mResp.getHeaderField(HEADER_SESSION);
            checkNewCookies(mResp);
        }
        return mResp;
    }

    private void addCookie(HttpURLConnection req) {
        // Builds one Cookie header from the stored cookies for this URL, removing expired ones
        // from the shared map along the way; for example, cookies rendering as a=1 and b=2 give
        // "a=1; b=2".
        HashMap<String, HttpCookie> cookies = COOKIES.get(mServerUrl);
        if (cookies != null && cookies.size() > 0) {
            String coo = "";
            Iterator<String> it = cookies.keySet().iterator();
            while (it.hasNext()) {
                String cn = it.next();
                HttpCookie c = cookies.get(cn);
                if (c.hasExpired()) {
                    it.remove();
                } else {
                    if (coo.length() > 0) {
                        coo += "; ";
                    }
                    coo += c.toString();
                }
            }
            if (coo.length() > 0) {
                req.addRequestProperty("Cookie", coo);
            }
        }
    }
    private void checkNewCookies(HttpURLConnection resp) {
        // Both Set-Cookie and Set-Cookie2 headers are parsed, and a later cookie with the same
        // name replaces an earlier one.
        HashMap<String, HttpCookie> cookies = new HashMap<>();

        Map<String, List<String>> m = resp.getHeaderFields();
        if (m != null) {
            for (String n : m.keySet()) {
                if (n != null) {
                    if (n.equalsIgnoreCase("Set-Cookie") || n.equalsIgnoreCase("Set-Cookie2")) {
                        List<String> vs = m.get(n);
                        for (String v: vs) {
                            // The header name is prepended because HttpCookie.parse uses it to
                            // choose the cookie format.
                            List<HttpCookie> cc = HttpCookie.parse(n + ": " + v);
                            for (HttpCookie c: cc) {
                                cookies.put(c.getName(), c);
                            }
                        }
                    }
                }
            }
        }

        // Cookies from a response replace the whole stored set for this URL instead of merging
        // with it, while a response without cookies leaves the stored set untouched.
        if (!cookies.isEmpty()) {
            COOKIES.put(mServerUrl, cookies);
        }
    }
}
