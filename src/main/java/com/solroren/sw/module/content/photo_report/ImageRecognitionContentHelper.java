/*
 * Moves photo-report sessions whose content is fully uploaded into image recognition. It marks
 * them state 4, then either raises a module event (integration type 1) or, for type 0 with
 * broadcasts enabled, sends pending session ids to the recognition API itself. Sending uses a
 * bearer token cached in secure storage per active database, and authorizes again when the token
 * is empty, expired or answered with 401. Per-session results of 200 or 6 move a session to state
 * 5. Other results and failed calls store an error text per session. Async callbacks do nothing
 * once the main database is closed.
 */
package com.solroren.sw.module.content.photo_report;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.photo_report.image_recognition.ImageRecognitionApiCall;
import com.solroren.sw.module.content.photo_report.image_recognition.model.ResponseModel;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageRecognitionContentHelper {

    private static final String TAG = "ImageRecognitionCH";
    /**
     * Per-session response code that counts as success in processResponse, the same as 200.
     */
    private static final int SESSION_ALREADY_PROCESSED = 6;

    /**
     * Only photo-report questionnaire content triggers this, and only with external recognition on
     * and the recognition mobile app not in use; other content is ignored.
     */
    public static void checkContentForImageRecognitionSessions(ContentFile contentFile) {

        if(contentFile.entityTypeId == ContentTypes.QuestionnairePhotoReport.getValue() &&
           UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() &&
           !IrAppHelper.useIrMobileApp()) {
            updateAndSendSessionsAllContentUploaded();
        }
    }

    public static void updateAndSendSessionsAllContentUploaded() {

        // Null means nothing to do; the string goes unchanged to saveProcessState, so it is
        // already in the id-list form the DB helper expects.
        String irSessions = DbPhotoReportContentHelper.getSessionsAllContentUploaded();
        if(irSessions != null) {
            // 4: before sending to recognition
            DbPhotoReportContentHelper.saveProcessState(irSessions, 4);

            // Any integration type other than 0 or 1 leaves the sessions at state 4 with nothing
            // sent.
            if(UserPrefs.getObj().IMAGE_RECOGNITION_INTEGRATION_TYPE.get() == 1) {
                updateProcessStatus();
            } else if(UserPrefs.getObj().IMAGE_RECOGNITION_INTEGRATION_TYPE.get() == 0) {
                getSessionsProcessPackage();
            }
        }
    }

    /**
     * Does nothing unless the broadcasts preference is set, and it reads its own list from
     * getSessionsToNotifyService rather than reusing the list just marked.
     */
    public static void getSessionsProcessPackage() {
        if(Preferences.getObj().B_USE_BROADCASTS_TO_GET_IR_RESULTS.get()) {
            String irSessions = DbPhotoReportContentHelper.getSessionsToNotifyService();
            if(!TextUtils.isEmpty(irSessions)) {
                sendIrSessions(irSessions);
            }
        }
    }

    private static void updateProcessStatus() {
        ModuleEvent event = new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.UpdateProcessStatus");
        ModuleManager.getInstance().notifyEvent(event);
    }

    /**
     * An empty token (none stored, expired or unreadable) forces authorization first; the request
     * is then sent from the auth callback.
     */
    private static void sendIrSessions(String sessionIds) {
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            sendRequest(sessionIds, token);
        } else {
            requestIrToken(sessionIds);
        }
    }

    /**
     * The password is the upper-case hex SHA-256 of the stored user password, and braces are
     * stripped from the mmu id. An auth failure shows a toast and stores the error against every
     * session in sessionIds.
     */
    private static void requestIrToken(final String sessionIds) {
        String pasword = getPasword(MainDbProvider.getActiveDbName());
        String mmuId = DbPhotoReportContentHelper.getMmuId().replace("{", "").replace("}", "");
        new ImageRecognitionApiCall().authorize(mmuId, pasword, new ImageRecognitionApiCall.AuthCallback() {
            @Override
            public void onSuccess(String token, Date expire) {
                // Callbacks arrive later, so each one first checks that the database is still open
                // before writing to it.
                if(MainDbProvider.isOpened()) {
                    saveToken(token, expire);
                    sendRequest(sessionIds, token);
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                if(MainDbProvider.isOpened()) {
                    handleError(sessionIds, errorCode, message, true);
                }
            }
        });
    }

    private static void sendRequest(final String sessionIds, String token) {
        String auth = "Bearer " + token;
        new ImageRecognitionApiCall().processIrSessions(formatSessions(sessionIds), auth, new ImageRecognitionApiCall.RequestCallback() {
            @Override
            public void onSuccess(List<ResponseModel> response) {
                if(MainDbProvider.isOpened()) {
                    processResponse(response);
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                if(MainDbProvider.isOpened()) {
                    // 401 means the cached token was rejected: fetch a new one and resend the same
                    // sessions.
                    if(errorCode == 401) {
                        requestIrToken(sessionIds);
                    } else {
                        handleError(sessionIds, errorCode, message, false);
                    }
                }
            }
        });
    }

    private static void processResponse(List<ResponseModel> response) {
        for (ResponseModel res : response) {
            // Each session result is judged on its own, so one response list can mark some
            // sessions done and others failed.
            if (res.getResponseCode() != 200  && res.getResponseCode() != SESSION_ALREADY_PROCESSED) {
                handleError(formatSessionId(res.getSessionId()), res.getResponseCode(), res.getMessage(), false);

            } else {
                Log.d(TAG, "OK  " + res.getSessionId() + " " + res.getResponseCode());
                // 5: after sending to recognition
                DbPhotoReportContentHelper.saveProcessState(formatSessionId(res.getSessionId()), 5);
            }
        }
    }

    /**
     * Turns a bare id back into the stored quoted form, for example "ab-12" becomes "'{AB-12}'",
     * the shape formatSessions strips.
     */
    private static String formatSessionId(String sessionId) {
        return String.format("'{%s}'", sessionId.toUpperCase(Locale.US));
    }

    /**
     * Record layout is the expiry in epoch milliseconds as a long, then the token string; getToken
     * reads them in that same order. A write failure is only printed, so no token is cached.
     */
    private static void saveToken(String token, Date expire) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(os);
        try {
            bw.writeLong(expire.getTime());
            bw.writeString(token);
            byte[] irTokenData = os.toByteArray();
            SecureStorage.putIrToken(MainDbProvider.getActiveDbName(), irTokenData);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "" when nothing is stored, the expiry has been reached or reading fails; the long
     * must be read before the string because it comes first.
     */
    private static String getToken() {
        byte[] irTokenData = SecureStorage.getIrToken(MainDbProvider.getActiveDbName());
        String token = "";
        if (irTokenData != null) {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(irTokenData);
                BinaryReader pr = new BinaryReader(is);
                Date date = new Date(pr.readLong());
                Date currentDate = new Date();

                // At or after the expiry instant the token is left as "", which makes
                // sendIrSessions authorize again.
                if (currentDate.before(date)) {
                    token = pr.readString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    /**
     * Strips braces and quotes and splits on commas, for example "'{A1}','{B2}'" gives [A1, B2];
     * the list from Arrays.asList has a fixed size.
     */
    private static List<String> formatSessions(String irSessions) {
        String format = irSessions.replace("{", "").replace("}", "").replace("'", "");
        List<String> listOfSessions = Arrays.asList(format.split(","));
        Log.d(TAG, listOfSessions.toString());

        return listOfSessions;
    }

    /**
     * isAuth is true only on the authorization failure path, so only that path shows a toast;
     * every path logs and saves the error.
     */
    private static void handleError(String sessionIds, int errorCode, String message, boolean isAuth) {
        if (isAuth) {
            showMessage(message);
        }
        Log.d(TAG, "error " + errorCode + " " + message);
        saveRequestError(sessionIds, errorCode, message);
    }

    private static void showMessage(String message) {
        Context context = CoreApplication.getContext();
        Log.d(TAG, message);
        // The toast shows a fixed localized text; the server message goes only to the log.
        Toast.makeText(context, context.getResources().getString(R.string.ir_recognition_error_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Example: code 500 with message "timeout" stores "Response code: 500, Server error message:
     * timeout"; a code of zero or less drops the prefix. Single quotes are removed before saving.
     */
    private static void saveRequestError(String sessionId, int errorCode, String message) {
        String errorMsg = "";
        if (errorCode > 0) {
            errorMsg = "Response code: " + errorCode + ", ";
        }

        errorMsg += "Server error message: " + message;
        DbPhotoReportContentHelper.saveErrorMessage(sessionId, errorMsg.replace("'", ""));
    }

    /**
     * Returns "" when no user SID is stored or loading it fails, otherwise the hashed password
     * described above.
     */
    private static String getPasword(String dbName) {
        byte[] userSID = SecureStorage.getUserSID(dbName);
        String hashPassword = "";
        if (userSID != null) {
            try {
                ClientIdentity pr = ClientIdentity.load(new BinaryReader(new ByteArrayInputStream(userSID)));
                hashPassword = pr.getStrPassword();
                hashPassword = bin2hex(getSHA256(hashPassword));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SyncException e) {
                e.printStackTrace();
            }
        }
        return hashPassword;
    }

    private static byte[] getSHA256(String password) {
        return getHASH("SHA-256", password);
    }

    private static byte[] getHASH(String type, String password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(type);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // password.getBytes() uses the platform default charset, so the hash depends on it for
        // non-ASCII passwords.
        return digest.digest(password.getBytes());
    }

    /**
     * Writes each byte as two hex digits, high nibble first; masking with 0xF keeps negative bytes
     * in 0 to 15, so (byte) 0xA0 gives "a" then "0", upper-cased to "A0".
     */
    private static String bin2hex(byte[] bytes) {
        StringBuilder result = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            byte hi = (byte) ((b >> 4) & 0xF);
            byte lo = (byte) (b & 0xF);
            result.append(Integer.toHexString(hi));
            result.append(Integer.toHexString(lo));
        }
        return result.toString().toUpperCase();
    }
}
