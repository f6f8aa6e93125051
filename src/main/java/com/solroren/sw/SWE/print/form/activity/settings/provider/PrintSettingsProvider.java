/*
 * Reads and writes printer connection settings in the print table through the settings database
 * engine, keyed by connection type. Reads fill a fresh DeviceItem, which keeps its defaults when
 * no row matches; writes run either formatted SQL or bound parameters.
 */
package com.solroren.sw.SWE.print.form.activity.settings.provider;

import android.database.Cursor;

import com.solroren.sw.SWE.print.form.printer.enums.EPrinters;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class PrintSettingsProvider {
	private static final String SQL_GET = "SELECT * FROM print WHERE type = %d";
	private static final String SQL_GET_ACTIVE = "SELECT * FROM print WHERE active = 1";
	/**
	 * Writes active as 1 without touching other rows, so cleanActive is what clears earlier active
	 * flags.
	 */
	private static final String SQL_UPDATE_ACTIVE = "REPLACE INTO print (type, address, active, printer) VALUES (?, ?, 1, ?);";
	private static final String SQL_CLEAN_ACTIVE = "UPDATE print SET active = 0;";
	private static final String SQL_SET_PRINTER = "UPDATE print SET printer = %d;";
	private static final String SQL_REMOVE = "DELETE FROM print WHERE type = %d;";

	/**
	 * Takes only the first active row; with none, the defaults DEVICE_NON, empty address and
	 * EpsonPrinter come back.
	 */
	public DeviceItem getActiveDevice() {
		DeviceItem item = new DeviceItem();
		CursorOrder active = new CursorOrder(new SqlCommand(SQL_GET_ACTIVE));
		Cursor cursor = DbEngineProvider.getSettingsEngine().openCursor(active);
		
		if (cursor.moveToFirst()) {
			item.type = cursor.getInt(cursor.getColumnIndex("type"));
			item.address = cursor.getString(cursor.getColumnIndex("address"));
			item.printer = EPrinters.getById(cursor.getInt(cursor.getColumnIndex("printer")));
		}
		cursor.close();
		
		return item;
	}
	
	/**
	 * Unlike getActiveDevice this reads only type and address, so printer stays at EpsonPrinter.
	 */
	public DeviceItem getDevice(int type) {
		DeviceItem item = new DeviceItem();
		CursorOrder active = new CursorOrder(
				new SqlCommand(String.format(SQL_GET, type)));
		Cursor cursor = DbEngineProvider.getSettingsEngine().openCursor(active);

		if (cursor.moveToFirst()) {
			item.type = cursor.getInt(cursor.getColumnIndex("type"));
			item.address = cursor.getString(cursor.getColumnIndex("address"));
		}
		cursor.close();

		return item;
	}

	/**
	 * The UPDATE has no WHERE clause, so every stored device gets this printer id.
	 */
	public void setPrinter(EPrinters printer) {
		executeSQL(String.format(SQL_SET_PRINTER, printer.getId()));
	}

	public void cleanActive() {
		executeSQL(SQL_CLEAN_ACTIVE);
	}
	
	private void executeSQL(String sql) {
		DbEngineProvider.getSettingsEngine().execute(new SqlCommand(sql));
	}
	
	/**
	 * Parameters bind in column order type, address, printer id, each passed as a string.
	 */
	public void updateActive(int type, String address, EPrinters printer) {
		DbEngineProvider.getSettingsEngine().execBind(
				SQL_UPDATE_ACTIVE, 
				new String[] {
						String.valueOf(type), 
						address, 
						String.valueOf(printer.getId())
				}
			);
	}
	
	/**
	 * Only the item's type selects rows to delete; its address and printer are ignored.
	 */
	public void removeActive(DeviceItem item) {
		executeSQL(String.format(SQL_REMOVE, item.type));
	}
}
