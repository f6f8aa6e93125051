/*
 * Represents one node of a three-level equipment filter tree (category, group or type), filled
 * from query columns through the @Column annotations. mLevel selects which of the three ids is the
 * node's id, and mMembersCount gives its child count. Instances travel between components as a
 * Parcel and are stored and restored as JSON through getJsonValue and parseModel. Those JSON keys
 * reuse the column names.
 */
package com.solroren.sw.SWE.visit.navigation.pos.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.db.collection.Column;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentFilterValueModel implements IMLWValueModel {

	/**
	 * Values of mLevel; getId uses them to choose mCategory, mGroup or mType.
	 */
	public static final int LEVEL_CATEGORIES = 0;
	public static final int LEVEL_GROUPS = 1;
	public static final int LEVEL_TYPES = 2;

	public static final Parcelable.Creator<EquipmentFilterValueModel> CREATOR = new Parcelable.Creator<EquipmentFilterValueModel>() {

		@Override
		public EquipmentFilterValueModel createFromParcel(Parcel source) {
			return new EquipmentFilterValueModel(source);
		}

		@Override
		public EquipmentFilterValueModel[] newArray(int size) {
			return new EquipmentFilterValueModel[size];
		}
	};

	@Column(name = "CategoryId")
	public long mCategory;
	@Column(name = "GroupId")
	public long mGroup;
	@Column(name = "TypeId")
	public long mType;
	@Column(name = "Name")
	private String mName;
	@Column(name = "MembersCount")
	private int mMembersCount;
	@Column(name = "Level")
	private int mLevel;

	@Override
	public String getId() {
		long id = -1;
		// A level outside 0..2 matches no case, so the id stays -1 and "-1" is returned. For
		// example, level 1 with mGroup 42 gives "42".
		switch (mLevel) {

		case LEVEL_CATEGORIES:
			id = mCategory;
			break;
		case LEVEL_GROUPS:
			id = mGroup;
			break;
		case LEVEL_TYPES:
			id = mType;
			break;
		}
		return String.valueOf(id);
	}

	@Override
	public int getChildCount() {
		return mMembersCount;
	}

	@Override
	public boolean hasParent() {
		// True as soon as the node has at least one member; it is driven by the member count
		// alone, not by any parent id.
		return mMembersCount > 0;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getSQL() {
		return null;
	}

	@Override
	public String getFilterTextValue() {
		return getName();
	}

	public void setName(String name) {
		mName = name;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	public EquipmentFilterValueModel() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (three longs, the name, then two ints) must match the private Parcel
		// constructor field for field.
		dest.writeLongArray(new long[] { mCategory, mGroup, mType });
		dest.writeString(mName);
		dest.writeIntArray(new int[] { mMembersCount, mLevel });
	}

	@Override
	public JSONObject getJsonValue() throws JSONException {
		JSONObject jsnobject = new JSONObject();
		jsnobject.put("CategoryId", mCategory);
		jsnobject.put("GroupId", mGroup);
		jsnobject.put("TypeId", mType);
		jsnobject.put("Name", mName);
		jsnobject.put("MembersCount", mMembersCount);
		jsnobject.put("Level", mLevel);
		return jsnobject;
	}

	@Override
	public FilterValueModel parseModel(JSONObject jsnobject) {
		// Fills a new instance rather than this one. A null object yields defaults of 0 and a null
		// name, while missing keys give 0 or "" through the opt getters.
		EquipmentFilterValueModel value = new EquipmentFilterValueModel();
		if (jsnobject != null) {
			value.mCategory = jsnobject.optLong("CategoryId");
			value.mGroup = jsnobject.optLong("GroupId");
			value.mType = jsnobject.optLong("TypeId");
			value.mName = jsnobject.optString("Name");
			value.mMembersCount = jsnobject.optInt("MembersCount");
			value.mLevel = jsnobject.optInt("Level");
		}
		return value;
	}

	@Override
	public Object getPreviousState() {
		return null;
	}

	private EquipmentFilterValueModel(Parcel source) {
		// The array sizes 3 and 2 must equal the lengths written, since readLongArray and
		// readIntArray reject a length mismatch.
		long[] longValues = new long[3];
		source.readLongArray(longValues);
		mCategory = longValues[0];
		mGroup = longValues[1];
		mType = longValues[2];
		mName = source.readString();
		int[] intValues = new int[2];
		source.readIntArray(intValues);
		mMembersCount = intValues[0];
		mLevel = intValues[1];
	}

}
