/*
 * Keeps typed settings as rows of the "sets" table in the settings database, one row per ValueId
 * keyed by the enum's ordinal. Each public getter or setter forwards to a private typed reader,
 * which queries through getSetsCursor, or to a writer, which replaces the row. Missing rows read
 * as a default (0, an empty array, false or null) instead of failing. After close the database
 * reference is null, so any later call throws NullPointerException.
 */
package com.solroren.sw.SWE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.ISQLDatabase;

public class Settings {

    ISQLDatabase db;

    /**
     * The context is not used; the database comes from DbEngineProvider.
     */
    public Settings(Context context) {
        db = DbEngineProvider.getISQLiteConcreteSettingsDb();
    }

    public void close() {
        db = null;
    }

    static final class SETS {
        public static final String tableName = "sets";
        public static final String fieldId = "id";
        public static final String fieldValue = "value";
        public static final String fieldDescription = "description";
    }

    /**
     * The ordinal is the stored key, e.g. DefaultDbLocation is 3 and LastUpdateCheck is 8.
     * Reordering constants or inserting one before others makes existing rows read under the wrong
     * names.
     */
    private enum ValueId {
        DeviceIdAlgorithmVer,
        DeviceUniqueId,
        AuthKey,
        DefaultDbLocation,
        LoadingVersion,
        LoadedVersion,
        AvailableVersion,
        VersionToLoad,
        LastUpdateCheck
    }

    /**
     * Selects only the value column where id equals the ordinal, passed as a string argument such
     * as "3".
     */
    private Cursor getSetsCursor(ValueId id) {
        return db.query(SETS.tableName,
                new String[]{SETS.fieldValue},
                SETS.fieldId + "=?",
                new String[]{String.valueOf(id.ordinal())}, null, null, null
        );
    }

    /**
     * Every setValue overload builds the same two-column row and writes it with replaceOrThrow, so
     * a failed write surfaces as an exception.
     */
    private void setValue(ValueId id, byte[] value) {
        ContentValues cv = new ContentValues();
        cv.put(SETS.fieldId, id.ordinal());
        cv.put(SETS.fieldValue, value);
        db.replaceOrThrow(SETS.tableName, null, cv);
    }

    private byte[] getBlobValue(ValueId id) {
        Cursor c = getSetsCursor(id);
        // Returns an empty array, not null, when the id has no row.
        byte[] res = new byte[]{};
        if (c.moveToNext()) {
            res = c.getBlob(0);
        }
        c.close();
        return res;
    }

    private void setValue(ValueId id, byte value) {
        ContentValues cv = new ContentValues();
        cv.put(SETS.fieldId, id.ordinal());
        cv.put(SETS.fieldValue, value);
        db.replaceOrThrow(SETS.tableName, null, cv);
    }

    private byte getByteValue(ValueId id) {
        Cursor c = getSetsCursor(id);
        byte res = 0;
        if (c.moveToNext()) {
            // Read as int and narrowed, so a stored 300 comes back as 44.
            res = (byte) c.getInt(0);
        }
        c.close();
        return res;
    }

    private void setValue(ValueId id, boolean value) {
        ContentValues cv = new ContentValues();
        cv.put(SETS.fieldId, id.ordinal());
        cv.put(SETS.fieldValue, value);
        db.replaceOrThrow(SETS.tableName, null, cv);
    }

    private boolean getBoolValue(ValueId id) {
        Cursor c = getSetsCursor(id);
        boolean res = false;
        if (c.moveToNext()) {
            // Booleans are read back as int; any nonzero value is true.
            res = c.getInt(0) != 0;
        }
        c.close();
        return res;
    }

    private void setValue(ValueId id, double value) {
        ContentValues cv = new ContentValues();
        cv.put(SETS.fieldId, id.ordinal());
        cv.put(SETS.fieldValue, value);
        db.replaceOrThrow(SETS.tableName, null, cv);
    }

    private double getDoubleValue(ValueId id) {
        Cursor c = getSetsCursor(id);
        double res = 0;
        if (c.moveToNext()) {
            res = c.getDouble(0);
        }
        c.close();
        return res;
    }

    private void setValue(ValueId id, long value) {
        ContentValues cv = new ContentValues();
        cv.put(SETS.fieldId, id.ordinal());
        cv.put(SETS.fieldValue, value);
        db.replaceOrThrow(SETS.tableName, null, cv);
    }

    private long getLongValue(ValueId id) {
        Cursor c = getSetsCursor(id);
        long res = 0;
        if (c.moveToNext()) {
            res = c.getLong(0);
        }
        c.close();
        return res;
    }

    private void setValue(ValueId id, int value) {
        ContentValues cv = new ContentValues();
        cv.put(SETS.fieldId, id.ordinal());
        cv.put(SETS.fieldValue, value);
        db.replaceOrThrow(SETS.tableName, null, cv);
    }

    private int getIntValue(ValueId id) {
        Cursor c = getSetsCursor(id);
        int res = 0;
        if (c.moveToNext()) {
            res = c.getInt(0);
        }
        c.close();
        return res;
    }

    private void setValue(ValueId id, String value) {
        ContentValues cv = new ContentValues();
        cv.put(SETS.fieldId, id.ordinal());
        cv.put(SETS.fieldValue, value);
        db.replaceOrThrow(SETS.tableName, null, cv);
    }

    private String getStringValue(ValueId id) {
        Cursor c = getSetsCursor(id);
        // Unlike the numeric readers, a missing string reads as null.
        String res = null;
        if (c.moveToNext()) {
            res = c.getString(0);
        }
        c.close();
        return res;
    }

    public int getDeviceIdAlgorithmVer() {
        return getIntValue(ValueId.DeviceIdAlgorithmVer);
    }

    public void setDeviceIdAlgorithmVer(int value) {
        setValue(ValueId.DeviceIdAlgorithmVer, value);
    }

    public int getDefaultDbLocation() {
        return getIntValue(ValueId.DefaultDbLocation);
    }

    public void setDefaultDbLocation(int value) {
        setValue(ValueId.DefaultDbLocation, value);
    }

    public String getLoadingVersion() {
        return getStringValue(ValueId.LoadingVersion);
    }

    public void setLoadingVersion(String val) {
        setValue(ValueId.LoadingVersion, val);
    }

    public String getLoadedVersion() {
        return getStringValue(ValueId.LoadedVersion);
    }

    public void setLoadedVersion(String val) {
        setValue(ValueId.LoadedVersion, val);
    }

    public String getAvailableVersion() {
        return getStringValue(ValueId.AvailableVersion);
    }

    public void setAvailableVersion(String val) {
        setValue(ValueId.AvailableVersion, val);
    }

    public String getVersionToLoad() {
        return getStringValue(ValueId.VersionToLoad);
    }

    public void setVersionToLoad(String val) {
        setValue(ValueId.VersionToLoad, val);
    }

    public long getLastUpdateCheck() {
        return getLongValue(ValueId.LastUpdateCheck);
    }

    public void setLastUpdateCheck(long val) {
        setValue(ValueId.LastUpdateCheck, val);
    }
}
