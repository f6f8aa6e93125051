/*
 * Stores typed values in the [sets] table through SettingsDbProvider, keyed by the integer ids
 * declared as static fields. Every getter runs one shared select on the value column and converts
 * the result, while setValue writes with replace into.
 */
package com.solroren.sw.corelib;

import com.solroren.dbProviders.SettingsDbProvider;

public class Settings {
    @Deprecated
    public static int DeviceUniqueId = 1;
    @Deprecated
    public static int AuthKey = 2;
    @Deprecated
    public static int DefaultDbLocation = 3;
    @Deprecated
    public static int DeviceIdAlgorithmVer = 0;
    public static int LoadingVersion = 4;
    public static int LoadedVersion = 5;
    public static int AvailableVersion = 6;
    public static int VersionToLoad = 7;
    public static int LastUpdateCheck = 8;
    public static int DownloadingApplicationProgress = 9;

    /**
     * With a unique [id], replace into overwrites the earlier row for that id instead of adding a
     * second one.
     */
    private static final String REPLACE_VALUE = "replace into [sets]([id],[value]) values(?,?)";
    private static final String SELECT_VALUE = "select [value] from [sets] where [id]=?";

    public Settings() {
    }

    public byte[] getBlobValue(int data_param) {
        byte[] r = SettingsDbProvider.queryForBlob(SELECT_VALUE, data_param);
        // A missing value comes back as an empty array, never null.
        return (r == null) ? new byte[0] : r;
    }

    public void setValue(int data_param, Object value) {
        SettingsDbProvider.execSQL(REPLACE_VALUE, data_param, value);
    }

    public byte getByteValue(int data_param) {
        // Narrowing keeps only the low bits: a stored 300 reads as 44 here, and getIntValue
        // likewise keeps the low 32 bits.
        return (byte)SettingsDbProvider.queryForLong(SELECT_VALUE, data_param);
    }

    public boolean getBoolValue(int data_param) {
        // Any non-zero number reads as true.
        return 0 != SettingsDbProvider.queryForLong(SELECT_VALUE, data_param);
    }

    public double getDoubleValue(int data_param) {
        return SettingsDbProvider.queryForDouble(SELECT_VALUE, data_param);
    }

    public long getLongValue(int data_param) {
        return SettingsDbProvider.queryForLong(SELECT_VALUE, data_param);
    }

    public int getIntValue(int data_param) {
        return (int)SettingsDbProvider.queryForLong(SELECT_VALUE, data_param);
    }

    public String getStringValue(int data_param) {
        return SettingsDbProvider.queryForString(SELECT_VALUE, data_param);
    }

    public void close() {

    }
}
