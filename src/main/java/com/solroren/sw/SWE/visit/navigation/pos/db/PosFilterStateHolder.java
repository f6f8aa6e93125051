/*
 * Holds the current POS filter choices and carries them between components as a Parcelable:
 * category, group and type ids, brand, inventory mode, UPL selection, hide flags and several
 * filter strings. The setters and getters only store and return values. The default constructor
 * and resetDefaultFiltering put the choices back to "all". writeToParcel and the private Parcel
 * constructor must keep the same block order (ints, strings, bytes, longs) and the same positions
 * within each block.
 */
package com.solroren.sw.SWE.visit.navigation.pos.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.enums.EPOSFilterValue;

public class PosFilterStateHolder implements Parcelable {
	/**
	 * IDs of objects used in POS filtering
	 */
	private long mCategoryId;
	/**
	 * Together with mCategoryId, these hold -1 (the *_ALL constants) when nothing is picked; brand
	 * is kept as an int, the other three as longs.
	 */
	private long mGroupId;
	private long mTypeId;
	private int mBrandId;

	/**
	 * -1 means no restriction at that level; the default constructor and resetDefaultFiltering use
	 * these values.
	 */
	public static final int CATEGORIES_ALL = -1;
	public static final int GROUPS_ALL = -1;
	public static final int TYPES_ALL = -1;
	public static final int BRANDS_ALL = -1;

	/**
	 * Both flags go into the byte block of the Parcel as 1 or 0.
	 */
	private boolean mHideNotInstalled;
	private boolean mHideNonRepairing;

	/**
	 * Must be non-null before writeToParcel, which calls getId on it; it is restored through
	 * EPOSFilterValue.getItemById.
	 */
	private EPOSFilterValue mInventoryMode;

	private boolean mPosTypeFilterOn;

	/**
	 * List of upl's (separated by comma) for filtering
	 */
	private String mUplIds;
	private boolean mSetupFilterEnabled;
	private String mSearchFilter;
	private String mCustomFilter;
	private String mFavoritesFilter;
	private String mSelections;

	public PosFilterStateHolder() {
		// Starts with nothing hidden, every category, group, type and brand, and inventory mode
		// eAll. The string fields and the POS type and setup flags keep Java defaults, null and
		// false.
		this(false, CATEGORIES_ALL, GROUPS_ALL, TYPES_ALL, false, BRANDS_ALL,
				EPOSFilterValue.eAll);
	}

	public PosFilterStateHolder(boolean isHideNotInstalled, long categoryId,
			long groupId, long typeId, boolean hideNonRepairing, int brandId,
			EPOSFilterValue inventoryMode) {
		mHideNotInstalled = isHideNotInstalled;
		mHideNonRepairing = hideNonRepairing;
		mCategoryId = categoryId;
		mGroupId = groupId;
		mTypeId = typeId;
		mBrandId = brandId;
		mInventoryMode = inventoryMode;
	}

	/**
	 * Leaves mSearchFilter, mSelections and mPosTypeFilterOn as they are. Everything else returns
	 * to the defaults, and the UPL, custom and favorites strings become null.
	 */
	public void resetDefaultFiltering() {
		mCategoryId = CATEGORIES_ALL;
		mGroupId = GROUPS_ALL;
		mTypeId = TYPES_ALL;
		mBrandId = BRANDS_ALL;
		mInventoryMode = EPOSFilterValue.eAll;
		mUplIds = null;
		mHideNonRepairing = false;
		mHideNotInstalled = false;
		mSetupFilterEnabled = false;
		mCustomFilter = null;
		mFavoritesFilter = null;
	}

	public void setCategoryId(long id) {
		mCategoryId = id;
	}

	public void setGroupId(long id) {
		mGroupId = id;
	}

	public void setTypeId(long id) {
		mTypeId = id;
	}

	public void setHideNonRepairing(boolean hide) {
		mHideNonRepairing = hide;
	}

	public void setBrandId(int id) {
		mBrandId = id;
	}

	public void setInventoryMode(EPOSFilterValue id) {
		mInventoryMode = id;
	}

	public void setPosTypeFilterOn(boolean isOn) {
		mPosTypeFilterOn = isOn;
	}

	public boolean isHideNotInstalled() {
		return mHideNotInstalled;
	}

	public long getCategoryId() {
		return mCategoryId;
	}

	public long getGroupId() {
		return mGroupId;
	}

	public long getTypeId() {
		return mTypeId;
	}

	public boolean isHideNonRepairing() {
		return mHideNonRepairing;
	}

	public int getBrandId() {
		return mBrandId;
	}

	public EPOSFilterValue getInventoryMode() {
		return mInventoryMode;
	}

	public boolean getPosTypeFilterOn() {
		return mPosTypeFilterOn;
	}

	public void setSelectedUplIds(String upl_ids) {
		mUplIds = upl_ids;
	}

	public String getSelectedUplIds() {
		return mUplIds;
	}

	/**
	 * Writes the same field that isHideNotInstalled reads, despite the different name.
	 */
	public void setHideNonInstalled(boolean toHide) {
		mHideNotInstalled = toHide;
	}

	public String getSearchFilter() {
		return mSearchFilter;
	}

	public String getCustomFilter() {
		return mCustomFilter;
	}
	public String getFavoritesFilter() {
		return mFavoritesFilter;
	}

	public void setSearchFilter(String searchFilter) {
		this.mSearchFilter = searchFilter;
	}

	public void setCustomFilter(String customFilter) {
		this.mCustomFilter = customFilter;
	}

	public void setFavoritesFilter(String favoritesFilter) {
		this.mFavoritesFilter = favoritesFilter;
	}

	public String getSelections() {
		return mSelections;
	}

	public void setSelections(String selections) {
		mSelections = selections;
	}

	private PosFilterStateHolder(Parcel in) {
		// Reads back the int block: brand first, then the inventory mode id.
		int[] intValues = new int[2];
		in.readIntArray(intValues);
		mBrandId = intValues[0];
		mInventoryMode = EPOSFilterValue.getItemById(intValues[1]);

		// Positions 0..4 map to selections, search, UPL ids, custom and favorites, the order used
		// in writeToParcel.
		String[] stringValues = new String[5];
		in.readStringArray(stringValues);
		mSelections = stringValues[0];
		mSearchFilter = stringValues[1];
		mUplIds = stringValues[2];
		mCustomFilter = stringValues[3];
		mFavoritesFilter = stringValues[4];

		// Only a stored byte of 1 reads as true.
		byte[] boolValues = new byte[4];
		in.readByteArray(boolValues);
		mHideNotInstalled = boolValues[0] == 1;
		mHideNonRepairing = boolValues[1] == 1;
		mPosTypeFilterOn = boolValues[2] == 1;
		mSetupFilterEnabled = boolValues[3] == 1;

		long[] longValues = new long[3];
		in.readLongArray(longValues);
		mCategoryId = longValues[0];
		mGroupId = longValues[1];
		mTypeId = longValues[2];
	}

	public static final Creator<PosFilterStateHolder> CREATOR = new Creator<PosFilterStateHolder>() {
		@Override
		public PosFilterStateHolder createFromParcel(Parcel in) {
			return new PosFilterStateHolder(in);
		}

		@Override
		public PosFilterStateHolder[] newArray(int size) {
			return new PosFilterStateHolder[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each array carries its length, so the reader's fixed sizes of 2, 5, 4 and 3 must stay
		// equal to the sizes written here.
		dest.writeIntArray(new int[] { mBrandId, mInventoryMode.getId() });
		dest.writeStringArray(new String[] { mSelections, mSearchFilter,
				mUplIds, mCustomFilter, mFavoritesFilter });
		dest.writeByteArray(new byte[] {
				(byte) (mHideNotInstalled ? 1 : 0),
				(byte) (mHideNonRepairing ? 1 : 0),
				(byte) (mPosTypeFilterOn ? 1 : 0),
				(byte) (mSetupFilterEnabled ? 1 : 0) });
		dest.writeLongArray(new long[] { mCategoryId, mGroupId, mTypeId });
	}

	public void setSetupFilterEnabled(boolean setupFilterEnabled) {
		this.mSetupFilterEnabled = setupFilterEnabled;
	}

	public boolean isSetupFilterEnabled() {
		return mSetupFilterEnabled;
	}
}
