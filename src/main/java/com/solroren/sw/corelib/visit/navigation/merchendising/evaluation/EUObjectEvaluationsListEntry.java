/*
 * Holds one evaluation entry for an object (object id, EU id, short name, result value, data type,
 * required flag) and moves it between forms: read from a database cursor row, from a Parcel, or
 * from JSON, and written back as a Parcel or JSON. As a filter value its text is the short name
 * and it has no previous state. Parcel and JSON writers and readers must agree on order and key
 * names.
 */
package com.solroren.sw.corelib.visit.navigation.merchendising.evaluation;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EUObjectEvaluationsListEntry implements FilterValueModel {
    private String mEU_Name;
    private String mResultValue;
    private EvaluationType mDatatype;
    private boolean mRequired;
    private int mEU_Id;
    private String mObject_Id;

    /**
     * Required by Android's Parcelable contract; rebuilds entries through the Parcel constructor.
     */
    public static final Parcelable.Creator<EUObjectEvaluationsListEntry> CREATOR = new Parcelable.Creator<EUObjectEvaluationsListEntry>() {
        public EUObjectEvaluationsListEntry createFromParcel(Parcel in) {
            return new EUObjectEvaluationsListEntry(in);
        }

        public EUObjectEvaluationsListEntry[] newArray(int size) {
            return new EUObjectEvaluationsListEntry[size];
        }
    };

    public EUObjectEvaluationsListEntry() {
        // Result value starts empty, not null; other fields stay unset, including the data type.
        mResultValue = "";
    }

    public EUObjectEvaluationsListEntry(Cursor cursor) {
        // Columns are looked up by name on the cursor's current row; a nonzero Required value
        // means true.
        String objectId = cursor.getString(cursor.getColumnIndex("Object_id"));
        int euId = cursor.getInt(cursor.getColumnIndex("Eu_Id"));
        String euName = cursor.getString(cursor.getColumnIndex("ShortName"));
        String value = cursor.getString(cursor.getColumnIndex("ResultValue"));
        EvaluationType type = EvaluationType.fromId(cursor.getInt(cursor.getColumnIndex("DataType")));
        boolean isRequired = cursor.getInt(cursor.getColumnIndex("Required")) != 0;

        init(objectId, euId, euName, value, type, isRequired);
    }

    public EUObjectEvaluationsListEntry(Parcel in) {
        // Reads in the exact order writeToParcel writes: the name, result and object id strings,
        // then EU id, type id and required as 1 or 0.
        String[] stringData = new String[3];
        in.readStringArray(stringData);
        mEU_Name = stringData[0];
        mResultValue = stringData[1];
        mObject_Id = stringData[2];

        int[] intData = new int[3];
        in.readIntArray(intData);
        mEU_Id = intData[0];
        mDatatype = EvaluationType.fromId(intData[1]);
        mRequired = intData[2] == 1;
    }

    public void init(String objectId, int euId, String euName, String value, EvaluationType dataType, boolean required) {
        mObject_Id = objectId;
        mEU_Id = euId;
        mEU_Name = euName;
        // A null value becomes the empty string, as in setResultValue.
        mResultValue = value == null ? "" : value;
        mDatatype = dataType;
        mRequired = required;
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

    public void setResultValue(String value) {
        mResultValue = value == null ? "" : value;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("mEU_Name", mEU_Name);
        o.put("mResultValue", mResultValue);
        o.put("mEU_Id", mEU_Id);
        // Stored as the type's numeric id and required as 1 or 0; parseModel reads these same keys
        // back.
        o.put("mDataType_Id", mDatatype.getId());
        o.put("mRequired", mRequired ? 1 : 0);
        o.put("mObject_Id", mObject_Id);
        return o;
    }

    @Override
    public EUObjectEvaluationsListEntry parseModel(JSONObject jsonObject) {
        EUObjectEvaluationsListEntry result = new EUObjectEvaluationsListEntry();
        if (jsonObject != null) {
            result.mEU_Name = jsonObject.optString("mEU_Name");
            result.mResultValue = jsonObject.optString("mResultValue");
            result.mEU_Id = jsonObject.optInt("mEU_Id");
            result.mDatatype = EvaluationType.fromId(jsonObject.optInt("mDataType_Id"));
            result.mRequired = jsonObject.optInt("mRequired") != 0;
            result.mObject_Id = jsonObject.optString("mObject_Id");
        }

        return result;
    }

    @Override
    public String getFilterTextValue() {
        return mEU_Name;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Two arrays of three; order must match the Parcel constructor's reads.
        out.writeStringArray(new String[]{mEU_Name, mResultValue, mObject_Id});
        out.writeIntArray(new int[]{mEU_Id, mDatatype.getId(), mRequired ? 1 : 0});
    }
}
