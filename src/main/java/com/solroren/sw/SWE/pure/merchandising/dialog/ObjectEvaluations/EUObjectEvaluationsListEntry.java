/*
 * Holds one evaluation row: its Id, display name, stored result, data type, required flag and the
 * object it belongs to. EntryFromCursorFactory builds rows from a database cursor, and a row can
 * also be carried through a Parcel or a JSONObject. init sets every field at once, and only the
 * result value has its own setter.
 */
package com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.pure.merchandising.general.EvaluationType;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EUObjectEvaluationsListEntry implements FilterValueModel {
    private String mEU_Name;
    private String mResultValue;
    private String mObject_Id;
    private int mEU_Id;
    private EvaluationType mDatatype;
    private boolean mRequired;

    public EUObjectEvaluationsListEntry() {
    }

    /**
     * Reads back the layout that writeToParcel writes: a three-string array (name, result, object
     * Id), then a three-int array (Id, type id, required as 1 or 0). Both arrays are sized 3, so
     * the counts written and read must stay equal.
     */
    public EUObjectEvaluationsListEntry(Parcel in) {
        String[] stringValue = new String[3];
        in.readStringArray(stringValue);
        mEU_Name = stringValue[0];
        mResultValue = stringValue[1];
        mObject_Id = stringValue[2];

        int[] intValue = new int[3];
        in.readIntArray(intValue);
        mEU_Id = intValue[0];
        mDatatype = EvaluationType.fromId(intValue[1]);
        mRequired = (intValue[2] == 1);
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("mEU_Name", mEU_Name);
        object.put("mResultValue", mResultValue);
        object.put("mEU_Id", mEU_Id);
        object.put("mDataType_Id", mDatatype.getId());
        object.put("mRequired", mRequired ? 1 : 0);
        object.put("mObject_Id", mObject_Id);
        return object;
    }

    @Override
    public EUObjectEvaluationsListEntry parseModel(JSONObject object) {
        EUObjectEvaluationsListEntry model = new EUObjectEvaluationsListEntry();
        if (object != null) {
            model.mEU_Name = object.optString("mEU_Name");
            model.mResultValue = object.optString("mResultValue");
            model.mEU_Id = object.optInt("mEU_Id");
            model.mDatatype = EvaluationType.fromId(object.optInt("mDataType_Id"));
            model.mRequired = object.optInt("mRequired") != 0;
            model.mObject_Id = object.optString("mObject_Id");
        }
        return model;
    }

    @Override
    public String getFilterTextValue() {
        return mEU_Name;
    }

    public String getResultValue() {
        return mResultValue;
    }

    public int getEU_Id() {
        return mEU_Id;
    }

    public EvaluationType getDataType() {
        return mDatatype;
    }

    public String getObject_Id() {
        return mObject_Id;
    }

    public boolean isRequired() {
        return mRequired;
    }

    /**
     * The adapter calls this after each save, so its later comparisons use the stored value.
     */
    public void setResultValue(String resultValue) {
        mResultValue = resultValue;
    }

    public void init(String object_Id, int eu_Id, String eu_Name, String resultValue,
                     EvaluationType datatype, boolean required) {
        mObject_Id = object_Id;
        mEU_Id = eu_Id;
        mEU_Name = eu_Name;
        mResultValue = resultValue;
        mDatatype = datatype;
        mRequired = required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        String[] stringValue = new String[]{
                mEU_Name, mResultValue, mObject_Id
        };
        dest.writeStringArray(stringValue);

        int[] intValue = new int[]{
                mEU_Id, mDatatype.getId(), mRequired ? 1 : 0
        };
        dest.writeIntArray(intValue);
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    /**
     * Parcelable hook that rebuilds entries through the Parcel constructor.
     */
    public static final Parcelable.Creator<EUObjectEvaluationsListEntry> CREATOR =
            new Parcelable.Creator<EUObjectEvaluationsListEntry>() {
                public EUObjectEvaluationsListEntry createFromParcel(Parcel in) {
                    return new EUObjectEvaluationsListEntry(in);
                }

                public EUObjectEvaluationsListEntry[] newArray(int size) {
                    return new EUObjectEvaluationsListEntry[size];
                }
            };

    public static class EntryFromCursorFactory implements IEntityFromCursorFactory {
        /**
         * Reads only the row the cursor is on, so the caller positions and advances it. DataType
         * is turned into an EvaluationType by its id, and any non-zero Required value counts as
         * true.
         */
        @Override
        public Object create(Cursor cursor) {
            EUObjectEvaluationsListEntry entry = new EUObjectEvaluationsListEntry();
            entry.init(cursor.getString(cursor.getColumnIndex("Object_Id")),
                    cursor.getInt(cursor.getColumnIndex("Eu_Id")),
                    cursor.getString(cursor.getColumnIndex("ShortName")),
                    cursor.getString(cursor.getColumnIndex("ResultValue")),
                    EvaluationType.fromId(cursor.getInt(cursor.getColumnIndex("DataType"))),
                    cursor.getInt(cursor.getColumnIndex("Required")) != 0);
            return entry;
        }
    }
}
