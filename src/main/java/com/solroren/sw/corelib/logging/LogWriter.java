/*
 * Appends telemetry log records to an XML-serialized file in the app's main process. Records from
 * any other process are forwarded to the main process through the nested ContentProvider's call
 * method. In the main process, storeLog and startNewFile take the LogWriter.class lock and act on
 * one shared writer instance. That writer gets its target directory and file name from a module
 * request when it is created. Records are written as text fields and flushed every ten records or
 * on demand. After a thousand records the file is closed, rewritten with database data if its
 * first line still has empty header elements, and a fresh writer is started.
 */
package com.solroren.sw.corelib.logging;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class LogWriter {

    /**
     * Written before every record; the fields inside one record are joined with SEPARATOR.
     */
    private static final String LINE_SEPARATOR = "~]\n";
    private static final String SEPARATOR = "|";

    /**
     * Buffered output is flushed once this many records have built up since the last flush:
     * records one to nine stay in the serializer and the tenth triggers a flush.
     */
    private static final int RECORDS_TO_FLUSH = 10;
    /**
     * After this many records in one writer, the current file is closed and a new writer with a
     * new file takes over.
     */
    private static final int RECORDS_PER_FILE = 1000;

    // The main process has an empty process name suffix
    private static final boolean isMainProcess = CoreApplication.getProcessName().isEmpty();
    /**
     * Target of the content resolver calls made from non-main processes; Provider handles the
     * method names sent to it.
     */
    private static final Uri uri = Uri.parse("content://com.solroren.swe.logwriter");

    /**
     * Per-writer counters that start at zero for every new LogWriter, so rotation also resets the
     * per-file count.
     */
    private int recordsToFlush = 0;
    private int recordsToNewFile = 0;

    /**
     * All three stay null when no file was obtained or when not running in the main process;
     * getInstance replaces a writer whose file is null.
     */
    private XmlSerializer serializer;
    private FileOutputStream fos;
    private File file;

    /**
     * Only read or replaced while the LogWriter.class lock is held in the main process.
     */
    private static LogWriter instance;

    /**
     * Not synchronized itself; storeLog calls it while holding the LogWriter.class lock. A writer
     * that got no file asks again on the next call.
     */
    private static LogWriter getInstance() {
        if (instance == null || instance.file == null)
            instance = new LogWriter();
        return instance;
    }

    private LogWriter() {
        try {
            if (isMainProcess) {
                // The file to write is not chosen here: a module request supplies its directory
                // and name.
                ModuleRequest req = new ModuleRequest("TelemetryFile.getNext");
                ModuleManager.getInstance().sendRequest(req);

                file = null;
                if (req.hasResponse()) {
                    String dirPath = req.getString("DIR_PATH");
                    String name = req.getString("NAME");
                    file = new File(dirPath, name);
                }
                // Without a response the writer stays inert, with null file, serializer and
                // stream.
                if (file == null)
                    return;

                // Opened in append mode, so a file name handed out again keeps its earlier
                // contents.
                fos = new FileOutputStream(file, true);
                serializer = Xml.newSerializer();
                serializer.setOutput(fos, "UTF-8");
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * In the main process the record is written directly under the class lock. In other processes
     * the record travels as a Serializable in a Bundle, and the flush flag travels as the string
     * "true" or "false", which Provider.call turns back into a boolean.
     */
    public static void storeLog(LogObject logObj, boolean flushSync) {
        if (isMainProcess) {
            synchronized (LogWriter.class) {
                getInstance().writeObject(logObj, flushSync);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("LogObject", logObj);
            CoreApplication.getContext()
                    .getContentResolver()
                    .call(uri, Provider.METHOD_WRITE_OBJECT, flushSync ? "true" : "false", bundle);
        }
    }

    /**
     * keepOpen decides whether a new writer and file are created right away, or the shared writer
     * is dropped until the next storeLog creates one through getInstance.
     */
    public static void startNewFile(boolean keepOpen) {
        if (isMainProcess) {
            synchronized (LogWriter.class) {
                startNewFileImpl(keepOpen);
            }
        } else {
            CoreApplication.getContext()
                    .getContentResolver()
                    .call(uri, Provider.METHOD_NEW_FILE, keepOpen ? "true" : "false", null);
        }
    }

    /**
     * The caller must hold the LogWriter.class lock; writeObject reaches this through storeLog,
     * which holds it. With no current writer it does nothing.
     */
    private static void startNewFileImpl(boolean keepOpen) {
        LogWriter logWriter = instance;
        if (logWriter != null) {
            try {
                // The document is ended and the stream closed before the file is inspected, so the
                // read below sees everything written.
                instance.serializer.endDocument();
                instance.fos.close();

                String line = LogUtils.getFirstLine(instance.file);
                // If the first line still carries these empty header elements, the file is
                // rewritten with values from the database.
                if (line.contains("<orgStructId></orgStructId><custId></custId><custName></custName><userName></userName><client></client>"))
                    LogUtils.rewriteFileWithDbData(instance.file);

            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
            // With keepOpen a fresh writer asks for the next file at once; otherwise the next
            // storeLog creates one through getInstance.
            instance = keepOpen ? new LogWriter() : null;
        }
    }

    /**
     * Errors while writing are printed and swallowed, so a failed record never reaches the caller.
     * The counters only advance when every field was written without an exception.
     */
    private void writeObject(LogObject logObj, boolean flushSync) {
        try {
            serializer.text(LINE_SEPARATOR);
            serializer.text(logObj.event);
            serializer.text(SEPARATOR);
            serializer.text(logObj.activity);
            serializer.text(SEPARATOR);
            serializer.text(logObj.logLevel);
            serializer.text(SEPARATOR);
            serializer.text(logObj.time);
            serializer.text(SEPARATOR);
            serializer.text(logObj.freeMemory);
            serializer.text(SEPARATOR);
            serializer.text(logObj.freeRam);
            serializer.text(SEPARATOR);
            serializer.text(logObj.batteryCharge);
            serializer.text(SEPARATOR);
            // Extras are optional and come last, after the trailing separator, passed through
            // Utils.fixField first.
            if (logObj.extras != null)
                serializer.text("<![CDATA[" + Utils.fixField(logObj.extras) + "]]>");

            recordsToNewFile++;
            recordsToFlush++;
            // A flush happens on the tenth buffered record, when the caller asks for a synchronous
            // flush, or when the file is full. recordsToNewFile is not reset here because rotation
            // replaces the whole writer.
            if (recordsToFlush >= RECORDS_TO_FLUSH || flushSync || recordsToNewFile >= RECORDS_PER_FILE) {
                recordsToFlush = 0;
                serializer.flush();

                if (recordsToNewFile >= RECORDS_PER_FILE) {
                    // Rotation swaps the shared instance for a new writer, so this writer is not
                    // used again after this call returns.
                    startNewFileImpl(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Receives log calls from secondary processes and writes them in the main process
    public static class Provider extends ContentProvider {

        static final String METHOD_WRITE_OBJECT = "writeObject";
        static final String METHOD_NEW_FILE = "newFile";

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The flag argument is read with "true".equals(arg), so null or any other text means
         * false. Unknown method names are ignored, and the result is always null.
         */
        @Override
        public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
            switch (method) {
                case METHOD_WRITE_OBJECT: {
                    if (extras != null) {
                        // Uses the same key that storeLog uses when packing the record.
                        LogObject logObj = (LogObject) extras.getSerializable("LogObject");
                        if (logObj != null) {
                            // Re-enters storeLog, which writes directly only when this code runs
                            // in the main process.
                            LogWriter.storeLog(logObj, "true".equals(arg));
                        }
                    }
                    break;
                }
                case METHOD_NEW_FILE: {
                    LogWriter.startNewFile("true".equals(arg));
                    break;
                }
            }
            return null;
        }

        /**
         * LogWriter only uses call; the table-style operations all throw.
         */
        @Nullable
        @Override
        public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Nullable
        @Override
        public String getType(@NonNull Uri uri) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Nullable
        @Override
        public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
            throw new UnsupportedOperationException("Not yet implemented");
        }
    }
}
