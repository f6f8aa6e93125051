/*
 * Uploads a local file to Google Drive through the resumable upload protocol. upload() POSTs the
 * file's metadata to open a session, saves the returned session URL in shared preferences, then
 * PUTs the file in byte ranges, taking each 308 reply's Range header as the next start until a 200
 * reply ends it. If a chunk request throws, the resume action waits for a connection, asks the
 * server how far it got and continues on a new thread. Listeners must be set before upload() to
 * see progress or the result.
 */
package com.solroren.sw.module.login.experimental.drive_sharing;

import android.content.Context;
import android.content.SharedPreferences;

import com.goebl.david.Response;
import com.goebl.david.Webb;
import com.goebl.david.WebbException;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.logback.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class UploadHelper {

    private static final String TAG = "GOOGLE DRIVE upload";

    private static final String MIME = "application/x-sqlite3";
    private static final double MB_VALUE = 0.5;
    private static final String PREF_RESUMABLE_SESSION_HEADER = "session";

    private Context mContext;
    private ConnectivityChangeReceiver mConnectivityReceiver;
    /**
     * Created lazily in startResumableSession, which always runs before any chunk or resume
     * request; those requests reuse it.
     */
    private Webb mWebb;
    private File mFile;
    private String mGoogleAuthToken;
    private OnProgressChangeListener mProgressListener;
    private OnFinishedUploadingListener mFinishListener;
    /**
     * Runs after a failed chunk and subscribes again each time, so every failure arms a new resume
     * attempt.
     */
    private Runnable mResumeUploadAction;

    public UploadHelper(Context context, String googleAuthToken, ConnectivityChangeReceiver connectivityChangeReceiver) {
        mContext = context;
        mGoogleAuthToken = googleAuthToken;
        mConnectivityReceiver = connectivityChangeReceiver;
    }

    public void upload(File file, com.google.api.services.drive.model.File gFile) {
        mFile = file;
        // One-element array lets the lambdas share the session URL once the session request
        // returns.
        final String[] session = {null};
        mResumeUploadAction = () -> {
            mConnectivityReceiver.subscribeForConnectionChange((on) -> {

                // Nothing to resume while offline or before a session URL exists.
                if (!on || session[0] == null)
                    return;

                new Thread(() -> {
                    // -1 means no 308 reply or a failed request; the upload then stays where it
                    // stopped.
                    long nextBytePosition = sendResumeSessionRequest(session[0]);
                    if (nextBytePosition != -1) {
                        startChunkedUpload(session[0], nextBytePosition, mResumeUploadAction);
                    }
                }).start();
            });
        };
        startResumableSession(gFile, (s) -> {
            session[0] = s;
            startChunkedUpload(s, 0, mResumeUploadAction);
        });
    }

    private long sendResumeSessionRequest(String url) {
        Response<String> resp = null;
        try {
            resp = mWebb.put(url)
                    .header("Content-Length", "0")
                    .header("Content-Range", "bytes */" + mFile.length())
                    .asString();
            if(resp.getStatusCode() == 308)
            {
                String range = resp.getHeaderField("range");
                if (range == null)
                    return 0;
                int nIndex = range.lastIndexOf("-");
                long nextBytePosition = Long.parseLong(range.substring(nIndex+1, range.length())) + 1;
                return nextBytePosition;
            }
        } catch (WebbException e) {
            Log.e(TAG, "sendResumeSessionRequest: HTTP ERROR", e);
        }
        return -1;
    }

    /**
     * End indices are inclusive, so a full chunk is DEFAULT_CHUNK + 1 bytes. For a 1,200,000-byte
     * file whose chunks the server stores whole, the ranges are 0-524288, 524289-1048577, then
     * 1048578-1199999, where end hits the last index and the loop stops. A start at or past the
     * file length leaves end beyond the file, so nothing is sent.
     */
    private void startChunkedUpload(String url, long startByte, Runnable onFailed) {
        final long DEFAULT_CHUNK = 512 * 1024;
        long start = startByte;
        long end = start + DEFAULT_CHUNK;
        // the last chunk ends at the last byte of the file
        if (end > mFile.length() - 1 && start < mFile.length())
        {
            end = mFile.length() - 1;
        }

        while (end <= mFile.length() - 1) {

            if(mProgressListener != null){
                // Share of bytes sent before this chunk, truncated: start 524289 of 1,200,000
                // gives 43.
                int percent = (int) ((start / (float)mFile.length()) * 100);
                mProgressListener.onProgressChange(100, percent);
            }
            try {
                start = uploadChunk(url, start, end);
            }
            catch (WebbException e){
                // Only a thrown WebbException hands control to the resume action; HTTP error codes
                // come back as -1 instead.
                onFailed.run();
                return;
            }

            if (start == -1 || end == mFile.length() - 1)
                break;

            end = start + DEFAULT_CHUNK;
            if (end > mFile.length() - 1)
            {
                end = mFile.length() - 1;
            }
        }
    }

    /**
     * Reads bytes start..end inclusive from the file and PUTs them with a matching Content-Range.
     * Returns the next start on 308, or -1 after a 200 (success reported), a read failure or any
     * other status (failure reported).
     */
    private long uploadChunk(String url, long start, long end) throws WebbException {
        long bytesToRead = end - start + 1;
        byte[] data = new byte[(int) bytesToRead];

        try (FileInputStream fis = new FileInputStream(mFile)) {
            fis.getChannel().position(start);
            int read = fis.read(data, 0, (int) bytesToRead);
            if (read == -1)
                return -1;
            fis.close();
        } catch (IOException e) {
            Log.e(TAG, "uploadChunk: ", e);
            if (mFinishListener != null)
                mFinishListener.onFinished(false);
            return -1;
        }

        Response<String> resp = mWebb.put(url)
                .header("Content-Length", String.valueOf(bytesToRead))
                .header("Content-Range", "bytes " + start + "-" + end + "/" + mFile.length())
                .header("Content-Type", MIME)
                .body(data)
                .asString();

        switch (resp.getStatusCode()) {
            case 200:
                if (mFinishListener != null)
                    mFinishListener.onFinished(true);
                return -1;
            case 308:
                // The server's last stored index plus one is the next start, e.g.
                // "bytes=0-1048577" yields 1048578.
                String range = resp.getHeaderField("range");
                int nIndex = range.lastIndexOf("-");
                long nextBytePosition = Long.parseLong(range.substring(nIndex+1, range.length())) + 1;
                return nextBytePosition;
            default:
                Log.e(TAG, "uploadChunk: ERROR, code =" + resp.getStatusCode() + "\n message =" + resp.getResponseMessage() + "\n");
                if (mFinishListener != null)
                    mFinishListener.onFinished(false);
                return -1;
        }
    }

    /**
     * POSTs JSON metadata with the file's name and, when a Drive file is given, its id as the
     * parent; the X-Upload headers announce the content type and total size. The Location header
     * of the reply is the session URL that every later PUT targets.
     */
    private void startResumableSession(com.google.api.services.drive.model.File dFile, Consumer<String> onSessionStarted) {
        if (mProgressListener != null) {
            mProgressListener.onProgressChange(100, 0);
        }

        if (mWebb == null)
            mWebb = Webb.create();

        String json;

        try {
            if (dFile == null)
                json = "{\"name\": \"" + mFile.getName() + "\"}";
            else
                json = "{\"name\": \"" + mFile.getName() + "\",\"parents\": [ \"" + dFile.getId() + "\"] }";

            // Content-Length is the JSON's byte count in the platform charset, formatted with an
            // English locale so the digits stay ASCII.
            Response<String> resp = mWebb.post("https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable")
                    .header("Authorization", "Bearer " + mGoogleAuthToken)
                    .header("Content-Length", String.format(Locale.ENGLISH, "%d", json.getBytes().length))
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .header("X-Upload-Content-Type", MIME)
                    .header("X-Upload-Content-Length", String.valueOf(mFile.length()))
                    .body(json)
                    .ensureSuccess()
                    .asString();

            if (resp.isSuccess()) {
                String location = resp.getHeaderField("location");

                SharedPreferences preferences = mContext.getSharedPreferences(DriveHelper.Preferences, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // String.valueOf stores a missing Location header as the text "null".
                editor.putString(PREF_RESUMABLE_SESSION_HEADER, String.valueOf(location));
                editor.apply();

                onSessionStarted.accept(location);
            } else {
                Log.e(TAG, "uploadFile: resumable session start failed with code " + resp.getStatusCode() + " " + resp.getResponseMessage());
            }

        } catch (WebbException e) {
            // A failure here ends the upload as failed; no resume is armed because no session URL
            // exists yet.
            Log.e(TAG, "uploadFile HTTP error  ", e);
            if (mFinishListener != null)
                mFinishListener.onFinished(false);
        }
    }

    public UploadHelper setOnProgressChangeListener(OnProgressChangeListener listener) {
        mProgressListener = listener;
        return this;
    }

    public UploadHelper setOnUploadFinishListener(OnFinishedUploadingListener listener) {
        mFinishListener = listener;
        return this;
    }

    public interface OnProgressChangeListener {
        void onProgressChange(int maxProgress, int currentProgress);
    }

    public interface OnFinishedUploadingListener {
        void onFinished(boolean success);
    }
}
