package com.solroren.sw.SWE.db.units;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;

public class DbMobileModuleUser {

	private static final String sGET_QUERY = "SELECT [column] FROM "
			+ "tblMobileModuleUser";
	private static final String sSET_QUERY = "UPDATE "
			+ "tblMobileModuleUser"
			+ " SET [columnName] = [columnValue],SyncStatus = 1,DLM = julianday('now','localtime')";
	private static final String sSET_DEVICE_INFO = "UPDATE "
			+ "tblMobileModuleUser"
			+ " SET MobileVersion = '[MOBILE_VERSION]',DevOsVersion = '[DEV_OS_VERSION]',DevModelName = '[DEV_MODEL_NAME]', SyncStatus = 1"
			+ " WHERE ifnull(MobileVersion,'') != '[MOBILE_VERSION]' OR ifnull(DevOsVersion,'') != '[DEV_OS_VERSION]' OR ifnull(DevModelName,'') != '[DEV_MODEL_NAME]'";
	private static final String sUPDATE_CUSTNUMBER = "UPDATE "
			+ "tblMobileModuleUser"
			+ " SET StartCustNumber = ( SELECT"
			+ " ifnull(max(StartCustNumber)+1 ,-1) StartCustNumber FROM "
			+ "tblMobileModuleUser"
			+ " ),SyncStatus = 1, DLM = julianday('now', 'localtime') ";

	
	/**
	 * Get value of fields Allow edit outlet value
	 * 
	 * @return value of AllowEditOutl field
	 */
	public static int getAllowEditOutlet() {
		return getIntValue("AllowEditOutl");
	}
	
	/**
	 * Set merchandiser password
	 */
	public static void setMerchPassword(String password) {
		String query = sSET_QUERY.replace("[columnName]", "MerchPassword").replace("[columnValue]", String.format("'%s'", password == null ? null : password.replace("'", "''")));
		DbBase.execute(query);
		query = sSET_QUERY
				.replace("[columnName]", "LastPasswordUpdate")
				.replace("[columnValue]", "julianday('now', 'localtime')");
		DbBase.execute(query);
	}
	
	/**
	 * Set last five passwords
	 */
	public static void setPasswordHistory(String history) {
		String query = sSET_QUERY
				.replace("[columnName]", "LastFivePasswordsHistory")
				.replace("[columnValue]", "?");
		DbBase.executeBind(query, new Object[]{history});
	}

	/**
	 * Get value of fields Merch id value
	 * 
	 * @return value of Merch_id field
	 */
	public static int getMerchId() {
		return getIntValue("Merch_id");
	}

	/**
	 * Get value of fields merchandiser name
	 * 
	 * @return value of MerchName field
	 */
	public static String getMerchName() {
		return getStringValue("MerchName");
	}

	/**
	 * Update device info values of tblMobileModuleUser when they changed
	 * 
	 * @param mobileVersion
	 *            mobile app version
	 * @param devOsVersion
	 *            device OS version
	 * @param devModelName
	 *            device model
	 */
	public static void setMerchDeviceInfo(String mobileVersion,
			String devOsVersion, String devModelName) {
		String query = sSET_DEVICE_INFO.replace("[MOBILE_VERSION]",
				mobileVersion);
		query = query.replace("[DEV_OS_VERSION]", devOsVersion);
		query = query.replace("[DEV_MODEL_NAME]", devModelName);
		DbBase.execute(query);
	}

	/**
	 * Set field value
	 * 
	 * @param columnName
	 *            the field name to change
	 * @param value
	 *            field new value
	 */
	public static void setField(String columnName, String value) {
		String query = sSET_QUERY.replace("[columnName]", columnName).replace("[columnValue]", value);
		DbBase.execute(query);
	}

	/**
	 * Get Use customer number flag bit
	 * 
	 * @return state of flag
	 */
	public static boolean getUseCustNumber() {
		boolean flag = false;
		Cursor c = DbBase.open(sGET_QUERY.replace("[column]",
				"UseCustNumber"));
		if (c != null) {
			if (c.moveToFirst()) {
				if (c.getInt(0) == 1) {
					flag = true;
				} else {
					flag = false;
				}
			}

			c.close();
		}

		return flag;
	}

	/**
	 * Get customer number
	 * 
	 * @return customer number
	 */
	public static int getCustNumber() {
		int number = -1;
		Cursor c = DbBase.open(sGET_QUERY.replace("[column]",
				"StartCustNumber"));
		if (c != null) {
			if (c.moveToFirst()) {
				number = c.getInt(0);
			}
			c.close();
		}
		DbBase.execute(sUPDATE_CUSTNUMBER);
		return number;
	}

	/**
	 * Get user prefix
	 * 
	 * @return user prefix
	 */
	public static String getUserPrefix() {
		String prefix = "";
		Cursor c = DbBase.open(sGET_QUERY.replace("[column]",
				"Prefix"));
		if (c != null) {
			if (c.moveToFirst()) {
				prefix = c.getString(0);
			}
			c.close();
		}
		return prefix;
	}

	/**
	 * Get int value from Merchandiser row
	 * 
	 * @param colName
	 *            column name
	 * @return value from table
	 */
	private static int getIntValue(String colName) {
		int value = -1;
		Cursor cursor = DbBase.open(sGET_QUERY.replace("[column]", colName));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getInt(0);
			}
			cursor.close();
		}
		return value;
	}

	/**
	 * Get String value from Merchandiser row
	 * 
	 * @param colName
	 *            column name
	 * @return value from table
	 */
	private static String getStringValue(String colName) {
		String value = "";
		Cursor cursor = DbBase.open(sGET_QUERY.replace("[column]", colName));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		}
		return value;
	}
}
