package com.solroren.sw.core.toolbar.filter.custom;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.FilterViewFragment;
import com.solroren.sw.core.toolbar.filter.custom.model.CalendarArrayValueModel;
import com.solroren.sw.core.toolbar.filter.custom.model.CalendarValueModel;
import com.solroren.sw.core.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.core.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.core.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.core.toolbar.filter.custom.model.ValuesListValueModel;
import com.solroren.sw.core.toolbar.filter.custom.view.CustomViewFilter;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Filter whose where clause comes from source SQL that may hold placeholders: #ARG arguments are
 * filled in through startPrepare, putArgument and finishPrepare, and GPS coordinates through
 * putGps.
 */
public class CustomFilter extends Filter {

	public static final String PLACE_ARG_PREFIX = "#ARG";
	public static final String PLACE_GPS_LATITUDE = "#GPS_LATITUDE";
	public static final String PLACE_GPS_LONGITUDE = "#GPS_LONGITUDE";

	public static final int CONFIG_OPENED = 1;
	public static final int CONFIG_CLOSED = 2;

	public static final int FILTER_FAVORITE_ID = -777;

	private String mSourceSql;
	private String mSqlTmp;        // use for prepare arg only
	private String mSqlExpression; // normal sql whereClause
	private String mSqlPrepared;   // sql whereClause with composites
	private CustomViewFilter mCustomViewFilter;

	private int mConfigState;
	private String mTextValue = "";

	private boolean mIsSqlPartSupp;

	/**
	 * Field order must mirror writeToParcel: seven strings, an object array, two ints, three flag
	 * bytes.
	 */
	public CustomFilter(Parcel source) {
		// Read all strings to String array
		String[] strings = new String[7];
		// readStringArray throws if the parcelled length is not seven.
		source.readStringArray(strings);

		mFilterName = strings[0];
		mFilterTag = strings[1];
		mDefaultValueLabel = strings[2];
		mFilterType = Filter.Type.valueOf(strings[3]);
		mSqlExpression = strings[4];
		mSourceSql = strings[5];
		mSqlPrepared = strings[6];

		// Read all Objects to Object array
		Object[] objects = source.readArray(Filter.class.getClassLoader());
		mFilterValue = (FilterValueModel)objects[0];
		mDefaultValue = (FilterValueModel)objects[1];

		// Read all ints to array
		int[] ints = new int[2];
		source.readIntArray(ints);

		mFilterId = ints[0];
		mConfigState = ints[1];

		// Read all booleans to array
		byte[] bytes = new byte[3];
		source.readByteArray(bytes);

		// Booleans are stored as bytes 1 or 0.
		mIsSelected = bytes[0] == 1;
		mShowAllDefaultLabel = bytes[1] == 1;
		mIsSqlPartSupp = bytes[2] == 1;

		// For #ARG sources the parcelled prepared SQL and expression are kept as read. The view is
		// not parcelled; it is set again through setFilterView or resetFilterExtraData.
		prepareFilter();
	}

	public CustomFilter(Filter.FilterBuilder builder) {
		super(builder);
		mCustomViewFilter = builder.getCustomViewFilter();
		// Links the view back to this filter, so each refers to the other.
		if (mCustomViewFilter != null)
			mCustomViewFilter.setFilter(this);
		mSourceSql = builder.getSqlSource();
		mIsSqlPartSupp = builder.isIsMlSqlSupport();
		prepareFilter();
	}


	@Override
	public void setFilterValue(FilterValueModel filterValue) {
		super.setFilterValue(filterValue);
		switch (mFilterType) {
		case CUSTOM_VIEW:
            // With #ARG placeholders the expression becomes the prepared SQL, read whether or not
            // the filter is selected.
            if(hasArgs())
                mSqlExpression = getPreparedSql(false);
			break;
		case FAVORITES:
			// FAVORITES values must be SqlExpressionValueModel; a null value throws here.
			SqlExpressionValueModel favoriteFilterValue = (SqlExpressionValueModel)filterValue;
			mSqlExpression = favoriteFilterValue.getValue();
			break;
		default:
			break;
		}

		if (filterValue != null)
			mTextValue = filterValue.getFilterTextValue();
	}

	@Override
	public CustomViewFilter getFilterExtraData() {
		return mCustomViewFilter;
	}

	@Override
	public void resetFilterExtraData(Object filterExtraData) {
		// Values of other types, and null, leave the current view in place.
		if (filterExtraData != null && filterExtraData instanceof CustomViewFilter) {
			mCustomViewFilter = (CustomViewFilter)filterExtraData;
		}
	}

	@Override
	public void resetFilter() {
		// Disabled filters keep their value and SQL.
		if (isEnabled) {
			// With mShowAllDefaultLabel set, a reset filter counts as unselected and shows the
			// default label; otherwise it stays selected.
			mIsSelected = !mShowAllDefaultLabel;
			mFilterValue = null;
			// Needs the view to be set.
			mCustomViewFilter.resetViewFilter();

			// then delete sql expressions
			mSqlExpression = null;
			mSqlPrepared = null;

			if (mFilterType == Type.FAVORITES)
				mCustomViewFilter.resetViewFilter();
		}
	}

	@Override
	public String getTextValue() {
        return mIsSelected ? mTextValue : mDefaultValueLabel;
	}

	@Override
	public void setTextValue(String textValue) {
		mTextValue = textValue;
	}

	@Override
	public boolean isDepth() {
		// Only the closed configuration counts as having depth.
		return getConfigState() == CONFIG_CLOSED;
	}

	@Override
	public void setFilterView(FilterViewFragment filterView) {
		filterView.setFilter(this);
		// The fragment must be a CustomViewFilter, or the cast throws.
		mCustomViewFilter = (CustomViewFilter)filterView;
	}

	public boolean isPrepared() {
		// Null until SQL without #ARG is set or finishPrepare runs; resetFilter and resetSql clear
		// it.
		return mSqlPrepared != null;
	}

	public void setSourceSql(String sourceSql) {
		mSourceSql = sourceSql;
		prepareFilter();
	}

	public String getSqlExpression() {
        // An unselected filter contributes an empty clause.
        return mIsSelected ? mSqlExpression : "";
	}

	public String getPreparedSql() {
        return mIsSelected ? mSqlPrepared : "";
	}

	/**
	 * With true, this matches getPreparedSql(); with false, it returns the prepared SQL even when
	 * unselected, possibly null.
	 */
	public String getPreparedSql(boolean withEmpties) {
        if (withEmpties) {
            return mIsSelected ? mSqlPrepared : "";
        } else
            return mSqlPrepared;
	}

	public void resetSql() {
		mSqlExpression = null;
		mSqlPrepared = null;
	}

	public boolean hasGpsArg() {
		return mSourceSql != null && (mSourceSql.contains(PLACE_GPS_LATITUDE) || mSourceSql.contains(PLACE_GPS_LONGITUDE));
	}

	public static boolean hasGpsArg(String sourceSql) {
		return sourceSql != null && (sourceSql.contains(PLACE_GPS_LATITUDE) || sourceSql.contains(PLACE_GPS_LONGITUDE));
	}

    public boolean hasArgs() {
        return mSourceSql != null && mSourceSql.contains(PLACE_ARG_PREFIX);
    }

	public void startPrepare() {
		// Starts from the earlier prepared SQL if there is one, so repeated passes build on
		// earlier substitutions. Call order is startPrepare, putArgument per placeholder, then
		// finishPrepare.
		mSqlTmp = isPrepared() ? mSqlPrepared : mSourceSql;
	}

	public void finishPrepare() {
		mSqlPrepared = mSqlTmp;
	}

	public void putArgument(String argName, String argValue) {
		// Replaces every literal occurrence, so #ARG1 also alters #ARG10, leaving "x0" when the
		// value is "x".
		mSqlTmp = mSqlTmp.replace(argName, argValue);
	}

	public void putGps(double latitude, double longtitude) {
		// Writes only mSqlExpression; mSqlPrepared keeps the placeholders, so later calls can put
		// new coordinates. Does nothing while unprepared.
		if (isPrepared())
			mSqlExpression = mSqlPrepared.replace(PLACE_GPS_LATITUDE, String.valueOf(latitude))
					.replace(PLACE_GPS_LONGITUDE, String.valueOf(longtitude));
	}

	public static String putGps(String sqlExpression, double latitude, double longtitude) {
        // String.valueOf(double) is locale-independent and always uses a dot; 0.0001 becomes
        // "1.0E-4".
        return sqlExpression.replace(PLACE_GPS_LATITUDE, String.valueOf(latitude)).replace(PLACE_GPS_LONGITUDE,
                String.valueOf(longtitude));
	}

	public void setConfigState(int state) {
		mConfigState = state;
	}

	public int getConfigState() {
		return mConfigState;
	}

	public static final Parcelable.Creator<CustomFilter> CREATOR = new Parcelable.Creator<CustomFilter>() {
		@Override
		public CustomFilter createFromParcel(Parcel in) {
			return new CustomFilter(in);
		}

		@Override
		public CustomFilter[] newArray(int size) {
			return new CustomFilter[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor.
		dest.writeStringArray(new String[]{
            mFilterName,
            mFilterTag,
            mDefaultValueLabel,
            mFilterType.name(),
            mSqlExpression,
            mSourceSql,
            mSqlPrepared});

		// Filter value and default
		dest.writeArray(new Object[]{mFilterValue, mDefaultValue});

		// Other
		dest.writeIntArray(new int[]{mFilterId, mConfigState});

		// Booleans
		dest.writeByteArray(new byte[]{
            (byte)(mIsSelected ? 1 : 0),
            (byte)(mShowAllDefaultLabel ? 1 : 0),
            (byte)(mIsSqlPartSupp ? 1 : 0)});
	}

	/**
	 * Set filter value built from sql expression<br>
	 * Use for filters of Type.CUSTOM_VIEW
	 * 
	 * @param sqlExpression sql expression of the filter
	 */
	public void setValueFromSqlExpression(String sqlExpression) {
		// Set before setFilterValue, which replaces it with the prepared SQL when the source has
		// #ARG placeholders.
		mSqlExpression = sqlExpression;
		SqlExpressionValueModel filterValue;
		if (getFilterValue() == null) {
			filterValue = new SqlExpressionValueModel(sqlExpression, mCustomViewFilter.getFilterTextValue());
		} else {
			// A value that already exists must be a SqlExpressionValueModel.
			filterValue = (SqlExpressionValueModel)getFilterValue();
			filterValue.setLabel(mCustomViewFilter.getFilterTextValue());
			filterValue.setSqlExpression(sqlExpression);
		}
		setFilterValue(filterValue);
	}

	public String getExpressionValue() {
		// The cast needs a value set by setValueFromSqlExpression; another model type throws.
		return mFilterValue != null ? ((SqlExpressionValueModel)mFilterValue).getValue() : null;
	}

	/**
	 * Set filter value built from string value<br>
	 * Use for filters of Type.CUSTOM_VIEW
	 * 
	 * @param stringValue string value of the filter
	 */
	public void setFilterValueFromString(String stringValue) {
		StringValueModel filterValue = new StringValueModel(stringValue, mCustomViewFilter.getFilterTextValue());
		setFilterValue(filterValue);
	}

	public String getStringValue() {
		return mFilterValue != null ? ((StringValueModel)mFilterValue).getValue() : null;
	}

	/**
	 * Set filter value built from single Calendar<br>
	 * Use for filters of Type.CUSTOM_VIEW
	 *
	 * @param calendar calendar value of the filter
	 */
	public void setFilterValueFromCalendar(Calendar calendar) {
		CalendarValueModel filterValue = new CalendarValueModel(calendar, mCustomViewFilter.getFilterTextValue());
		setFilterValue(filterValue);
	}

	/**
	 * Get calendar filter value
	 *
	 * @return Filter value, or the current time if no value is set
	 */
	public Calendar getCalendarValue() {
		// Without a value, this returns a new Calendar at the current time, not null.
		return mFilterValue != null ? ((CalendarValueModel)mFilterValue).getValue() : Calendar.getInstance();
	}


	/**
	 * Set filter value built from Calendar array<br>
	 * Use for filters of Type.CUSTOM_VIEW
	 *
	 * @param calendar calendar values of the filter
	 */
	public void setFilterValueFromCalendarArray(Calendar [] calendar) {
		CalendarArrayValueModel filterValue = new CalendarArrayValueModel(calendar, mCustomViewFilter.getFilterTextValue());
		setFilterValue(filterValue);
	}

	/**
	 * Get calendar array filter value
	 *
	 * @return Filter value - array of Calendar
	 */
	public Calendar [] getCalendarArrayValue() {
		return mFilterValue != null ? ((CalendarArrayValueModel)mFilterValue).getValue() : null;
	}

	/**
	 * Set filter value built from integer set<br>
	 * Use for filters of Type.CUSTOM_VIEW
	 *
	 * @param integerSet integer values of the filter
	 */
	public void setFilterValueFromIntegerSet(HashSet<Integer> integerSet) {
		IntegerHashSetValueModel filterValue = new IntegerHashSetValueModel(integerSet, mCustomViewFilter.getFilterTextValue());
		setFilterValue(filterValue);
	}

	/**
	 * Get integer set filter value
	 *
	 * @return Filter value - HashSet of type Integer
	 */
	public HashSet<Integer> getIntegerSetValue() {
		// Without a value, this returns a new empty set that the filter does not keep.
		return mFilterValue != null ? ((IntegerHashSetValueModel)mFilterValue).getValue() : new HashSet<Integer>();
	}

	/**
	 * Set filter value built from values list<br>
	 * Use for filters of Type.CUSTOM_VIEW
	 *
	 * @param objectList values of the filter
	 */
	public void setFilterValueFromValuesList(List<? extends FilterValueModel> objectList) {
		ValuesListValueModel filterValue = new ValuesListValueModel(objectList, mCustomViewFilter.getFilterTextValue());
		setFilterValue(filterValue);
	}

	/**
	 * Get filter value of built from universal <code> FilterValueModel </code> list
	 *
	 * @return Filter value
	 */
	public List<? extends FilterValueModel> getFilterValueModelListValue() {
		return mFilterValue != null ? ((ValuesListValueModel)mFilterValue).getValue() : null;
	}

	/**
	 * Make sqlPrepared expression:<br>
	 * If our condition contains <code>#ARG</code> nothing is prepared here,<br>
	 * in other things set sqlPrepared to sourceSql
	 */
	private void prepareFilter() {
		// #ARG sources stay unprepared until startPrepare, putArgument and finishPrepare fill
		// them.
		if (hasArgs()) {
		} else {
			mSqlPrepared = mSourceSql;
			// With GPS placeholders, the expression waits for putGps.
			if (!hasGpsArg())
				mSqlExpression = mSqlPrepared;
		}
	}
}
