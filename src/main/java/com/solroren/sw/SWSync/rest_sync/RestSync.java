/*
 * Runs one request to the sync server in a background task and streams the returned rows to a
 * caller-supplied handler. sendRequest starts an AsyncNotification. Its doInBackground opens a
 * RestSyncSender, sends the parameters, and then walks the recordset row by row, turning each
 * column's raw bytes into a Java object for onElementAvailable. onPostExecute closes any
 * connection still open and calls onFinish. The first IOException from either phase is kept in
 * mFirstCaughtException, which lives on the outer instance and is reset by each sendRequest call.
 */
package com.solroren.sw.SWSync.rest_sync;

import android.text.TextUtils;
import android.util.Log;

import com.solroren.sw.SWE.utils.AsyncTask;
import com.solroren.sw.SWSync.rest_sync.data.RestSyncRequestParams;

import java.io.IOException;

public class RestSync {
    public RestSync(IRestSyncEventHandler callBack) {
        mEventHandler = callBack;
    }

    /**
     * Null parameters are rejected at once on the caller's side. Everything else, including
     * network failures, is reported later through onFinish, because this method only starts the
     * task and returns.
     */
    public void sendRequest(RestSyncRequestParams requestParams, String host, int port) {
        if (requestParams == null) {
            throw new IllegalArgumentException("Message can't be null");
        }

        // Clears the error left by an earlier run, so that onFinish reports only the first failure
        // of this run.
        this.mFirstCaughtException = null;

        final AsyncNotification asyncNo = new AsyncNotification(host, port);
        asyncNo.execute(requestParams);
    }

    private class AsyncNotification extends AsyncTask<RestSyncRequestParams, Void, Void> {
        private RestSyncSender mSender;
        /**
         * One buffer is reused for every column of every row and grows only when a column is
         * larger than it. It can therefore be longer than the current value and hold stale bytes
         * from an earlier column. For example, a 20-byte string followed by a 4-byte int leaves
         * the 20-byte buffer in place, and byteToInt reads only its first 4 bytes.
         */
        private byte[] buffer = null;

        private final String mHost;
        private final int mPort;

        public AsyncNotification(String host, int port) {
            this.mHost = host;
            this.mPort = port;
        }

        @Override
        protected Void doInBackground(RestSyncRequestParams... params) {
            // Only IOException is caught here. It is logged, kept if it is the first one, and the
            // task still returns normally.
            try {
                mSender = new RestSyncSender(mHost, mPort);
                mSender.sendRequest(params[0]);
                readResultByElement();
            } catch (IOException ex) {
                if (mFirstCaughtException == null) {
                    mFirstCaughtException = ex;
                }
                ex.printStackTrace();

                // getMessage can be null or empty, so a fixed text is logged instead.
                String msg = ex.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = "Input/output error occurred.";
                }
                Log.e("RestSync", msg);
            }
            return null;
        }

        /**
         * Loops until readRecord returns false, which happens at the recordset footer after the
         * sender has closed the connection. For each column it must call readColumnInfo before
         * readColumnValue, because both consume the stream in order. Rows are numbered from 1 in
         * the callback.
         */
        private void readResultByElement() throws IOException {
            int row = 0;
            while (mSender.readRecord()) {
                ++row;
                for (int i = 0; i < mSender.getColumnCount(); ++i) {
                    RestSyncSender.FieldInfo elementInfo = mSender.readColumnInfo();

                    if (buffer == null || buffer.length < elementInfo.size) {
                        buffer = new byte[elementInfo.size];
                    }

                    mSender.readColumnValue(buffer);

                    // o stays null for any type not handled below, so the handler receives null
                    // together with elementInfo describing the type.
                    Object o = null;
                    switch (elementInfo.type) {
                        case BYTE:
                            o = buffer[0];
                            break;
                        case SHORT:
                            o = TypeConverter.byteToShort(buffer);
                            break;
                        case INT:
                            o = TypeConverter.byteToInt(buffer);
                            break;
                        case LONG:
                            o = TypeConverter.byteToLong(buffer);
                            break;
                        case STRING:
                            // Only the first size bytes are decoded, since the reused buffer may
                            // carry leftovers from a longer earlier column.
                            o = new String(buffer, 0, elementInfo.size);
                            break;
                        case BOOL:
                            o = buffer[0] != 0;
                            break;
                        case DATE:
                            // A DATE value is delivered as a raw long, exactly like LONG.
                            o = TypeConverter.byteToLong(buffer);
                            break;
                        case DOUBLE:
                            o = TypeConverter.byteToDouble(buffer);
                            break;
                        case BYTE_ARRAY:
                            // The value is copied into a fresh array because the shared buffer is
                            // overwritten by the next column.
                            o = new byte[elementInfo.size];
                            System.arraycopy(buffer, 0, o, 0, elementInfo.size);
                            break;
                        default:
                            break;
                    }
                    // The column name comes from the recordset header read during sendRequest,
                    // indexed by the same position i.
                    mEventHandler.onElementAvailable(o, elementInfo, row, mSender.getColumnNameByIndex(i));
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mSender != null && !mSender.connectionIsClosed()) {
                try {
                    mSender.closeConnection();
                } catch (IOException ex) {
                    if (mFirstCaughtException == null) {
                        mFirstCaughtException = ex;
                    }
                    ex.printStackTrace();
                }
            }
            if (mEventHandler != null) {
                mEventHandler.onFinish(mFirstCaughtException);
            }
        }
    }

    private Exception mFirstCaughtException;
    private final IRestSyncEventHandler mEventHandler;

    public interface IRestSyncEventHandler {
        void onElementAvailable(Object elementData, RestSyncSender.FieldInfo elementInfo, int row, String fieldName);
        void onFinish(Exception reason);
    }
}
