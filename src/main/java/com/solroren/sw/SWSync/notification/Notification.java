/*
 * Sends a notification message to a sync server on a background task and passes the server's reply
 * to a reader callback one value at a time. sendNotify rejects a null message and starts a new
 * AsyncNotification for each call, so calls never share a connection. In the background, the task
 * builds a NotificationSender, sends the message, and in element mode walks every record and
 * column, handing each value to INotificationElementReader. IOExceptions are logged and the task
 * ends. onPostExecute then closes the sender if it is still open, because the sender closes itself
 * only when it reads the recordset footer.
 */
package com.solroren.sw.SWSync.notification;

import android.util.Log;

import com.solroren.sw.SWE.utils.AsyncTask;
import com.solroren.sw.SWSync.notification.data.NotificationMessage;
import com.solroren.sw.SWSync.notification.enums.SupportedTypes;

import java.io.IOException;

public class Notification {

    /**
     * These mode codes select which read routine doInBackground runs after the message is sent.
     */
    private static final int TYPE_ROW_READER = 0;
    private static final int TYPE_ELEMENT_READER = 1;
    private final int mCallBackType;
    private INotificationRowReader mRowCallBack;
    private INotificationElementReader mElementCallBack;
    
    
    public Notification(INotificationElementReader callBack) {
        mCallBackType = TYPE_ELEMENT_READER;
        mElementCallBack = callBack;
    }

    /**
     * A null message throws on the caller's thread before any task starts. Host and port are
     * passed through unchecked and are used only when the background task runs.
     */
    public void sendNotify(NotificationMessage message, String host, int port) {
        
        if (message == null) {
            throw new IllegalArgumentException("Message can't be a null");
        }
        AsyncNotification asyncNo = new AsyncNotification(host, port);
        asyncNo.execute(message);
    }
    
    private class AsyncNotification extends AsyncTask<NotificationMessage, Void, Void> {
        private final String mHost;
        private final int mPort;
        /**
         * The sender is kept in a field, not a local, so onPostExecute can close the connection
         * that was opened in the background.
         */
        private NotificationSender mSender; 
        
        public AsyncNotification(String host, int port) {
            mHost = host;
            mPort = port;
        }

        @Override
        protected Void doInBackground(NotificationMessage... params) {
            try {
                mSender = new NotificationSender(mHost, mPort);
                mSender.sendNotification(params[0]);
                switch (mCallBackType) {
                case TYPE_ROW_READER:
                    readRow();
                    break;
                case TYPE_ELEMENT_READER:
                    readElement();
                    break;
                }
            } catch(IOException ex) {
                // A failure while connecting or reading ends the work here, and the connection may
                // still be open. onPostExecute checks for this.
                ex.printStackTrace();
                Log.e("Notification", ex.getMessage());
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // mSender is null when the NotificationSender constructor threw. connectionIsClosed is
            // true after the footer is read or after an earlier close.
            if ((mSender != null) && !mSender.connectionIsClosed()) {
                try {
                    mSender.closeConnection();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        private void readElement() throws IOException {
            byte[] buffer = null;
            SupportedTypes type = null;
            int row = 0;
            // readRecord returns false at the recordset footer and closes the connection at the
            // same moment.
            while (mSender.readRecord()) {
                // Row numbers reported to the callback start at 1.
                row++;
                for (int i = 0; i < mSender.getColumnCount(); i++) {
                    type = mSender.readColumn();
                    // One buffer is reused for every column and grows only when a type needs more
                    // bytes. For example, sizes 4, 8, 4 cause two allocations, and the last value
                    // arrives in an 8-byte buffer whose trailing bytes are left over. Callbacks
                    // should read type.getTypeSize() bytes and copy them if they need to keep the
                    // value.
                    if ((buffer == null) || (buffer.length < type.getTypeSize())) {
                        buffer = new byte[type.getTypeSize()];
                    }
                    mSender.readColumnValue(buffer);
                    mElementCallBack.readElement(buffer, type, row, mSender.getColumnNameByIndex(i));
                }
            }
        }

        private void readRow() {
            mRowCallBack.readRow(null, null, 0, null);
        }
        
    }
    
    /**
     * rowValue is the shared, reused buffer, so it can be longer than the value and is overwritten
     * by the next element.
     */
    public interface INotificationElementReader {
        /**
         * Read value of current element
         * @param rowValue
         *                  current value of element
         * @param type
         *                  value type
         * @param currentRow
         *                  current row number
         * @param columnName
         *                  column name 
         */
        public void readElement(byte[] rowValue, SupportedTypes type, int currentRow, String columnName);
    }
    
    public interface INotificationRowReader {
        /**
         * Read current row
         * @param rowValue
         *                  byte array of row
         * @param type
         *                  value type
         * @param currentRow
         *                  current row number 
         * @param columnName
         *                  column name
         */
        public void readRow(byte[] rowValue, SupportedTypes type, int currentRow, String columnName);
    }

}
