/*
 * Collects report content that page JavaScript sends as JSON strings: header rows, footer lines
 * and one data table. On generate() it turns them into a print Document and hands it to the module
 * event bus as a "Print.PrintDocument" event. The fields are state shared across bridge calls.
 * addHead and addTable replace widths and alignments but append rows and column names, while
 * addFooter and addFooterLine append lines. generate() reads this state without resetting it, so
 * clear() is what starts a new report.
 */
package com.solroren.sw.module.reports;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.print_forms.model.Body;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Footer;
import com.solroren.sw.print_forms.model.Header;
import com.solroren.sw.print_forms.model.RowCell;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.TableRow;
import com.solroren.sw.print_forms.model.Text;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class JSIDocumentBuilder
{
    private TimeCounterProgressDialogFragmentExt mProgressDialog;
    /**
     * Put into the print event as the WeakReference object itself, not the unwrapped Context.
     */
    private WeakReference<Context> mActivity;

    private ArrayList<String> mFooter = new ArrayList<>();

    /**
     * Head column layout from the last addHead; its length sets the head column count in generate.
     */
    private String[] mHeadRowCellAlign;
    private int[] mHeadRowCellWidth;
    /**
     * Head rows accumulate across addHead calls; each array holds one value per head column.
     */
    private ArrayList<String[]> mHeadRows = new ArrayList<>();

    /**
     * Column titles accumulate across addTable calls; their count becomes the table's column count
     * in generate.
     */
    private ArrayList<String> mTableColumnsName = new ArrayList<>();
    private ArrayList<String[]> mTableRows = new ArrayList<>();

    /**
     * Per-column alignments for data cells (default left) and header cells (default center),
     * replaced by each addTable.
     */
    private String[] mTableRowCellAlign;
    private String[] mTableHeadCellAlign;
    private int[] mTableRowCellWidth;
    private static final String TAG = JSIDocumentBuilder.class.getSimpleName();


    public JSIDocumentBuilder(Context context)
    {
        mActivity = new WeakReference<>(context);
    }

    @JavascriptInterface
    public void addHead(String jsonHeader)
    {
        JSONArray width = null;
        JSONArray align = null;
        JSONArray header = null;

        com.solroren.sw.logback.Log.d(TAG, "add head: '" + jsonHeader + "'");
        try
        {
            JSONObject jsonObject = new JSONObject(jsonHeader);

            width = jsonObject.getJSONArray("cellWidth");
            align = jsonObject.getJSONArray("cellAlign");
            header = jsonObject.getJSONArray("table");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        // getJSONArray throws on a missing key, so width, align and header are non-null only if
        // every earlier key parsed; a missing cellWidth gives zero columns.
        int columnCount = width != null ? width.length() : 0;

        mHeadRowCellWidth = new int[columnCount];
        mHeadRowCellAlign = new String[columnCount];

        for(int i = 0; i < columnCount; i++)
        {
            try
            {
                // A non-numeric width leaves that column at 0.
                mHeadRowCellWidth[i] = width.getInt(i);
            }
            catch(JSONException e)
            {
                Log.w(TAG, e.getMessage());
            }

            try
            {
                mHeadRowCellAlign[i] = (align != null) ? align.getString(i) : "left";
            }
            catch(JSONException e)
            {
                Log.e(TAG, e.getMessage());
                Log.w(TAG, "cell align set to default");
                // One unreadable alignment resets every column to left. For example, with three
                // widths and two alignments, index 2 throws and all three columns end as left.
                for(int j = 0; j < columnCount; j++)
                {
                    mHeadRowCellAlign[j] = "left";
                }
            }
        }

        try
        {
            columnCount = width != null ? width.length() : 0;
            int rowCount = header != null ? header.length() : 0;

            Log.i(TAG, "rows count: " + columnCount);

            for(int i = 0; i < rowCount; i++)
            {
                // A row shorter than the width array throws at getString, which ends this loop;
                // rows added before it are kept.
                JSONArray jsonRow = (JSONArray) header.get(i);
                String[] row = new String[columnCount];
                for(int j = 0; j < columnCount; j++)
                {
                    row[j] = jsonRow.getString(j);
                }
                mHeadRows.add(row);
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    @JavascriptInterface
    public void addFooterLine(String line)
    {
        com.solroren.sw.logback.Log.d(TAG, "add head line: '" + line + "'");

        // Null lines are skipped; other lines are appended after any earlier footer lines.
        if(line == null)
        {
            Log.w(TAG, "single line is NULL");
            return;
        }

        mFooter.add(line);
    }

    @JavascriptInterface
    public void addFooter(String jsonFooter)
    {
        com.solroren.sw.logback.Log.d(TAG, "add head: '" + jsonFooter + "'");

        if(jsonFooter == null)
        {
            Log.w(TAG, "json head is NULL");
            return;
        }

        JSONArray json;

        try
        {
            // The argument must be a JSON array of lines; unparseable text adds nothing.
            json = new JSONArray(jsonFooter);
        }
        catch(JSONException e)
        {
            Log.e(TAG, "Parsing JSON: " + e.getMessage());
            return;
        }

        int count = json.length();
        for(int i = 0; i < count; i++)
        {
            try
            {
                // An element whose read fails is logged and skipped, and later elements are still
                // added.
                String line = json.getString(i);

                mFooter.add(line);
            }
            catch(JSONException e)
            {
                Log.w(TAG, e.getMessage());
            }
        }
    }    @JavascriptInterface
    public void addTable(String jsonTable)
    {
        JSONArray width = null;
        JSONArray align = null;
        JSONArray headerAlign = null;
        JSONArray columnName = null;
        JSONArray rows = null;

        Log.d(TAG, "add table. " + jsonTable);

        try
        {
            JSONObject jsonObject = new JSONObject(jsonTable);

            // cellWidth, columnName and table are required, and a missing one returns before any
            // state changes; headAlign and cellAlign are optional.
            width = jsonObject.getJSONArray("cellWidth");
            headerAlign = jsonObject.optJSONArray("headAlign");
            align = jsonObject.optJSONArray("cellAlign");
            columnName = jsonObject.getJSONArray("columnName");
            rows = jsonObject.getJSONArray("table");
        }
        catch(JSONException e)
        {
            Log.e(TAG, "Parsing JSON: " + e.getMessage());
            return;
        }

        int columnCount = width.length();

        mTableRowCellWidth = new int[columnCount];
        mTableRowCellAlign = new String[columnCount];
        mTableHeadCellAlign = new String[columnCount];

        for(int i = 0; i < columnCount; i++)
        {
            try
            {
                mTableRowCellWidth[i] = width.getInt(i);
            }
            catch(JSONException e)
            {
                Log.w(TAG, e.getMessage());
            }

            try
            {
                // Missing alignment arrays give left for data cells and center for header cells; a
                // failure at any index resets all columns to those defaults.
                mTableRowCellAlign[i] = (align != null) ? align.getString(i) : "left";
                mTableHeadCellAlign[i] = (headerAlign != null) ? headerAlign.getString(i) : "center";
            }
            catch(JSONException e)
            {
                Log.e(TAG, e.getMessage());
                Log.w(TAG, "cell align set to default");
                for(int j = 0; j < columnCount; j++)
                {
                    mTableRowCellAlign[j] = "left";
                    mTableHeadCellAlign[j] = "center";
                }
            }
        }

        try
        {
            // From here the column count comes from columnName, not cellWidth, so data rows are
            // read to that many entries while the layout arrays keep the cellWidth length.
            columnCount = columnName.length();

            Log.i(TAG, "column count: " + columnCount);

            for(int i = 0; i < columnCount; i++)
            {
                String name = columnName.getString(i);
                mTableColumnsName.add(name);
            }

            int rowCount = rows.length();

            Log.i(TAG, "rows count: " + columnCount);

            for(int i = 0; i < rowCount; i++)
            {
                // A row shorter than columnName throws, ending the loop with earlier rows kept.
                JSONArray jsonRow = (JSONArray) rows.get(i);
                String[] row = new String[columnCount];
                for(int j = 0; j < columnCount; j++)
                {
                    row[j] = jsonRow.getString(j);
                }
                mTableRows.add(row);
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    @JavascriptInterface
    public void generate(boolean isRollPaper)
    {
        /** Header **/
        TableRow row;

        Header head = new Header();

        // Reads the head layout directly, so addHead must have run since the last clear or this
        // array is null.
        int columnCount = mHeadRowCellWidth.length;

        Table headTable = new Table(columnCount, mHeadRowCellWidth, mHeadRowCellAlign);
        headTable.setIsBorder(false);
        headTable.setIsCellSeparator(false);
        headTable.setAlign("left");

        // Head rows print without borders or separators, each cell taking its column's head
        // alignment.
        for(String[] headRow : mHeadRows)
        {
            row = new TableRow(columnCount, mHeadRowCellAlign);
            for(int j = 0; j < columnCount; j++)
                row.setCell(j, new RowCell(headRow[j], mHeadRowCellAlign[j]));
            headTable.addRow(row);
        }
        head.add(headTable);


        /** Footer **/
        Footer footer = new Footer();
        // A blank text line comes before the collected footer lines.
        footer.add(new Text(""));
        for(String footerLine : mFooter)
            footer.add(new Text(footerLine));

        /** Table **/
        columnCount = mTableColumnsName.size();

        Table table = new Table(columnCount, mTableRowCellWidth, mTableRowCellAlign);
        table.setMaxPosition(100);
        table.setIsBorder(true);
        table.setIsCellSeparator(true);
        table.setAlign("left");

        // Header cells use the headAlign values, while the data rows below use cellAlign.
        row = new TableRow(columnCount, mTableHeadCellAlign);

        for(int j = 0; j < columnCount; j++)
            row.setCell(j, new RowCell(mTableColumnsName.get(j), mTableHeadCellAlign[j]));
        // The same header row object serves as both header and mediate header.
        table.setHeader(row);
        table.setMediateHeader(row);

        for(String[] columnRow : mTableRows)
        {
            row = new TableRow(columnCount, mTableRowCellAlign);
            for(int j = 0; j < columnCount; j++)
                row.setCell(j, new RowCell(columnRow[j], mTableRowCellAlign[j]));
            table.addRow(row);
        }

        Body body = new Body();
        body.add(table);

        Document document = new Document();
        document.setHeader(head);
        document.setFooter(footer);
        document.setBody(body);
        // Page size and a copy count of one are fixed here; only the roll-paper flag comes from
        // JavaScript.
        document.setPageWidth(130);
        document.setPageHeight(85);
        document.setIsRoll(isRollPaper);
        document.setCopyCount(1);

        // Printing is left to whichever module handles this event; generate returns without
        // waiting and keeps all collected state.
        ModuleEvent moduleEvent = new ModuleEvent("Print.PrintDocument");
        moduleEvent.putObject("document", document);
        moduleEvent.putObject("context", mActivity);
        ModuleManager.getInstance().notifyEvent(moduleEvent);
    }

    @JavascriptInterface
    public void clear()
    {
        Log.d(TAG, "clear");

        // Resets every collected part. The layout arrays become null, so addHead and addTable must
        // run again before the next generate.
        mFooter.clear();

        mTableColumnsName.clear();
        mTableRows.clear();
        mTableRowCellWidth = null;
        mTableRowCellAlign = null;
        mTableHeadCellAlign = null;

        mHeadRowCellWidth = null;
        mHeadRowCellAlign = null;
        mHeadRows.clear();
    }
}
