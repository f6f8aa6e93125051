/*
 * Collects a print document from JSON strings and sends it to the printer. addHead fills a
 * borderless heading table, addFooter and addFooterLine append footer text, and addTable fills the
 * bordered main table. generate turns the gathered state into a Document, prints it and shows a
 * progress dialog until the printer manager reports completion. Rows and column names accumulate
 * until clear, while widths and alignments are replaced by each addHead or addTable call, so
 * generate needs both to have run since the last clear.
 */
package com.solroren.sw.general.report;

import android.support.v4.app.FragmentActivity;

import com.solroren.sw.SWE.dialogs.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.print_forms.exception.PrintFormMessageExceptions;
import com.solroren.sw.SWE.print.form.connector.Printer;
import com.solroren.sw.SWE.print.form.model.Body;
import com.solroren.sw.SWE.print.form.model.Document;
import com.solroren.sw.SWE.print.form.model.Footer;
import com.solroren.sw.SWE.print.form.model.Header;
import com.solroren.sw.SWE.print.form.model.RowCell;
import com.solroren.sw.SWE.print.form.model.Table;
import com.solroren.sw.SWE.print.form.model.TableRow;
import com.solroren.sw.SWE.print.form.model.Text;
import com.solroren.sw.SWE.print.form.printer.PrinterManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSIDocumentBuilder {
	private static final Logger LOG = Logger.getLogger(JSIDocumentBuilder.class);
	
	private ArrayList<String> mFooter;
	
	/**
	 * Heading rows, each array sized to the header width count in effect when it was added.
	 */
	private ArrayList<String[]> mHeadRows;
	
	private ArrayList<String> mTableColumnsName;
	private ArrayList<String[]> mTableRows;

	/**
	 * Header widths and alignments, both sized from cellWidth; null until addHead parses
	 * successfully and again after clear.
	 */
	private int [] mHeadRowCellWidth;
	private String [] mHeadRowCellAlign;
	/**
	 * Held weakly so the builder does not keep the activity alive; dialogs are skipped once it has
	 * been collected.
	 */
	private WeakReference <FragmentActivity> mActivity;
	/**
	 * Main table widths plus body and heading alignments, all sized from the table's cellWidth
	 * array.
	 */
	private int [] mTableRowCellWidth;
	private String [] mTableRowCellAlign;
	private String [] mTableHeadCellAlign;
	private TimeCounterProgressDialogFragmentExt mProgressDialog;

	public JSIDocumentBuilder(FragmentActivity activity)
	{
		mFooter = new ArrayList<String>();
		mHeadRows = new ArrayList<String[]>();
		
		mTableColumnsName = new ArrayList<String>();
		mTableRows = new ArrayList<String[]>();
		mActivity = new WeakReference<FragmentActivity>(activity);
	}
	
	/**
	 * Expects an object like
	 * {"cellWidth":[30,70],"cellAlign":["left","right"],"table":[["Client","Shop"]]}; cellAlign is
	 * optional, and a missing cellWidth or table aborts the call before any state changes.
	 */
	public void addHead(String jsonHead)
	{
		LOG.debug("add head: '" + jsonHead + "'");
		JSONArray cellWidth = null, cellAlign = null, table = null;
		try {
			JSONObject obj = new JSONObject(jsonHead);
			cellWidth = obj.getJSONArray("cellWidth");
			cellAlign = obj.optJSONArray("cellAlign");
			table = obj.getJSONArray("table");
		} catch (JSONException e) {
			LOG.error("Parsing JSON: " + e.getMessage());
			return;
		}

		int cellCount = cellWidth.length();
		mHeadRowCellWidth = new int[cellCount];
		mHeadRowCellAlign = new String[cellCount];
		// A width that is not an integer stays 0. If cellAlign is shorter than cellWidth, the
		// lookup throws and every alignment is reset to left, so a partial list is never mixed
		// with defaults.
		for(int i = 0; i < cellCount; i++)
		{
			try {
				mHeadRowCellWidth[i] = cellWidth.getInt(i);
			} catch (JSONException exception) {
				LOG.warn(exception.getMessage());
			}
			try {
				mHeadRowCellAlign[i] = (cellAlign != null) ? cellAlign.getString(i) : ("left");
			} catch (JSONException exception) {
				LOG.error(exception.getMessage());
				LOG.warn("cell align set to default");
				for(int j = 0; j < cellCount; j++)
				{
					mHeadRowCellAlign[j] = "left";
				}
			}
		}

		try {
			// Each row takes as many entries as cellWidth has; extra entries are ignored, and a
			// shorter row throws, ending the loop with earlier rows kept and later ones dropped.
			int columnCount = cellWidth.length(), rowCount = table.length();
			LOG.info("rows count: " + columnCount);

			for(int i = 0; i < rowCount; i++)
			{
				JSONArray row = (JSONArray)table.get(i);
				String [] singleRow = new String[columnCount];

				for(int ir = 0; ir < columnCount; ir++)
				{
					singleRow[ir] = row.getString(ir);
				}
				mHeadRows.add(singleRow);
			}
		} catch (JSONException e) {
			LOG.error(e.getMessage());
		}		
	}
	
	/**
	 * Null lines are logged and dropped rather than stored.
	 */
	public void addFooterLine(String singleLine)
	{
		LOG.debug("add head line: '" + singleLine + "'");
		if (singleLine == null) {
			LOG.warn("single line is NULL");
		}
		else {
			mFooter.add(singleLine);
		}
	}
	
	/**
	 * Takes a JSON array of lines such as ["Total: 5","Thanks"] and appends each; malformed JSON
	 * adds nothing, and an entry that cannot be read as a string is skipped alone.
	 */
	public void addFooter(String jsonFooter)
	{
		LOG.debug("add head: '" + jsonFooter + "'");
		if (jsonFooter == null) {
			LOG.warn("json head is NULL");
		}
		else {
			JSONArray head;
			try {
				head = new JSONArray(jsonFooter);
				if (head == null)
					return;
			} catch (JSONException e) {
				LOG.error("Parsing JSON: " + e.getMessage());
				return;
			}
			
			final int count = head.length();
			for (int i = 0; i < count; i++)
			{
				try {
					mFooter.add(head.getString(i));
				} catch (JSONException e) {
					LOG.warn(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Needs cellWidth, columnName and table arrays; headAlign and cellAlign are optional and
	 * default to center for the heading row and left for body cells.
	 */
	public void addTable(String jsonTable)
	{
		LOG.debug("add table. " + jsonTable);
		
		JSONArray cellWidth = null, cellAlign = null, columnName = null, table = null, headAlign = null;
		try {
			JSONObject obj = new JSONObject(jsonTable);
			cellWidth = obj.getJSONArray("cellWidth");
			headAlign = obj.optJSONArray("headAlign");
			cellAlign = obj.optJSONArray("cellAlign");
			columnName = obj.getJSONArray("columnName");
			table = obj.getJSONArray("table");
		} catch (JSONException e) {
			LOG.error("Parsing JSON: " + e.getMessage());
			return;
		}

		int cellCount = cellWidth.length();
		mTableRowCellWidth = new int[cellCount];
		mTableRowCellAlign = new String[cellCount];
		mTableHeadCellAlign = new String[cellCount];
		for(int i = 0; i < cellCount; i++)
		{
			try {
				mTableRowCellWidth[i] = cellWidth.getInt(i);
			} catch (JSONException exception) {
				LOG.warn(exception.getMessage());
			}
			try {
				mTableRowCellAlign[i] = (cellAlign != null) ? cellAlign.getString(i) : ("left");
				mTableHeadCellAlign[i] = (headAlign != null) ? headAlign.getString(i) : ("center");
 			} catch (JSONException exception) {
				LOG.error(exception.getMessage());
				LOG.warn("cell align set to default");
				// Any failed alignment lookup resets both alignment arrays in full, even if only
				// one list was short.
				for(int j = 0; j < cellCount; j++)
				{
					mTableRowCellAlign[j] = "left";
					mTableHeadCellAlign[j] = "center";
				}
				
			}
		}

		try {
			// Row width comes from columnName, not cellWidth, so generate needs at least as many
			// widths and alignments as column names; names append to any left from an earlier
			// call.
			int columnCount = columnName.length();
			LOG.info("column count: " + columnCount);
			for(int i = 0; i < columnCount; i++)
			{
				mTableColumnsName.add(columnName.getString(i));
			}
			
			int rowCount = table.length();
			LOG.info("rows count: " + columnCount);

			for(int i = 0; i < rowCount; i++)
			{
				JSONArray row = (JSONArray)table.get(i);
				String [] singleRow = new String[columnCount];

				for(int ir = 0; ir < columnCount; ir++)
				{
					singleRow[ir] = row.getString(ir);
				}
				mTableRows.add(singleRow);
			}
		} catch (JSONException e) {
			LOG.error(e.getMessage());
		}
	}
	
	public void generate(final boolean isRoll)
	{
		Header header = new Header();
		// Throws NullPointerException when addHead has not succeeded since construction or the
		// last clear.
		int columnHeadCount = mHeadRowCellWidth.length;
		Table headTable = new Table (columnHeadCount, mHeadRowCellWidth, mHeadRowCellAlign);
		headTable.setIsBorder(false);
		headTable.setIsCellSeparator(false);
		headTable.setAlign("left");

		for(String []item: mHeadRows)
		{
			TableRow row = new TableRow(columnHeadCount, mHeadRowCellAlign);
			for(int i = 0; i < columnHeadCount; i++)
			{
				row.setCell(i, new RowCell(item[i], mHeadRowCellAlign[i]));
			}
			headTable.addRow(row);
		}
		header.add(headTable);
		
		Footer footer = new Footer();
		// An empty first line separates the footer from the body.
		footer.add(new Text(""));
		for (String footerLine : mFooter)
			footer.add(new Text(footerLine));
		
		int columnCount = mTableColumnsName.size();
		Table table = new Table(columnCount, mTableRowCellWidth, mTableRowCellAlign);
		table.setMaxPosition(100);
		table.setIsBorder(true);
		table.setIsCellSeparator(true);
		table.setAlign("left");
		
		TableRow rowHead = new TableRow(columnCount, mTableHeadCellAlign);
		for(int i = 0; i < columnCount; i++)
		{
			rowHead.setCell(i, new RowCell(mTableColumnsName.get(i), mTableHeadCellAlign[i]));
		}
		table.setHeader(rowHead);
		table.setMediateHeader(rowHead);
		
		for(String []item: mTableRows)
		{
			TableRow row = new TableRow(columnCount, mTableRowCellAlign);
			for(int i = 0; i < columnCount; i++)
			{
				row.setCell(i, new RowCell(item[i], mTableRowCellAlign[i]));
			}
			table.addRow(row);
		}
		
		
		Body body = new Body();
		body.add(table);
		
		Document doc = new Document();
		doc.setHeader(header);
		doc.setFooter(footer);
		doc.setBody(body);
		doc.setPageWidth(130);
		doc.setPageHeight(85);
		doc.setIsRoll(isRoll);
		doc.setCopyCount(1);
		
		// The dialog is created asynchronously on the UI thread, so it may not exist yet when
		// printing starts.
		showProgressDialog();
		try {
			Printer.print(doc, null);
		} catch (PrintFormMessageExceptions e) {
			e.printStackTrace();
		}
		// Registered before performPrint so the completion callback that hides the dialog is in
		// place when printing ends.
		PrinterManager.getInstance().setOnPrintFinishListener(new PrinterManager.OnPrintFinishListener() {
            @Override
            public void onFinish(boolean isActionSuccess) {
                LOG.debug("Print finish");

                hideProgressDialog();
            }
        });
        PrinterManager.getInstance().performPrint();
	}
	
	/**
	 * Returns to an empty builder; the width arrays become null, so addHead and addTable must run
	 * again before generate.
	 */
	public void clear()
	{
		LOG.debug("clear");
		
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
	
	/**
	 * Does nothing if a dialog already exists or the activity is gone; mProgressDialog is assigned
	 * only on the UI thread.
	 */
	private void showProgressDialog() {
        if (mProgressDialog == null){
        	final FragmentActivity act = mActivity.get();
        	if (act != null) {
	           	act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mProgressDialog = (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt.execute(act);
					}
				});
        	}
        }
    }
    
    /**
     * Checks mProgressDialog on the calling thread but cancels and clears it on the UI thread.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
        	final FragmentActivity act = mActivity.get();
        	if (act != null) {
	            act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.cancel();
		                mProgressDialog = null;
					}
				});
        	}
        }
    }
}
