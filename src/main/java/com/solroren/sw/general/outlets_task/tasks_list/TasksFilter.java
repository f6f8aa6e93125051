/*
 * Builds the SQL condition fragment that filters a task and outlet query, whose aliases include o,
 * tt and tc. Each filter keeps a raw selection (an int id, a string or a group model) and a
 * derived SQL string, and its setter refreshes both. getComplexFilter joins the derived strings in
 * a fixed order, then adds the custom, favorites and last-sold clauses. Parceling stores only the
 * raw values, so the parcel constructor and resetFilters call tuneFilter to rebuild every derived
 * string. An unset filter gives an empty string, and every non-empty clause begins with AND, so
 * the result is appended after an existing condition.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletAltClassificationGroupMultyLevel;
import com.solroren.sw.general.outlets_task.tasks_list.adapter.OutletGroupMultyLevelAdapter;

public class TasksFilter implements Parcelable {
    /**
     * updateAltClassGroup pairs ids[i] with entry i, so the first id is tested as a group and the
     * second as a type; with two entries, at most two ids can be passed.
     */
    private static final String[] mSqlAltType = new String[]{" oag.OAGroup_Id=", " AND ocl.OAType_Id="};
    // SQL
    private boolean mOutletToSubtypeManyToManyMode;
    //@formatter:off
    // Row: outlet to subtype link mode (0 - direct, 1 - many to many); column: group, type, subtype level
    private static final String[][] SQL_CLASSIFICATION_FILTER = {
        {
                    " AND o.OLSubType_Id IN(SELECT st.OLSubType_Id FROM tblOutletTypes t, tblOutletSubTypes st WHERE t.OLGroup_Id=[id] AND t.OLType_Id=st.OLType_Id) ",
                    " AND o.OLSubType_Id IN(SELECT DISTINCT OLSubType_Id FROM tblOutletSubTypes WHERE OLType_Id=[id]) ",
                    " AND o.OLSubType_Id=[id] "       },
        {
                    " AND o.OL_Id IN(SELECT DISTINCT sl.Ol_id FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl WHERE t.OLGroup_Id=[id] AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=sl.OLSubType_Id) ",
                    " AND o.OL_Id IN(SELECT DISTINCT sl.Ol_id FROM tblOutletSubTypes st, tblOutletSubTypeLinks sl WHERE st.OLType_Id=[id] AND st.OLSubType_Id=sl.OLSubType_Id) ",
                    " AND o.OL_Id IN(SELECT DISTINCT Ol_id FROM tblOutletSubTypeLinks WHERE OLSubType_Id=[id]) "       }
    };
    //@formatter:on
    // filters
    public static final int ALL = -1;
    /**
     * Sentinel meaning "add no clause"; it is Integer.MIN_VALUE so that no real id matches it, and
     * it differs from ALL (-1), which setTaskType turns into an IS NULL test.
     */
    public static final int FILTER_IGNORE = Integer.MIN_VALUE;
    /**
     * These are the case labels of setTaskStatus; any other value gives an empty status clause.
     */
    public static final int TASK_STATUS_FILTER_NOT_EXECUTED = 2;
    public static final int TASK_STATUS_FILTER_EXECUTED = 3;
    public static final int TASK_STATUS_FILTER_NOT_CONFIRMED = 4;
    public static final int TASK_STATUS_FILTER_CONFIRMED = 5;
    /**
     * The String fields hold generated SQL and the int fields hold the raw selection; each setter
     * writes both, so they stay consistent.
     */
    private String mTaskStatus;
    private String mTaskType;
    private int mTaskTypeInt;
    private int mTaskStatusInt;

    private String mGeography;
    /**
     * Raw geography id, which is parceled; mGeography is the SQL built from it.
     */
    private String mTaskGeographyStr;
    /**
     * These three are used verbatim by getComplexFilter and are not regenerated by tuneFilter;
     * resetFilters sets them to null.
     */
    private String mCustomFilter;
    private String mFavoritesFilter;
    private String mLastSoldFilter;

    private String mGroups;
    /**
     * Selected group model, parceled; mGroups is its SQL and is rebuilt by setGroupFilter.
     */
    private OutletGroupMultyLevelAdapter.OutletGroupValueModel mGroup;

    private String mNetworks;
    private String mAltClassifications;
    private String mFormats;
    private String mSegment;

    private String mProximity;
    private String mOutletNetworkTier;
    private String mOutletExternalFormat;

    /**
     * Raw ids of the outlet filters; each holds FILTER_IGNORE while its filter is unset.
     */
    private int mTaskNetworkInt;
    private int mTaskFormatsInt;
    private int mTaskProximityInt;
    private int mTaskSegmentInt;
    private int mTaskNetworkTierInt;
    private int mTaskExternalFormat;
    private int mTaskAltClassificInt;
    /**
     * Selected alternative-classification model; mOutletAltClassGroup is the SQL that
     * setAltClassFilter builds from it.
     */
    private OutletAltClassificationGroupMultyLevel.OutletGroupValueModel mAltClassific;
    private String mOutletAltClassGroup;
    private int mTaskOutletAltClassGroup;

    // temporary value
    private boolean mTodayTasksBool;
    /**
     * End-date bounds as numbers, with -1 meaning no bound; because they are placed inside SQLite
     * Date(), a bare number is read there as a Julian day number.
     */
    private double mEndDateFromDouble;
    private double mEndDateToDouble;
    private String mTodayTasks;
    /**
     * Generated clauses; setEndDateFrom and setEndDateTo overwrite them, and tuneFilter
     * regenerates them from the doubles.
     */
    public String mEndDateFrom;
    public String mEndDateTo;

    //region PARCEABLE
    public static final Creator CREATOR = new Creator() {
        @Override
        public TasksFilter createFromParcel(Parcel in) {
            return new TasksFilter(in);
        }

        @Override
        public TasksFilter[] newArray(int size) {
            return new TasksFilter[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them. The int array must hold the ten
     * values written, or Parcel.readIntArray fails on the length mismatch.
     */
    public TasksFilter(Parcel in) {
        int[] filtersIntValue = new int[10];
        in.readIntArray(filtersIntValue);
        mTaskTypeInt = filtersIntValue[0];
        mTaskStatusInt = filtersIntValue[1];
        mTaskNetworkInt = filtersIntValue[2];
        mTaskAltClassificInt = filtersIntValue[3];
        mTaskFormatsInt = filtersIntValue[4];
        mTaskProximityInt = filtersIntValue[5];
        mTaskSegmentInt = filtersIntValue[6];
        mTaskOutletAltClassGroup = filtersIntValue[7];
        mTaskNetworkTierInt = filtersIntValue[8];
        mTaskExternalFormat = filtersIntValue[9];

        mTaskGeographyStr = in.readString();
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mLastSoldFilter = in.readString();

        // Booleans travel as 1/0 ints; any value other than 1 reads as false.
        mOutletToSubtypeManyToManyMode = in.readInt() == 1;
        mTodayTasksBool = in.readInt() == 1;

        mEndDateFromDouble = in.readDouble();
        mEndDateToDouble = in.readDouble();

        // The class loaders let the parcel create the two model types.
        mGroup = in.readParcelable(OutletGroupMultyLevelAdapter.OutletGroupValueModel.class.getClassLoader());
        mAltClassific = in.readParcelable(OutletAltClassificationGroupMultyLevel.OutletGroupValueModel.class.getClassLoader());

        // Only raw values were read, so the SQL strings must be rebuilt here before
        // getComplexFilter is used.
        tuneFilter();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array position of each value is its index in the parcel constructor; adding a filter
        // means changing both places and the array size of 10.
        int[] filtersIntValue = new int[]{mTaskTypeInt,
                mTaskStatusInt,
                mTaskNetworkInt,
                mTaskAltClassificInt,
                mTaskFormatsInt,
                mTaskProximityInt,
                mTaskSegmentInt,
                mTaskOutletAltClassGroup,
                mTaskNetworkTierInt,
                mTaskExternalFormat};
        dest.writeIntArray(filtersIntValue);
        dest.writeString(mTaskGeographyStr);
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeString(mLastSoldFilter);
        dest.writeInt(mOutletToSubtypeManyToManyMode ? 1 : 0);
        dest.writeInt(mTodayTasksBool ? 1 : 0);
        dest.writeDouble(mEndDateFromDouble);
        dest.writeDouble(mEndDateToDouble);

        dest.writeParcelable(mGroup, flags);
        dest.writeParcelable(mAltClassific, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    //endregion

    public TasksFilter() {
        resetFilters();
    }

    /**
     * Returns every filter to its unset sentinel (FILTER_IGNORE, null or -1). The closing
     * tuneFilter then turns the derived strings into empty strings, so getComplexFilter never
     * appends a null field as the text "null".
     */
    public void resetFilters() {
        mTodayTasksBool = false;

        mEndDateFromDouble = -1;
        mEndDateToDouble = -1;

        mTaskStatusInt = TasksFilter.FILTER_IGNORE;
        mTaskTypeInt = TasksFilter.FILTER_IGNORE;
        mTaskGeographyStr = null;
        mCustomFilter = null;

        mTaskNetworkInt = TasksFilter.FILTER_IGNORE;
        mTaskAltClassificInt = TasksFilter.FILTER_IGNORE;
        mTaskFormatsInt = TasksFilter.FILTER_IGNORE;
        mTaskProximityInt = TasksFilter.FILTER_IGNORE;
        mTaskSegmentInt = TasksFilter.FILTER_IGNORE;
        mTaskNetworkTierInt = TasksFilter.FILTER_IGNORE;
        mTaskExternalFormat = TasksFilter.FILTER_IGNORE;

        mOutletToSubtypeManyToManyMode = false;
        mGroup = null;
        mAltClassific = null;

        mFavoritesFilter = null;
        mLastSoldFilter = null;

        tuneFilter();
    }

    /**
     * Passes each stored raw value back through its setter, which regenerates the matching SQL
     * string. setGroupFilter receives the stored many-to-many mode because updateGroup uses that
     * mode to choose the SQL row.
     */
    private void tuneFilter() {
        setTodayTasks(mTodayTasksBool);

        setEndDateFrom(mEndDateFromDouble);
        setEndDateTo(mEndDateToDouble);

        setTaskType(mTaskTypeInt);
        setTaskStatus(mTaskStatusInt);
        setGeography(mTaskGeographyStr);

        setNetworks(mTaskNetworkInt);
        setAltClassType(mTaskAltClassificInt);
        setFormat(mTaskFormatsInt);
        setProximity(mTaskProximityInt);
        setOutletSegment(mTaskSegmentInt);
        setNetworkTier(mTaskNetworkTierInt);
        setExternalFormat(mTaskExternalFormat);

        setGroupFilter(mGroup, mOutletToSubtypeManyToManyMode);
        setAltClassFilter(mAltClassific);
    }

    /**
     * The fragments are joined with no separator, so each one carries its own leading AND.
     * Example: with only setTaskType(7) and setNetworks(12) set, the result is " AND
     * tt.TaskType_ID = 7  AND o.Network_ID=12 ".
     */
    public String getComplexFilter() {
        StringBuilder filter = new StringBuilder();
        filter.append(mTodayTasks);
        filter.append(mEndDateFrom);
        filter.append(mEndDateTo);
        filter.append(mTaskType);
        filter.append(mTaskStatus);
        filter.append(mGeography);
        filter.append(mGroups);
        filter.append(mNetworks);
        filter.append(mAltClassifications);
        filter.append(mFormats);
        filter.append(mProximity);
        filter.append(mSegment);
        filter.append(mOutletAltClassGroup);
        filter.append(mOutletNetworkTier);
        filter.append(mOutletExternalFormat);
        if (!TextUtils.isEmpty(mCustomFilter)) {
            filter.append(' ').append(mCustomFilter);
        }
        if (!TextUtils.isEmpty(mFavoritesFilter)) {
            filter.append(' ').append(mFavoritesFilter);
        }
        if (!TextUtils.isEmpty(mLastSoldFilter)) {
            // The raw last-sold value is placed inside IN(...), so it must be a comma-separated id
            // list; for "1,3" the clause ends "IN(1,3))". [outletId] becomes o.OL_Id, which ties
            // the subquery to the outer outlet row.
            String sql = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))";
            sql = sql.replace("[outletId]", "o.OL_Id").replace("[lastSoldTypes]", mLastSoldFilter);
            filter.append(' ').append(sql);
        }
        return filter.toString();
    }

    public String getCustomFilter() {
        return mCustomFilter;
    }

    //region Filter filling

    /**
     * Fill filter for Today tasks
     *
     * @param value false - display all tasks, true - display only today tasks
     */
    public void setTodayTasks(boolean value) {
        mTodayTasksBool = value;
        // The scalar subquery yields 1 when one of the outlet's routes has a calculated day or
        // next day equal to today; when no row matches it yields NULL, and the condition fails.
        mTodayTasks = value ? " AND (SELECT 1 FROM tblOutletRoutes ro INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = ro.Route_Id WHERE ro.OL_Id = o.OL_Id AND (rcd.Date = julianday(CURRENT_DATE) OR rcd.NextDate = julianday(CURRENT_DATE))) " : "";
    }

    /**
     * Fill filter by End Date From
     *
     * @param value - selected date
     */
    public void setEndDateFrom(double value) {
        mEndDateFromDouble = value;
        // -1 is compared exactly. Any other value is printed by Java's double-to-string, so
        // 2460000.5 gives "Date(2460000.5)".
        mEndDateFrom = (value == -1) ? "" : "AND Date(EndDate)>=Date(" + value + ")";
    }
    /**
     * Fill filter by End Date To
     *
     * @param value - selected date
     */
    public void setEndDateTo(double value) {
        mEndDateToDouble = value;
        mEndDateTo = (value == -1) ? "" : "AND Date(EndDate)<=Date(" + value + ")";
    }

    /**
     * Fill filter for task type
     *
     * @param value FILTER_IGNORE - display all tasks, ALL - tasks without type, any other int - ID of task type
     */
    public void setTaskType(int value) {
        mTaskTypeInt = value;
        // Three cases: FILTER_IGNORE gives an empty string, ALL gives " AND tt.TaskType_ID IS NULL
        // ", and any other value gives an equality test, for example 7 gives " AND tt.TaskType_ID
        // = 7 ".
        mTaskType = value == FILTER_IGNORE ? "" : value != ALL ? " AND tt.TaskType_ID = " + mTaskTypeInt + " " : " AND tt.TaskType_ID IS NULL ";
    }

    /**
     * Fill filter for task state
     *
     * @param value one of TASK_STATUS_FILTER_* values, any other value - display all tasks
     */
    public void setTaskStatus(int value) {
        mTaskStatusInt = value;
        // Every status clause requires tt.Status = 2; the cases differ only in the tc.Executed and
        // Confirmed values they test.
        switch (value) {
            case TASK_STATUS_FILTER_NOT_EXECUTED:
                mTaskStatus = " AND tt.Status = 2 AND (tc.Executed != 2 OR tc.Executed ISNULL) ";
                break;
            case TASK_STATUS_FILTER_EXECUTED:
                mTaskStatus = " AND tt.Status = 2 AND tc.Executed = 2 AND Confirmed = 0 ";
                break;
            case TASK_STATUS_FILTER_NOT_CONFIRMED:
                mTaskStatus = " AND tt.Status = 2 AND tc.Executed = 2 AND Confirmed = 2";
                break;
            case TASK_STATUS_FILTER_CONFIRMED:
                mTaskStatus = " AND tt.Status = 2 AND tc.Executed = 2 AND Confirmed = 1";
                break;
            default:
                mTaskStatus = "";
                break;
        }
    }

    /**
     * Fill geographical filter for outlet query
     *
     * @param value - object that may contain selected geography item
     */
    public void setGeography(String value) {
        mTaskGeographyStr = value;
        // The preference is read on every call, including through tuneFilter. Either branch
        // matches the chosen geography and all nodes below it, by prefix LIKE on
        // TreeNodeHierarchy. Single quotes are doubled for the SQL literal, so a'b becomes 'a''b'.
        if (value == null)
            mGeography = "";
        else if (Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get())
            mGeography = " AND o.Ol_id IN(SELECT DISTINCT t.Ol_id FROM tblGeography g, tblGeography gs, tblGeographyTerritories t WHERE g.GeographyId='" +
                    mTaskGeographyStr.replace("'", "''") + "' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%' AND gs.GeographyId=t.GeographyId)";
        else
            mGeography = " AND o.GeographyId IN(SELECT gs.GeographyId FROM tblGeography g, tblGeography gs WHERE g.GeographyId='" +
                    mTaskGeographyStr.replace("'", "''") + "' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%')";
    }

    /**
     * Fill filter by group
     *
     * @param ids - ids down to the selected level; their count is the level, the last one is used
     */
    private void updateGroup(Integer... ids) {
        // The number of ids (1 to 3) picks the level column and the mode picks the row; only the
        // last id is substituted. Example: mode off with ids (4, 9) uses row 0, column 1, which
        // gives "...WHERE OLType_Id=9) ". Zero ids, or more than three, clear the clause.
        if (ids.length > 0 && ids.length < 4) {
            mGroups = SQL_CLASSIFICATION_FILTER[mOutletToSubtypeManyToManyMode ? 1 : 0][ids.length - 1].replace("[id]", Integer.toString(ids[ids.length - 1]));
        } else {
            mGroups = "";
        }
    }

    /**
     * Fill filter by network
     *
     * @param value -NetwokId for search in DB for query Oulet by network
     */
    public void setNetworks(int value) {
        mTaskNetworkInt = value;
        // Any value except FILTER_IGNORE, including ALL, becomes an equality test on o.Network_ID.
        mNetworks = value == FILTER_IGNORE ? "" : " AND o.Network_ID=" + value + " ";
    }

    /**
     * Fill filter by type of outlet.
     *
     * @param value id of alt type for filter Outlet
     */
    public void setAltClassType(int value) {
        mTaskAltClassificInt = value;
        mAltClassifications = value == FILTER_IGNORE ? "" : " AND o.OL_id IN(SELECT Ol_id FROM tblOutletAltClassificationLinks WHERE OAType_Id=" + value + ")";
    }

    /**
     * These three setters only store the value; it takes effect at the next getComplexFilter.
     */
    public void setCustomFilter(String mCustomFilter) {
        this.mCustomFilter = mCustomFilter;
    }

    public void setFavoritesFilter(String mFavoritesFilter) {
        this.mFavoritesFilter = mFavoritesFilter;
    }

    public void setLastSoldFilter(String lastSoldFilter) {
        this.mLastSoldFilter = lastSoldFilter;
    }

    /**
     * Fill filter by type of Format.
     *
     * @param value id of format for filter Outlet
     */
    public void setFormat(int value) {
        mTaskFormatsInt = value;
        // Outlets match if any tblOutletFormats row links them to the format.
        mFormats = value == FILTER_IGNORE ? "" : " AND o.OL_id IN(SELECT DISTINCT OL_id FROM tblOutletFormats WHERE Format_id = " + mTaskFormatsInt + ")";
    }

    /**
     * Fill filter by Proximity.
     *
     * @param value id of proximity type for filter Outlet
     */
    public void setProximity(int value) {
        mTaskProximityInt = value;
        mProximity = value == FILTER_IGNORE ? "" : " AND o.Proximity = " + value;
    }

    /**
     * Fill filter by Segment.
     *
     * @param value id of segment for filter Outlet
     */
    public void setOutletSegment(int value) {
        mTaskSegmentInt = value;
        // Outlets match if any tblOutletSegmentLinks row links them to the segment.
        mSegment = value == FILTER_IGNORE ? "" : " AND o.OL_id IN(SELECT DISTINCT OL_id FROM tblOutletSegmentLinks WHERE SegmentId = " + mTaskSegmentInt + ")";
    }

    /**
     * The mode is stored first because updateGroup reads it to pick the SQL row. A null group or
     * level 0 clears the clause. For any level outside 0 to 3, the model is stored but mGroups
     * keeps its previous SQL. getId must parse as an int, or Integer.parseInt throws
     * NumberFormatException.
     */
    public void setGroupFilter(OutletGroupMultyLevelAdapter.OutletGroupValueModel group, boolean manyToMany) {
        mOutletToSubtypeManyToManyMode = manyToMany;
        this.mGroup = group;
        if (group != null) {
            switch (group.getLevel()) {
                case 0:
                    updateGroup();
                    break;
                case 1:
                    updateGroup(Integer.parseInt(group.getId()));
                    break;
                case 2:
                    updateGroup(this.mGroup.mGroup, Integer.parseInt(group.getId()));
                    break;
                case 3:
                    updateGroup(this.mGroup.mGroup, this.mGroup.mType, Integer.parseInt(this.mGroup.getId()));
                    break;
                default:
                    break;
            }
        } else
            updateGroup();
    }

    /**
     * Starts from an empty string, so no ids clears the clause. Each id that is not FILTER_IGNORE
     * adds its prefix from mSqlAltType. Example: ids (5, 8) give a WHERE part of "
     * oag.OAGroup_Id=5 AND ocl.OAType_Id=8".
     */
    private void updateAltClassGroup(Integer... ids) {
        mOutletAltClassGroup = "";
        if (ids.length > 0) {
            mOutletAltClassGroup = " AND o.OL_id IN(SELECT DISTINCT ocl.Ol_Id FROM tblOutletAltClassificationLinks ocl INNER JOIN tblOutletAltTypes oat ON oat.OAType_Id = ocl.OAType_Id INNER JOIN tblOutletAltGroups oag ON oag.OAGroup_Id = oat.OAGroup_Id WHERE ";
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] != FILTER_IGNORE) {
                    mOutletAltClassGroup += mSqlAltType[i] + ids[i];
                }
            }
            mOutletAltClassGroup += ")";
        }
    }

    /**
     * pass selected alt class by user
     */
    public void setAltClassFilter(OutletAltClassificationGroupMultyLevel.OutletGroupValueModel group) {
        // The model is assigned even when it is null. At level 2, mParrent is passed as the group
        // id and the parsed id as the type id. Any level other than 0 to 2 leaves the previous SQL
        // in place.
        if ((mAltClassific = group) != null) {
            switch (mAltClassific.getLevel()) {
                case 0:
                    updateAltClassGroup();
                    break;
                case 1:
                    updateAltClassGroup(Integer.parseInt(mAltClassific.getId()));
                    break;
                case 2:
                    updateAltClassGroup(mAltClassific.mParrent, Integer.parseInt(mAltClassific.getId()));
                    break;
            }
        } else {
            updateAltClassGroup();
        }
    }

    /**
     * Fill filter by Network Tier.
     *
     * @param value id of network tier for filter Outlet
     */
    public void setNetworkTier(int value) {
        mTaskNetworkTierInt = value;
        // Matches outlets whose network belongs to the tier through tblNetworkByNetworkTiers.
        mOutletNetworkTier = value == FILTER_IGNORE ? "" : " AND o.Network_Id IN(SELECT DISTINCT Network_Id FROM tblNetworkByNetworkTiers WHERE NetworkTier_ID=" + value + ")";
    }

    public void setExternalFormat(int value) {
        mTaskExternalFormat = value;
        // Equality test on o.ExternalFormat_ID, with the same FILTER_IGNORE rule as the other
        // outlet filters.
        mOutletExternalFormat = value == FILTER_IGNORE ? "" : " AND o.ExternalFormat_ID=" + mTaskExternalFormat + " ";
    }
    //endregion

    @Override
    public String toString() {
        // Returns the full condition, so string concatenation or logging of the filter shows its
        // SQL.
        return getComplexFilter();
    }
}
