/*
 * Exports orders to XML files, one pair per row of the files query. buildUnloadXML runs that query
 * and, for each row, writes an orders file under Orders/<custId>/ and then a matching
 * custom-fields file. It registers each file with the media scanner and collects FileProvider URIs
 * for the caller. The static status filter is set at the start of buildUnloadXML and read later by
 * unloadCustomFields, buildOrders and buildCustomFields, so buildUnloadXML must be the entry
 * point. The static path keeps the last orders file written, for the snackbar and getPathToOrders.
 */
package com.solroren.sw.SWE.unloadxml;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.unloadxml.db.DbFilesProvider;
import com.solroren.sw.SWE.unloadxml.db.DbOrdersProvider;
import com.solroren.sw.SWE.unloadxml.db.DbSOItemProvider;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class FormUnloadXml {
    private static final String CONTENT_FILES_FOLDER = "Orders";
    /**
     * Full path of the orders file written most recently, overwritten on each row; it stays empty
     * until the first file is written.
     */
    public static String path = "";
    private static final float OUTLET_ORDER_DETAILS_DISCOUNT_MAX_VALUE = 999.99f;
    private static final float OUTLET_ORDER_DETAILS_DISCOUNT_DEFAULT_VALUE = -999.99f;
    private static final String OUTLET_ORDER_CUSTOM_FIELDS = "OutletOrderCustomField";
    /**
     * SQL condition shared by every query of one unload run; buildUnloadXML sets it before any
     * other method reads it.
     */
    private static String status;

    public static List<Uri> buildUnloadXML(final Double selectedFrom, final Double selectedTo, final Double initialDate, final Double finalDate, boolean isComeInFromUnloadAllMenu, Context context, View view, boolean doNotShowSnackbar) throws IOException {
        List<Uri> uris = new ArrayList<>();
        // "1=1" matches every row, so unloading all also includes orders already synced; otherwise
        // only rows whose ch.SyncStatus marks them as not synced are taken.
        status = isComeInFromUnloadAllMenu ? "1=1" : SyncStatusFlag.qryIsNotSynced("ch.SyncStatus");

        try (Cursor curFiles = DbFilesProvider.getFilesCursor(selectedFrom, selectedTo, initialDate, finalDate, status)) {
            if (curFiles.getCount() != 0) {
                while (curFiles.moveToNext()) {
                    // Column 0 of the files cursor is the customer id and column 1 is the file
                    // name, so each file lands in that customer's own folder.
                    int custId = curFiles.getInt(0);
                    path = getFilesPathForCust(custId) + "/" + curFiles.getString(1);

                    File file = new File(path);
                    XmlSerializer serializer = Xml.newSerializer();
                    FileOutputStream fileOs;

                    // If the file already exists, createNewFile leaves it in place, and the
                    // FileOutputStream opened next truncates it, so a rerun replaces the old
                    // content.
                    file.createNewFile();
                    fileOs = new FileOutputStream(file);
                    buildXmlUnload(fileOs, serializer, custId, selectedFrom, selectedTo, initialDate, finalDate);
                    // Closed only after buildXmlUnload has flushed the serializer, so every
                    // buffered byte reaches the file first.
                    fileOs.close();

                    refreshMedia(context, file);

                    uris.add(FileProviderUtils.getFileProviderUri(context, file));
                    // The list stays grouped per row: the orders file URI comes first, followed by
                    // the URIs of that customer's custom-field files.
                    uris.addAll(unloadCustomFields(custId, selectedFrom, selectedTo, initialDate, finalDate, context));

                    // The snackbar is raised once per row and shows the path of the file just
                    // written.
                    if (!doNotShowSnackbar) {
                        showSnackbar(view, context);
                    }
                }
            } else {
                // An empty result only shows a toast, and the method returns an empty URI list.
                Toast
                        .makeText(context, context.getResources().getString(R.string.label_toast_nothing_to_unload), Toast.LENGTH_LONG)
                        .show();
            }
        }
        return uris;
    }

    /**
     * For the row of the files query that belongs to custId, writes a file whose name is the row's
     * file name with "OutletOrders_" swapped for the custom-field prefix. For example,
     * "OutletOrders_A.xml" becomes "OutletOrderCustomField_A.xml". Its content comes from custId's
     * orders.
     */
    private static List<Uri> unloadCustomFields(int custId, final Double selectedFrom, final Double selectedTo, final Double initialDate, final Double finalDate, Context context) throws IOException {
        List<Uri> uris = new ArrayList<>();
        Context app = SalesWorksApplication.getContext();
        // Runs the same files query again with the shared status, then keeps only the rows for
        // custId.
        try (Cursor curFiles = DbFilesProvider.getFilesCursor(selectedFrom, selectedTo, initialDate, finalDate, status)) {

            // This toast uses the application context, not the caller's context.
            if (curFiles.getCount() == 0) {
                Toast
                        .makeText(app, app.getResources().getString(R.string.label_toast_nothing_to_unload), Toast.LENGTH_LONG)
                        .show();
            } else {
                while (curFiles.moveToNext()) {
                    if (curFiles.getInt(0) != custId) {
                        continue;
                    }
                    // If the name lacks the prefix, replace changes nothing, so "X.xml" becomes
                    // "OutletOrderCustomField_X.xml".
                    String customFieldsPath = getFilesPathForCust(custId) + "/" + OUTLET_ORDER_CUSTOM_FIELDS + "_" + curFiles.getString(1).replace("OutletOrders_", "");

                    File fileH = new File(customFieldsPath);

                    XmlSerializer serializer = Xml.newSerializer();
                    FileOutputStream fileOsH;

                    fileH.createNewFile();
                    fileOsH = new FileOutputStream(fileH);
                    buildCustomFieldsXmlUnload(fileOsH, serializer, custId, selectedFrom, selectedTo, initialDate, finalDate);
                    fileOsH.close();

                    uris.add(FileProviderUtils.getFileProviderUri(context, fileH));
                    refreshMedia(context, fileH);

                }
            }
        }
        return uris;
    }

    private static void showSnackbar(View rootView, Context context) {
        // Snackbar takes a custom duration in milliseconds, so 4500 keeps it visible for 4.5
        // seconds.
        Snackbar snack = Snackbar.make(rootView, path + " - " + context.getResources().getString(R.string.label_toast_unload_done), 4500);
        TextView textview = snack.getView().findViewById(R.id.snackbar_text);
        // Up to three lines are allowed so that a long file path is not cut to one line.
        textview.setMaxLines(3);
        textview.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        snack.show();
    }

    private static void refreshMedia(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    private static void buildXmlUnload(FileOutputStream os, XmlSerializer serializer, int custId, final Double selectedFrom, final Double selectedTo, final Double initialDate, final Double finalDate) throws IOException {
        serializer.setOutput(os, "UTF-8");
        // With a null encoding, the declaration takes the UTF-8 set in setOutput, and true writes
        // standalone="yes".
        serializer.startDocument(null, true);
        serializer.startTag("", UnloadXmlNames.ROOT.getXmlName());

        buildData(serializer, custId, selectedFrom, selectedTo, initialDate, finalDate);

        serializer.endTag("", UnloadXmlNames.ROOT.getXmlName());
        serializer.endDocument();
        // The serializer buffers its output, so it must flush before the caller closes the stream.
        serializer.flush();
    }

    private static void buildCustomFieldsXmlUnload(FileOutputStream os, XmlSerializer serializer, int custId, final Double selectedFrom, final Double selectedTo, final Double initialDate, final Double finalDate) throws IOException {
        serializer.setOutput(os, "UTF-8");
        serializer.startDocument(null, true);
        serializer.startTag("", UnloadXmlNames.ROOT.getXmlName());

        buildCustomFieldData(serializer, custId, selectedFrom, selectedTo, initialDate, finalDate);

        serializer.endTag("", UnloadXmlNames.ROOT.getXmlName());
        serializer.endDocument();
        serializer.flush();

    }

    /**
     * Returns the last orders file path from the current process, or "" if no file was written
     * yet.
     */
    public static String getPathToOrders() {
        return path;
    }

    /**
     * Nesting of the orders file: root, then TBL_OUTLET_ORDERS, then one OUTLET_ORDER per order,
     * each holding an OUTLET_ORDER_DETAILS list of OUTLET_ORDER_DETAIL items.
     */
    private static void buildData(XmlSerializer serializer, int custId, final Double fromDate, final Double toDate, final Double initialDate, final Double finalDate) throws IOException {
        serializer.startTag("", UnloadXmlNames.TBL_OUTLET_ORDERS.getXmlName());
        buildOrders(serializer, custId, fromDate, toDate, initialDate, finalDate);
        serializer.endTag("", UnloadXmlNames.TBL_OUTLET_ORDERS.getXmlName());
    }

    private static void buildCustomFieldData(XmlSerializer serializer, int custId, final Double fromDate, final Double toDate, final Double initialDate, final Double finalDate) throws IOException {
        serializer.startTag("", UnloadXmlNames.OUTLET_ORDER_H_CUSTOM_FIELDS.getXmlName());
        buildCustomFields(serializer, custId, fromDate, toDate, initialDate, finalDate);
        serializer.endTag("", UnloadXmlNames.OUTLET_ORDER_H_CUSTOM_FIELDS.getXmlName());
    }

    private static void buildOrders(XmlSerializer xmlSerializer, int custId, final Double fromDate, final Double toDate, final Double initialDate, final Double finalDate) throws IOException {
        try (Cursor curOrders = DbOrdersProvider.getOrdersCursor(custId, status, fromDate, toDate, initialDate, finalDate)) {
            while (curOrders.moveToNext()) {
                xmlSerializer.startTag("", UnloadXmlNames.OUTLET_ORDER.getXmlName());
                // Every column becomes an attribute, named by mapping the column name through
                // UnloadXmlNames.valueOfIgnoreCase; null and empty values are both written as "".
                for (int i = 0; i < curOrders.getColumnCount(); i++) {
                    String extData = curOrders.getString(i);
                    xmlSerializer.attribute("", UnloadXmlNames
                            .valueOfIgnoreCase(curOrders.getColumnName(i))
                            .getXmlName(), TextUtils.isEmpty(extData) ? "" : extData);
                }
                // The order's items are looked up by its ORDER_NO column and written inside the
                // order element, before its end tag.
                buildOrderDetails(xmlSerializer, curOrders.getLong(curOrders.getColumnIndex(UnloadXmlNames.ORDER_NO.toString())));
                xmlSerializer.endTag("", UnloadXmlNames.OUTLET_ORDER.getXmlName());
            }
        }
    }

    private static void buildCustomFields(XmlSerializer xmlSerializer, int custId, final Double fromDate, final Double toDate, final Double initialDate, final Double finalDate) throws IOException {
        // The custom-field query is built from the same orders query, so it covers the same orders
        // as the orders file. Column 0 is the order number and column 1 is a comma-joined list of
        // name and value entries.
        try (Cursor curCustomFields = DbOrdersProvider.getCustomFieldsCursor(DbOrdersProvider.getOrdersQuery(custId, status, fromDate, toDate, initialDate, finalDate))) {
            while (curCustomFields.moveToNext()) {
                xmlSerializer.startTag("", UnloadXmlNames.OUTLET_ORDER_H_CUSTOM_FIELD.getXmlName());
                long orderNo = curCustomFields.getLong(0);
                // CUSTOM_KEY is written first and carries the order number, which ties this
                // element to its order in the orders file.
                xmlSerializer.attribute("", UnloadXmlNames.CUSTOM_KEY.getXmlName(), String.valueOf(orderNo));
                String customFields = curCustomFields.getString(1);
                // An entry list such as "A<sep>1,B<sep>2" yields the attributes A="1" and B="2",
                // where <sep> is the separator noted below.
                String[] customFieldsArray = customFields.split(",");
                for (String customField : customFieldsArray) {
                    // each entry is "<name>\u2205\u2207<value>"
                    String[] customFieldSplit = customField.split("\u2205\u2207");
                    SimpleDateFormat formatOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    // A name starting with the DATE_INP_TYPE field name holds a Julian day number,
                    // which is turned into a date and written as yyyy-MM-dd'T'HH:mm:ss in US
                    // locale. Any other value is written unchanged.
                    String extData = customFieldSplit[0].startsWith(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE.getFName()) ? formatOut.format(JulianDay.julianDayToDate(Double.valueOf(customFieldSplit[1]))) : customFieldSplit[1];
                    // The stored field name is used directly as the attribute name.
                    xmlSerializer.attribute("", customFieldSplit[0], extData);
                }
                // CUST_ID is added after all of the custom fields.
                xmlSerializer.attribute("", UnloadXmlNames.CUST_ID.getXmlName(), String.valueOf(custId));
                xmlSerializer.endTag("", UnloadXmlNames.OUTLET_ORDER_H_CUSTOM_FIELD.getXmlName());
            }
        }
    }

    private static void buildOrderDetails(XmlSerializer xmlSerializer, long orderNo) throws IOException {
        Cursor curOrdersDetails = DbSOItemProvider.getSOItemCursor(orderNo);
        // The OUTLET_ORDER_DETAILS element is written even when the order has no items, leaving it
        // empty.
        xmlSerializer.startTag("", UnloadXmlNames.OUTLET_ORDER_DETAILS.getXmlName());
        while (curOrdersDetails.moveToNext()) {
            xmlSerializer.startTag("", UnloadXmlNames.OUTLET_ORDER_DETAIL.getXmlName());
            // Same column-to-attribute mapping as in buildOrders, applied to each item row.
            for (int i = 0; i < curOrdersDetails.getColumnCount(); i++) {
                String extData = curOrdersDetails.getString(i);
                xmlSerializer.attribute("", UnloadXmlNames
                        .valueOfIgnoreCase(curOrdersDetails.getColumnName(i))
                        .getXmlName(), TextUtils.isEmpty(extData) ? "" : extData);
            }
            xmlSerializer.endTag("", UnloadXmlNames.OUTLET_ORDER_DETAIL.getXmlName());
        }
        // The cursor is closed before the closing tag; it is not in try-with-resources, so this
        // close is the only one.
        curOrdersDetails.close();
        xmlSerializer.endTag("", UnloadXmlNames.OUTLET_ORDER_DETAILS.getXmlName());
    }

    public static String getFilesPath() {
        // Path of the Orders folder under StorageHelper's parent directory; mkdir creates only
        // this last level and its result is not checked.
        String file_path = StorageHelper.getParentFile(SalesWorksApplication.getContext()) + File.separator + CONTENT_FILES_FOLDER;
        File dir = new File(file_path);
        dir.mkdir();
        return file_path;
    }

    /**
     * For custId 42 this returns ".../Orders/42", and mkdir creates only that last folder level.
     */
    public static String getFilesPathForCust(int custId) {
        String file_path = StorageHelper.getParentFile(SalesWorksApplication.getContext()) + File.separator + CONTENT_FILES_FOLDER + File.separator + custId;
        File dir = new File(file_path);
        dir.mkdir();
        return file_path;
    }
}
