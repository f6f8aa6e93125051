/*
 * Builds HTTP POST connections that carry either Basic credentials or a session id, and formats
 * the POST bodies for file downloads and reports. The constructor works out the login and password
 * once and encodes them as Base64 login:password. Callers open a connection with openConnection or
 * setConnectionProperty, then pass it to checkSession. On success checkSession stores the
 * SessionId response header, so later requests send that id instead of the credentials. On 401 it
 * clears the id, so the next request falls back to Basic.
 */
package com.solroren.sw.module.content.manager;

import android.content.Context;
import android.util.Base64;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.manager.db.DbContentManager;
import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.BinaryReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class ContentConnectionProperty {
    private static final String TAG = ContentConnectionProperty.class.getSimpleName();

    private String _auth_string_base64; // Basic authorization
    private String _auth_sessionId;

    /**
     * Fills the JSON template; for example ("d/a.jpg", 1024) gives {"fileName": "d/a.jpg",
     * "seek":"1024"}, with the offset sent as a quoted string and the name inserted as given.
     */
    public static String makePostDataToDownloadFile(String fileUniqueName, long offset) {
        String postData = POST_PARAMS;
        return String.format(postData, fileUniqueName, String.valueOf(offset));
    }

    public static String makePostDataToSendImageRecognitionSessions(String objectSession) {
        return objectSession;
    }

    /**
     * Produces a form-encoded body; for example ("5", "7", "x") gives
     * ReportId=5&OrgStructureId=7&ScriptParams=x, with each value inserted unchanged.
     */
    public static String makePostDataToDownloadReport(String reportId, String orgStructureId, String scriptParams) {
        String postData = POST_REPORT_PARAMS;
        return String.format(postData, reportId, orgStructureId, scriptParams);
    }

    private static final String POST_PARAMS = "{\"fileName\": \"%s\", \"seek\":\"%s\"}";
    private static final String POST_REPORT_PARAMS = "ReportId=%s&OrgStructureId=%s&ScriptParams=%s";

    public ContentConnectionProperty(Context context) {

        // Index 0 is used as the login and index 1 as the password fallback.
        String[] ulogin = DbContentManager.getUserCredentials();
        byte[] userSID = SecureStorage.getUserSID(MainDbProvider.getActiveDbName());
        byte[] upass = null;
        // When stored identity bytes exist, the password is the loaded identity's old password
        // string. A read or parse failure leaves upass null, so no authorization is set up.
        if (null != userSID) {
            ByteArrayInputStream p_userSID = new ByteArrayInputStream(userSID);
            try {
                ClientIdentity clientIdentity = ClientIdentity.load(new BinaryReader(p_userSID));
                upass = clientIdentity.getStrPasswordOld().getBytes();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SyncException e) {
                e.printStackTrace();
            }
        } else {
            String p_upass = ulogin[1];
            if (null != p_upass)
                upass = p_upass.getBytes();

        }

        // Credentials are encoded only when both a password and a login exist. Otherwise
        // _auth_string_base64 stays null, authorization() adds no header, and checkSession returns
        // -1.
        if (null != upass && null != ulogin && ulogin.length > 0)
            initAuthorization(ulogin[0], upass);
    }

    public HttpURLConnection openConnection(String req) throws IOException {
        URL url = new URL(req);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        setConnectionProperty(connection);
        return connection;
    }

    public void setConnectionProperty(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod("POST");
        authorization(connection);
    }

    /**
     * Returns 0 for HTTP 200, 1 for 401, and -1 for any other code or when no credentials were
     * built. getResponseCode sends the request if it has not been sent yet. The session id is
     * captured only while none is held.
     */
    public int checkSession(HttpURLConnection connection) throws IOException {
        if (_auth_string_base64 != null) {
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (_auth_sessionId == null) {
                    _auth_sessionId = connection.getHeaderField("SessionId");
                    Log.d(TAG, "sessionId received: " + (_auth_sessionId != null));
                }
                return 0;
            }

            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Log.d(TAG, "Unauthorized");
                _auth_sessionId = null;
                return 1;
            }
        }
        return -1;
    }

    public String getAuthorizationCred() {
        return _auth_string_base64;
    }

    /**
     * Concatenates the bytes login + ':' + password. For example, login "ab" and a 3-byte password
     * give a 6-byte array with ':' at index 2 and the password from index 3. NO_WRAP keeps the
     * Base64 on one line, as a header value needs.
     */
    private void initAuthorization(String userLogin, byte[] userPass) {
        byte[] loginBytes = userLogin.getBytes();
        int byteLen = loginBytes.length + userPass.length + 1;
        byte[] authStrBytes = new byte[byteLen];
        System.arraycopy(loginBytes, 0, authStrBytes, 0, loginBytes.length);
        int offset = loginBytes.length;
        System.arraycopy(":".getBytes(), 0, authStrBytes, offset, 1);
        System.arraycopy(userPass, 0, authStrBytes, ++offset, userPass.length);

        _auth_string_base64 = Base64.encodeToString(authStrBytes, Base64.NO_WRAP);
    }

    /**
     * A held session id takes priority, so Basic credentials are sent only until checkSession has
     * captured one.
     */
    private void authorization(HttpURLConnection connection) {
        if (_auth_string_base64 == null)
            return;

        if (_auth_sessionId == null) {
            Log.d(TAG, "authorization");
            connection.setRequestProperty("Authorization", "Basic " + _auth_string_base64);
        } else {
            Log.d(TAG, "sessionid");
            connection.setRequestProperty("SessionId", _auth_sessionId);
        }
    }
}
