/*
 * Writes one XML unload file for each row of a files query and returns content URIs for the
 * written files. buildUnloadXML chooses the sync filter and stores it in the static status field.
 * For each row it then opens a file under the Orders folder and passes it to buildXmlUnload, which
 * nests a header and a data section. The data section holds a sales-order header plus one SO
 * element per order, each with delivery, comments and numbered items. Every database section is
 * copied column by column through buildXmlTag, so column names decide the tag names. status must
 * be set before the nested builders read it.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Xml;

import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FormUnloadXmlOld {
    /**
     * Filter condition chosen by buildUnloadXML and read by buildOrders and buildSoHeader; null
     * until the first buildUnloadXML call.
     */
    private static String status;
    /**
     * Path of the most recently written file; empty until a file is written, and after a run it
     * names the last row's file.
     */
    public static String path = "";
    private static final String CONTENT_FILES_FOLDER = "Orders";


    /**
     * Column 0 of each files row is a numeric id passed to every nested query, and column 1 is the
     * file name. context builds the returned URIs, while applicationContext goes to the media
     * scanner. A null or empty cursor yields an empty list. An IOException on one file stops the
     * run, but files written before it stay on disk.
     */
    public static List<Uri> buildUnloadXML(double lat, double lng, Context context, boolean all, Context applicationContext)
            throws IOException {
        List<Uri> uriList = new ArrayList<Uri>();
        // With all set, "1=1" is a condition true for every row, so synced records are unloaded
        // too; otherwise only rows whose ch.SyncStatus marks them as not synced are selected.
        status = all ? "1=1" : SyncStatusFlag.qryIsNotSynced("ch.SyncStatus");
        Cursor cursor = DbFilesProviderOld.getFilesCursor(lat, lng, status);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int uid = cursor.getInt(0);
                        path = getFilesPath() + "/" + cursor.getString(1);
                        File filePath = new File(path);
                        XmlSerializer serializer = Xml.newSerializer();
                        // Creates the file if it is absent; an existing file is truncated by the
                        // stream below and rewritten.
                        filePath.createNewFile();
                        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                            buildXmlUnload(fileOutputStream, serializer, uid, lat, lng);
                        }
                        // Asks the media scanner to index the file; this runs after the stream is
                        // closed, so the complete content is scanned.
                        refreshMedia(applicationContext, filePath);
                        uriList.add(FileProviderUtils.getFileProviderUri(context, filePath));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e1) {
                // On any failure the cursor is closed, a failure from close is kept as suppressed,
                // and the original is rethrown; the success path closes the cursor below.
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e1.addSuppressed(e2);
                }
                throw e1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return uriList;
    }

    /**
     * Writes the whole document: a UTF-8 declaration marked standalone, then an INTERFACE_DATA
     * root holding HEADER followed by Data. flush pushes buffered output into the stream before
     * the caller closes it.
     */
    private static void buildXmlUnload(FileOutputStream fileOutputStream, XmlSerializer serializer, int uid, double lat, double lng) throws IOException {
        serializer.setOutput(fileOutputStream, "UTF-8");
        serializer.startDocument(null, true);
        serializer.startTag("", UnloadXmlNamesOld.INTERFACE_DATA.getXmlName());
        buildHeader(serializer, uid);
        buildData(serializer, uid, lat, lng);
        serializer.endTag("", UnloadXmlNamesOld.INTERFACE_DATA.getXmlName());
        serializer.endDocument();
        serializer.flush();
    }

    /**
     * Returns the static path, so the result names the last file written by the latest
     * buildUnloadXML call.
     */
    public static String getPathToFile() {
        return path;
    }

    private static void buildData(XmlSerializer serializer, int uid, double lat, double lng) throws
            IOException {
        serializer.startTag("", UnloadXmlNamesOld.DATA.getXmlName());
        serializer.startTag("", UnloadXmlNamesOld.SO_DATA.getXmlName());
        buildSoHeader(serializer, uid, lat, lng);
        buildOrders(serializer, uid, lat, lng);
        serializer.endTag("", UnloadXmlNamesOld.SO_DATA.getXmlName());
        serializer.endTag("", UnloadXmlNamesOld.DATA.getXmlName());
    }

    /**
     * Reads order rows matching uid, the coordinates and the shared status; column 0 is the order
     * id. Inside each SO element the order is fixed: order fields, Delivery, Comments, then items.
     */
    private static void buildOrders(XmlSerializer serializer, int uid, double lat, double lng) throws
            IOException {
        Cursor cursor = DbOrdersProviderOld.getOrdersCursor(uid, lat, lng, status);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        serializer.startTag("", UnloadXmlNamesOld.SO.getXmlName());
                        long soid = cursor.getLong(0);
                        // Order columns go straight into the SO element without a wrapper.
                        // Delivery and Comments do get wrappers, and those are written here rather
                        // than inside their builders.
                        buildSo(serializer, soid);
                        serializer.startTag("", UnloadXmlNamesOld.DELIVERY.getXmlName());
                        buildDelivery(serializer, soid);
                        serializer.endTag("", UnloadXmlNamesOld.DELIVERY.getXmlName());
                        serializer.startTag("", UnloadXmlNamesOld.COMMENTS.getXmlName());
                        buildComments(serializer, soid);
                        serializer.endTag("", UnloadXmlNamesOld.COMMENTS.getXmlName());
                        // Each item row becomes its own SO_Item element directly inside SO.
                        buildItem(serializer, soid);
                        serializer.endTag("", UnloadXmlNamesOld.SO.getXmlName());
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e1) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e1.addSuppressed(e2);
                }
                throw e1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private static void refreshMedia(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    private static void buildItem(XmlSerializer serializer, long soid) throws IOException {
        Cursor cursor = DbSOItemProviderOld.getSOItemCursor(soid);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        serializer.startTag("", UnloadXmlNamesOld.SO_ITEM.getXmlName());
                        serializer.startTag("", UnloadXmlNamesOld.ITEM_N.getXmlName());
                        // getPosition is zero-based, so the first row gets Item_N 1 and the third
                        // row gets 3.
                        serializer.text(String.valueOf(cursor.getPosition() + 1));
                        serializer.endTag("", UnloadXmlNamesOld.ITEM_N.getXmlName());
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                        }
                        serializer.endTag("", UnloadXmlNamesOld.SO_ITEM.getXmlName());
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e1) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e1.addSuppressed(e2);
                }
                throw e1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Only the first comments row is used; with no rows, the caller's Comments element stays
     * empty.
     */
    private static void buildComments(XmlSerializer serializer, long soid) throws IOException {
        Cursor cursor = DbCommentsProviderOld.getCommentsCursor(soid);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            } catch (Throwable e1) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e1.addSuppressed(e2);
                }
                throw e1;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Same single-row copy as buildComments, applied to the order's delivery data.
     */
    private static void buildDelivery(XmlSerializer serializer, long soid) throws IOException {
        Cursor cursor = DbDeliveryProviderOld.getDeliveryCursor(soid);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            } catch (Throwable e1) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e1.addSuppressed(e2);
                }
                throw e1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Copies only the first row of the order query; any further rows are ignored.
     */
    private static void buildSo(XmlSerializer serializer, long soid) throws IOException {
        Cursor cursor = DbSOProviderOld.getSOCursor(soid);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            } catch (Throwable e1) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e1.addSuppressed(e2);
                }
                throw e1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Unlike the per-order builders, this writes its own SO_HEADER wrapper, so the element appears
     * even when the query returns no row or a null cursor.
     */
    private static void buildSoHeader(XmlSerializer serializer, int uid, double lat, double lng) throws
            IOException {
        serializer.startTag("", UnloadXmlNamesOld.SO_HEADER.getXmlName());
        Cursor cursor = DbSOHeaderProviderOld.getSOHeaderCursor(uid, lat, lng, status);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            } catch (Throwable e1) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e1.addSuppressed(e2);
                }
                throw e1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        serializer.endTag("", UnloadXmlNamesOld.SO_HEADER.getXmlName());
    }

    /**
     * Writes HEADER for the file id from the first header row; the element is emitted even when
     * there is no data.
     */
    private static void buildHeader(XmlSerializer serializer, int uid) throws IOException {
        serializer.startTag("", UnloadXmlNamesOld.HEADER.getXmlName());
        Cursor cursor = DbHeaderProviderOld.getHeaderCursor(uid);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        buildXmlTag(serializer, cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            } catch (Throwable e1) {
                try {
                    cursor.close();
                } catch (Throwable e2) {
                    e1.addSuppressed(e2);
                }
                throw e1;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        serializer.endTag("", UnloadXmlNamesOld.HEADER.getXmlName());
    }

    /**
     * The column name is upper-cased and matched to an enum constant, whose XML name becomes the
     * tag: a column "ship_to_name" yields <Ship_To_Name>. A name with no matching constant throws
     * IllegalArgumentException and aborts the file. A null value gives an empty element.
     */
    private static void buildXmlTag(XmlSerializer serializer, String name, String value) throws IOException {
        serializer.startTag("", UnloadXmlNamesOld.valueOfIgnoreCase(name).getXmlName());
        if (value != null) {
            serializer.text(value);
        }
        serializer.endTag("", UnloadXmlNamesOld.valueOfIgnoreCase(name).getXmlName());
    }

    /**
     * Builds the Orders folder path under the app's storage parent. mkdir creates only this last
     * level and simply returns false when the folder already exists.
     */
    private static String getFilesPath() {
        File storageDir = StorageHelper.getParentFile(SalesWorksApplication.getContext());
        String fullPath = storageDir + File.separator + CONTENT_FILES_FOLDER;
        new File(fullPath).mkdir();
        return fullPath;
    }
}
