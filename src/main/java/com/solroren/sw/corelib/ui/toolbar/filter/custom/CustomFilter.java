/*
 * Turns a stored SQL source into a filter condition for the toolbar. The source may hold #ARG
 * placeholders, which the startPrepare, putArgument, finishPrepare sequence fills into
 * mSqlPrepared, and GPS placeholders, which putGps fills into mSqlExpression; prepareFilter
 * resolves at once whatever needs no input. Selection gates the main getters, so an unselected
 * filter yields an empty string. A linked CustomViewFilter supplies labels for the typed value
 * setters, whose FilterValueModel subclasses the matching getters cast back. Defaults come from
 * DbCustomFilters, and all state except the view link is Parcelable.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterViewFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterValidateCallback;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CalendarArrayValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CalendarValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.ValuesListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class CustomFilter extends Filter {
    /**
     * prefix of placeholders in the source sql which are later replaced with argument values
     */
    public static final String PLACE_ARG_PREFIX = "#ARG";

    public static final String PLACE_GPS_LATITUDE = "#GPS_LATITUDE";
    public static final String PLACE_GPS_LONGITUDE = "#GPS_LONGITUDE";

    public static final int CONFIG_OPENED = 1;
    public static final int CONFIG_CLOSED = 2;

    public static final int FILTER_FAVORITE_ID = -777;

    /**
     * Final SQL returned by getSqlExpression, set once every placeholder is resolved or taken
     * directly from a favorites value or a stored default.
     */
    private String mSqlExpression;
    // source sql with arguments substituted; GPS placeholders may still be present
    private String mSqlPrepared;
    // working copy used while arguments are substituted, between startPrepare() and finishPrepare()
    private String mSqlTmp;
    /**
     * Raw SQL that may hold #ARG and GPS placeholders; hasArgs and hasGpsArg test this field.
     */
    private String mSourceSql;

    private CustomViewFilter mCustomViewFilter;

    /**
     * configuration state, CONFIG_OPENED or CONFIG_CLOSED
     */
    private int mConfigState;

    private String mTextValue = "";
    private boolean mIsSqlPartSupp;
    private boolean mAnimateFilter = true;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomFilter> CREATOR = new Creator<CustomFilter>() {
        @Override
        public CustomFilter createFromParcel(Parcel source) {
            return new CustomFilter(source);
        }

        @Override
        public CustomFilter[] newArray(int size) {
            return new CustomFilter[size];
        }
    };

    /**
     * Links the view filter back to this filter before reading the source SQL, then resolves what
     * needs no input; for example, a source of "price > 10" ends up both prepared and as the
     * expression.
     */
    public CustomFilter(FilterBuilder builder) {
        super(builder);
        mCustomViewFilter = builder.getCustomViewFilter();
        if (mCustomViewFilter != null) {
            mCustomViewFilter.setFilter(this);
            setIsUserFilters(mCustomViewFilter.isUserFilters());
        }
        mSourceSql = builder.getSqlSource();
        mIsSqlPartSupp = builder.isIsMlSqlSupport();
        prepareFilter();
    }

    @Override
    public void setFilterValue(FilterValueModel filterValueModel) {
        super.setFilterValue(filterValueModel);

        // if we set FilterValueModel, we must setup appropriate sql values
        switch (mFilterType) {
            case CUSTOM_VIEW:
                // For a view filter with #ARG placeholders, the expression becomes the prepared
                // SQL even when the filter is unselected, because getPreparedSql(false) skips the
                // selection check.
                if (hasArgs()) {
                    mSqlExpression = getPreparedSql(false);
                }
                break;
            case FAVORITES:
                // The cast requires a favorites value to be a SqlExpressionValueModel; any other
                // model type throws ClassCastException.
                mSqlExpression = ((SqlExpressionValueModel) filterValueModel).getValue();
                break;
            default:
                break;
        }

        if (filterValueModel != null) {
            mTextValue = filterValueModel.getFilterTextValue();
        }
    }

    @Override
    public CustomViewFilter getFilterExtraData() {
        return mCustomViewFilter;
    }

    @Override
    public void resetFilterExtraData(Object filterExtraData) {
        // A null value or any other type leaves the current view filter in place.
        if (filterExtraData != null && filterExtraData instanceof CustomViewFilter) {
            mCustomViewFilter = (CustomViewFilter) filterExtraData;
        }
    }

    /**
     * Clears the value, the view state and both SQL forms but keeps mSourceSql, so isPrepared
     * turns false and the next startPrepare begins again from the source. The filter stays
     * selected only when no show-all default label is used.
     */
    public void resetFilter(boolean isEnabled) {
        if (this.isEnabled) {
            this.mIsSelected = !mShowAllDefaultLabel;
            this.mFilterValue = null;
            if (mCustomViewFilter != null) {
                mCustomViewFilter.resetViewFilter();
            }
            mSqlExpression = null;
            mSqlPrepared = null;
        }
    }

    @Override
    public boolean isFilterValid() {
        // mCustomViewFilter is not parceled, so an unparceled filter stays invalid until
        // setFilterView or resetFilterExtraData supplies one.
        return mCustomViewFilter != null;
    }

    public String getTextValue() {
        return this.mIsSelected ? this.mTextValue : mDefaultValueLabel;
    }

    @Override
    public void setTextValue(String textValue) {
        this.mTextValue = textValue;
    }

    @Override
    public boolean isDepth() {
        return getConfigState() == CustomFilter.CONFIG_CLOSED;
    }

    @Override
    public void setFilterView(FilterViewFragment filterViewFragment) {
        // The fragment is linked to this filter before the cast, so it must be a CustomViewFilter
        // or the cast throws after the link is made.
        filterViewFragment.setFilter(this);
        this.mCustomViewFilter = (CustomViewFilter)filterViewFragment;
    }

    public boolean isPrepared() {
        // Non-null once prepareFilter has found no #ARG placeholders or finishPrepare has run.
        return mSqlPrepared != null;
    }

    public void setSourceSql(String sqlSource) {
        mSourceSql = sqlSource;
        // prepareFilter only sets fields when the new source lacks #ARG placeholders; otherwise
        // the old prepared SQL and expression remain until the prepare sequence runs.
        prepareFilter();
    }

    /**
     * shows a snackbar message when the default filter fails validation
     *
     * @param fragmentKey fragment key for toolbar
     * @param validate    if true the default filter is validated
     * @return true when there is a valid default filter for the given key
     */
    public static boolean hasDefaultFilter(String fragmentKey,
                                           IFilterValidateCallback filterValidateCallback,
                                           ToolbarActivity toolbarActivity,
                                           boolean validate) {
        return hasDefaultFilter(fragmentKey, filterValidateCallback, toolbarActivity,
                R.id.drawer_layout_filter_panel, validate);
    }

    public static boolean hasDefaultFilter(String fragmentKey,
                                           IFilterValidateCallback filterValidateCallback,
                                           Activity activity,
                                           int rootLayoutResId,
                                           boolean validate) {
        CustomFilterModel defaultFilterData = DbCustomFilters.getDefaultCustomFilters(fragmentKey);
        boolean hasFilter = (defaultFilterData != null);
        if (hasFilter && validate) {
            // A stored default may not keep #ARG placeholders, because initDefaultFilter uses the
            // stored text as the expression unfilled; so "a = #ARG1" fails even when the callback
            // accepts it.
            hasFilter = filterValidateCallback.filterValidate(defaultFilterData.mFilter) && !defaultFilterData.mFilter.contains(PLACE_ARG_PREFIX);
            if (!hasFilter) {
                Snackbar snackbar = Snackbar.make(activity.findViewById(rootLayoutResId), R.string.default_custom_filter_error_message, Snackbar.LENGTH_LONG);
                TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setTextColor(activity.getResources().getColor(R.color._color_brand));
                textView.setGravity(Gravity.CENTER);
                snackbar.show();
            }
        }
        return hasFilter;
    }

    public void initDefaultFilter(String fragmentKey) {
        // Only user filters load a stored default, and the view filter must then be a
        // CustomFilters so that the stored id can be marked as selected.
        if (isUserFilters()) {
            CustomFilterModel defaultFilterData = DbCustomFilters.getDefaultCustomFilters(fragmentKey);
            if (defaultFilterData != null) {
                setSelected(true);
                setSourceSql(defaultFilterData.mFilter);
                ArrayList<Integer> selectedFilterIds = new ArrayList<>();
                selectedFilterIds.add(defaultFilterData.mFilterId);
                ((CustomFilters) mCustomViewFilter).setSelectedValues(selectedFilterIds);
                // The stored text becomes the expression directly, without the prepare sequence;
                // setFilterValue then records it as a SqlExpressionValueModel labeled with the
                // stored filter name.
                mSqlExpression = defaultFilterData.mFilter;
                setFilterValue(new SqlExpressionValueModel(mSqlExpression, defaultFilterData.mFilterName));
            }
        }
    }

    public String getSqlExpression() {
        // An unselected filter returns an empty string, not null, while a selected filter can
        // still return null before its expression is set.
        return mIsSelected ? mSqlExpression : "";
    }

    public String getPreparedSql() {
        return mIsSelected ? mSqlPrepared : "";
    }

    public String getPreparedSql(boolean selectedOnly) {
        // With selectedOnly false, the prepared SQL is returned regardless of selection; with
        // true, it behaves like getPreparedSql().
        return selectedOnly && !mIsSelected ? "" : mSqlPrepared;
    }

    public void resetSql() {
        // Unlike resetFilter, this keeps the selection and the value and drops only both SQL
        // forms.
        mSqlExpression = null;
        mSqlPrepared = null;
    }

    public boolean hasGpsArg() {
        return mSourceSql != null && (mSourceSql.contains(PLACE_GPS_LATITUDE) || mSourceSql.contains(PLACE_GPS_LONGITUDE));
    }

    static public boolean hasGpsArg(String source) {
        return source != null && (source.contains(PLACE_GPS_LATITUDE) || source.contains(PLACE_GPS_LONGITUDE));
    }

    public boolean hasArgs() {
        return mSourceSql != null && mSourceSql.contains(PLACE_ARG_PREFIX);
    }

    public void startPrepare() {
        // Starting from the prepared SQL when it exists lets arguments be filled over several
        // rounds; after resetSql or resetFilter, work begins again from the source.
        mSqlTmp = isPrepared() ? mSqlPrepared : mSourceSql;
    }

    public void finishPrepare() {
        mSqlPrepared = mSqlTmp;
    }

    public void putArgument(String argumentPlace, String value) {
        // Requires startPrepare first, since mSqlTmp is null until then. String.replace swaps
        // every occurrence, so "#ARG1" with "7" turns "a=#ARG1 or b=#ARG1" into "a=7 or b=7".
        mSqlTmp = mSqlTmp.replace(argumentPlace, value);
    }

    public void putGps(double latitude, double longitude) {
        // Writes into mSqlExpression and leaves the placeholders in mSqlPrepared, so a later
        // location can be applied again; it does nothing before the SQL is prepared. For example,
        // 52.5 and 13.4 become the texts "52.5" and "13.4".
        if (isPrepared()) {
            mSqlExpression = mSqlPrepared.replace(PLACE_GPS_LATITUDE, String.valueOf(latitude))
                    .replace(PLACE_GPS_LONGITUDE, String.valueOf(longitude));
        }
    }

    /**
     * Static form that works on any SQL text; sql must not be null.
     */
    public static String putGps(String sql, double latitude, double longitude) {
        return sql.replace(PLACE_GPS_LATITUDE, String.valueOf(latitude)).replace(PLACE_GPS_LONGITUDE, String.valueOf
                (longitude));
    }

    public void setConfigState(int configState) {
        this.mConfigState = configState;
    }

    public int getConfigState() {
        return mConfigState;
    }

    public void setValueFromSqlExpression(String sqlExpression) {
        mSqlExpression = sqlExpression;

        SqlExpressionValueModel sqlValue;

        // A new SqlExpressionValueModel is created only when no value is set; otherwise the
        // existing value must already be that type and is updated in place. Both paths need a
        // linked view filter for the label.
        if (getFilterValue() == null) {
            sqlValue = new SqlExpressionValueModel(sqlExpression, mCustomViewFilter.getFilterTextValue());
        } else {
            sqlValue = (SqlExpressionValueModel) getFilterValue();
            sqlValue.setLabel(mCustomViewFilter.getFilterTextValue());
            sqlValue.setSqlExpression(sqlExpression);
        }

        // Going through setFilterValue also copies the label into mTextValue. For a view filter
        // with #ARG placeholders, it replaces the expression just set with the prepared SQL.
        setFilterValue(sqlValue);
    }

    public String getExpressionValue() {
        return mFilterValue != null ? ((SqlExpressionValueModel) mFilterValue).getValue() : null;
    }

    public void setFilterValueFromString(String value) {
        // Each typed setter labels its value with the view filter's text, so mCustomViewFilter
        // must be set. Each matching getter casts mFilterValue back and throws ClassCastException
        // if a different model type was stored.
        setFilterValue(new StringValueModel(value, mCustomViewFilter.getFilterTextValue()));
    }

    public void setFilterValueFromString(String value, String textValue) {
        setFilterValue(new StringValueModel(value, textValue));
    }

    public String getStringValue() {
        return mFilterValue != null ? ((StringValueModel) mFilterValue).getValue() : null;
    }

    public void setFilterValueFromCalendar(Calendar calendar) {
        setFilterValue(new CalendarValueModel(calendar, mCustomViewFilter.getFilterTextValue()));
    }

    public Calendar getCalendarValue() {
        // Without a value, the current date and time is returned rather than null.
        return mFilterValue != null ? ((CalendarValueModel) mFilterValue).getValue() : Calendar.getInstance();
    }

    public void setFilterValueFromCalendarArray(Calendar[] values) {
        setFilterValue(new CalendarArrayValueModel(values, mCustomViewFilter.getFilterTextValue()));
    }

    public Calendar[] getCalendarArrayValue() {
        return mFilterValue != null ? ((CalendarArrayValueModel) mFilterValue).getValue() : null;
    }

    public void setFilterValueFromIntegerSet(HashSet<Integer> values) {
        setFilterValue(new IntegerHashSetValueModel(values, mCustomViewFilter.getFilterTextValue()));
    }

    public HashSet<Integer> getIntegerSetValue() {
        return mFilterValue != null ? ((IntegerHashSetValueModel) mFilterValue).getValue() : new HashSet<Integer>();
    }

    public void setFilterValueFromValuesList(List<? extends FilterValueModel> values) {
        setFilterValue(new ValuesListValueModel(values, mCustomViewFilter.getFilterTextValue()));
    }

    public List<? extends FilterValueModel> getFilterValueModelListValue() {
        return mFilterValue != null ? ((ValuesListValueModel) mFilterValue).getValue() : null;
    }

    private void prepareFilter() {
        // Only a source without #ARG placeholders is prepared here, and GPS placeholders also hold
        // back the expression; for example, "d < #GPS_LATITUDE" is prepared, while its expression
        // is left for putGps.
        if (!hasArgs()) {
            mSqlPrepared = mSourceSql;
            if (!hasGpsArg()) {
                mSqlExpression = mSqlPrepared;
            }
        }
    }

    public void setAnimateFilter(boolean animate) {
        mAnimateFilter = animate;
    }

    public boolean shouldAnimateFilter() {
        return mAnimateFilter;
    }

    public CustomFilter(Parcel source) {
        // Reads the blocks in the order writeToParcel writes them: eight strings, two values
        // through the Filter class loader, two ints, and three bytes where 1 means true. The view
        // filter is not restored.
        String[] strings = new String[8];
        source.readStringArray(strings);
        mFilterName = strings[0];
        mFilterTag = strings[1];
        mDefaultValueLabel = strings[2];
        mFilterType = Filter.Type.valueOf(strings[3]);
        mSqlExpression = strings[4];
        mSourceSql = strings[5];
        mSqlPrepared = strings[6];
        mTextValue = strings[7];
        Object[] objects = source.readArray(Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) objects[0];
        mDefaultValue = (FilterValueModel) objects[1];
        int[] ints = new int[2];
        source.readIntArray(ints);
        mFilterId = ints[0];
        mConfigState = ints[1];
        byte[] bytes = new byte[3];
        source.readByteArray(bytes);
        mIsSelected = bytes[0] == 1;
        mShowAllDefaultLabel = bytes[1] == 1;
        mIsSqlPartSupp = bytes[2] == 1;
        // Derives the prepared SQL and expression again from the source, so the unparceled values
        // are overwritten when the source has no #ARG placeholders.
        prepareFilter();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{mFilterName, mFilterTag, mDefaultValueLabel, mFilterType.name(), mSqlExpression, mSourceSql,
                mSqlPrepared, mTextValue});
        dest.writeArray(new Object[]{mFilterValue, mDefaultValue});
        dest.writeIntArray(new int[]{mFilterId, mConfigState});
        dest.writeByteArray(new byte[]{(byte) (mIsSelected ? 1 : 0), (byte) (mShowAllDefaultLabel ? 1 : 0), (byte) (mIsSqlPartSupp ? 1 : 0)});
    }
}
