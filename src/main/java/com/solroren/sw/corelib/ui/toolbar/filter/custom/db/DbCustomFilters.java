/*
 * Reads custom filter definitions and their parameters from the main database by filling
 * placeholders in two SQL templates with plain string replacement. sSQL_SELECT_FILTERS picks the
 * filters for a usage tag, with names localized to the device language. getFilters,
 * haveCustomFilters and getDefaultCustomFilters fill its two extra placeholders differently to
 * list all matches, test for any, or take the newest default. sSQL_GET_FILTER_PARAMETERS gives one
 * row per parameter name, which getFilterParameters turns into Parcelable parameter models. The
 * language is read from the application configuration on each call.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.sw.corelib.CoreApplication;

import java.util.ArrayList;
import java.util.List;

public class DbCustomFilters
{
    /**
     * Values matched against tblCustomFilters.UsageTag to pick which set of filters is read.
     */
    public static final String USAGE_TAG_POS = "pos";
    public static final String USAGE_TAG_LOCAL_POS = "localPos";
    public static final String USAGE_TAG_ORDER = "order";
    public static final String USAGE_TAG_PREORDER = "preorder";
    public static final String USAGE_TAG_PRICE_CUT = "priceCut";
    public static final String USAGE_TAG_SVM_CALENDAR = "svmCalendar";
    public static final String USAGE_TAG_SVM_DISTRIBUTION = "svmDistribution";
    public static final String USAGE_TAG_SVM_OUTLETS_LIST = "svmOutletsList";
    public static final String USAGE_TAG_SVM_ATTENDEES_LIST = "svmAttendeesLst";
    public static final String USAGE_TAG_SVM_INVENTORIZATION = "svmInventorization";
    public static final String USAGE_TAG_SVM_INVESTMENT = "svmInvestment";
    public static final String USAGE_TAG_SVM_TERRITORY = "SMTerritories";
    public static final String USAGE_TAG_OUTLET_TASKS = "outletTasks";
    public static final String USAGE_TAG_OUTLET_TASKS_ALL = "outletTasksAll";
    public static final String USAGE_TAG_OUTLET_TASK_DICTIONARY = "outletTaskDict";
    public static final String USAGE_TAG_PERSONAL_TASKS = "personalTasks";
    public static final String USAGE_TAG_ROUTE = "route";
    public static final String USAGE_TAG_DISTRIBUTION = "distribution";
    public static final String USAGE_TAG_INFORMATION = "information";

    public static class CustomFilterParamsModel implements Parcelable
    {
        /**
         * These codes match the p.Type values the parameter query normalizes: 0 integer, 1 double,
         * 3 date, 4 boolean, and any other value is treated as a string.
         */
        public static final int PARAM_TYPE_INTEGER = 0;
        public static final int PARAM_TYPE_DOUBLE = 1;
        public static final int PARAM_TYPE_STRING = 2;
        public static final int PARAM_TYPE_DATE = 3;
        public static final int PARAM_TYPE_BOOLEAN = 4;

        public int mParamId;
        public String mParamName;
        public String mParamLabel;
        public int mParamType;
        public String mParamValue;
        public boolean mIsSelected;

        public CustomFilterParamsModel(int paramId, String paramName, String paramLabel, int paramType, String paramValue)
        {
            mParamId = paramId;
            // The name gets a "#ARG" prefix, so "Region" becomes "#ARGRegion"; the Parcel
            // constructor reads the already-prefixed name and does not add it again.
            mParamName = "#ARG" + paramName;
            mParamLabel = paramLabel;
            mParamType = paramType;
            mParamValue = paramValue;
            // For a boolean, any value other than "0" counts as selected, and the value is
            // normalized to "1" or "0", so "true" becomes selected with value "1". Other types are
            // never selected. A null paramValue would throw here; the query supplies '0' when a
            // type 4 default is null.
            mIsSelected = paramType == PARAM_TYPE_BOOLEAN && !paramValue.equals("0");
            if (mParamType == PARAM_TYPE_BOOLEAN)
                mParamValue = mIsSelected ? "1" : "0";
        }

        private CustomFilterParamsModel(Parcel in)
        {
            mParamId = in.readInt();
            mParamName = in.readString();
            mParamLabel = in.readString();
            mParamType = in.readInt();
            mParamValue = in.readString();
            // mIsSelected is not written to the parcel but is recomputed from the value, which
            // stays consistent because boolean values are already normalized.
            mIsSelected = mParamType == PARAM_TYPE_BOOLEAN && !mParamValue.equals("0");
        }

        public static final Creator<CustomFilterParamsModel> CREATOR = new Creator<CustomFilterParamsModel>()
        {
            @Override
            public CustomFilterParamsModel createFromParcel(Parcel in)
            {
                return new CustomFilterParamsModel(in);
            }

            @Override
            public CustomFilterParamsModel[] newArray(int size)
            {
                return new CustomFilterParamsModel[size];
            }
        };

        public int describeContents()
        {
            return 0;
        }

        /**
         * The write order must match the read order in the Parcel constructor.
         */
        public void writeToParcel(Parcel parcel, int i)
        {
            parcel.writeInt(mParamId);
            parcel.writeString(mParamName);
            parcel.writeString(mParamLabel);
            parcel.writeInt(mParamType);
            parcel.writeString(mParamValue);
        }
    }

    /**
     * The CTE joins parameters to their locale and fills empty defaults by type. A date given as
     * two-digit month, two-digit day and four-digit year is reordered to year-month-day, otherwise
     * it is parsed directly, otherwise today's local date is used. The query keeps one row per
     * Name, the one with the lowest SortOrder. SortOrder is padded to ten digits and the Id
     * appended, so 5 and 42 give "000000000542", and substr(...,11) gives "42" back. The
     * current-language row, when present, supplies the title, default and order.
     */
    private static final String sSQL_GET_FILTER_PARAMETERS =
            "WITH pars AS (SELECT p.Id,lower(l.LValue) Language,p.Name,p.Title,p.SortOrder,p.Type," +
                    "case p.Type when 0 then ifnull(p.DefaultValue, '0') when 1 then ifnull( p.DefaultValue, '0.0') " +
                    "when 3 then coalesce(date(substr(p.DefaultValue,7,4)||'-'||substr(p.DefaultValue,1,2)||'-'||" +
                    "substr(p.DefaultValue,4,2)), date(p.DefaultValue), date('now','localtime')) " +
                    "when 4 then ifnull(p.DefaultValue, '0') else ifnull(p.DefaultValue, '') end DefaultValue " +
                    "FROM tblCustomFilterParams p, tblGlobalLookup l " +
                    "WHERE p.CustomFilterId=[filterId] AND l.TableName='tblCustomFilters' " +
                    "AND l.FieldName='Locale' AND p.Locale=l.LKey) " +
                    "SELECT p.Id,p.Name,ifnull(l.Title, p.Title),p.Type,ifnull(l.DefaultValue, p.DefaultValue) " +
                    "FROM pars p, (SELECT Name, substr('0000000000'||min(SortOrder), -10, 10)||Id soNid " +
                    "FROM pars GROUP BY Name) so LEFT JOIN pars l ON l.Name=p.Name AND l.Language='[language]' " +
                    "WHERE p.Name=so.Name AND p.Id=substr(so.soNid, 11) " +
                    "ORDER BY ifnull(l.SortOrder,p.SortOrder)";
    /**
     * The localized name is used when its locale matches or when it is the default localization;
     * otherwise c.FilterName is used. The WHERE CASE keeps the current-locale row, or, when that
     * is missing, the default-locale row, or the bare filter when it has no localizations. GROUP
     * BY c.Id leaves one row per filter. Columns: 0 Id, 1 UsageTag, 2 FilterName, 3 Filter, 4 a
     * copy of Filter.
     */
    private static final String sSQL_SELECT_FILTERS =
            "SELECT " +
                    "    c.Id," +
                    "    c.UsageTag," +
                    "    CASE WHEN l.Value IS NULL THEN c.FilterName " +
                    "         WHEN l.Value NOTNULL AND l.Locale != '[locale]' AND l.IsDefault != 1 THEN c.FilterName" +
                    "    ELSE l.Value END AS FilterName," +
                    "    c.Filter," +
                    "    c.Filter FilterPrepared," +
                    "    l.Locale," +
                    "    l.Value" +
                    " FROM" +
                    "    tblCustomFilters c" +
                    "    LEFT JOIN tblCustomFiltersLocale l ON c.FilterName = l.FilterName " +
                    "        WHERE c.UsageTag = '[usage_tag]' AND CASE" +
                    "    WHEN l.Value IS NULL AND c.UsageTag = '[usage_tag]'" +
                    "        THEN c.UsageTag = '[usage_tag]'" +
                    "    WHEN (l.Locale = '[locale]')" +
                    "        THEN c.UsageTag = '[usage_tag]' AND l.Locale = '[locale]'" +
                    "    WHEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName )" +
                    "        AND '[locale]' NOT IN (SELECT ll.Locale FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName)" +
                    "        THEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName)" +
                    "    WHEN c.FilterName IN (SELECT ll.FilterName FROM tblCustomFiltersLocale ll WHERE c.FilterName = ll.FilterName) AND l.Locale != '[locale]'" +
                    "        THEN l.IsDefault = 1 AND l.Locale != '[locale]' AND c.FilterName NOT IN (SELECT FilterName FROM tblCustomFiltersLocale WHERE Locale = '[locale]') END" +
                    " [default_filter_condition] GROUP BY c.Id [default_filter_limit_condition] ";

    public static ArrayList<CustomFilterParamsModel> getFilterParameters(int filterId)
    {
        // Stays null when the query returns no rows, so callers get null rather than an empty
        // list.
        ArrayList<CustomFilterParamsModel> result = null;

        try (Cursor cursor = MainDbProvider.query(sSQL_GET_FILTER_PARAMETERS
                .replace("[filterId]", Integer.toString(filterId))
                .replace("[language]", getCurrentLanguage())))
        {
            if (cursor.moveToFirst())
            {
                result = new ArrayList<>(cursor.getCount());
                do
                {
                    // Argument order follows the SELECT list: Id, Name, Title, Type, DefaultValue.
                    result.add(new CustomFilterParamsModel(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getString(4)
                    ));
                }
                while (cursor.moveToNext());
            }
        }

        return result;
    }

    public static List<CustomFilterModel> getFilters(String usageTag)
    {
        // Clearing both extra placeholders leaves no default filter and no limit, so every
        // matching filter is returned.
        String request = sSQL_SELECT_FILTERS
                .replace("[usage_tag]", usageTag)
                .replace("[locale]", getCurrentLanguage())
                .replace("[default_filter_condition]", "")
                .replace("[default_filter_limit_condition]", "");

        return FiltersDao.get().getCustomFilterModels(request);
    }

    public static boolean haveCustomFilters(String usageTag)
    {
        String request = sSQL_SELECT_FILTERS
                .replace("[usage_tag]", usageTag)
                .replace("[locale]", getCurrentLanguage())
                .replace("[default_filter_condition]", "")
                .replace("[default_filter_limit_condition]", "");
        // Wrapping the query in EXISTS turns it into a yes/no test that needs only one row.
        request = "SELECT 1 WHERE EXISTS ( " + request + ")";

        return MainDbProvider.hasRows(request);
    }

    public static CustomFilterModel getDefaultCustomFilters(String usageTag)
    {
        CustomFilterModel  customFilter = null;

        String readFilterId = sSQL_SELECT_FILTERS
                .replace("[usage_tag]", usageTag)
                .replace("[locale]", getCurrentLanguage())
                .replace("[default_filter_condition]", "AND c.UseByDefault = 1 ")
                .replace("[default_filter_limit_condition]", "ORDER BY c.Id DESC LIMIT 1 ");

        try (Cursor cursor = MainDbProvider.query(readFilterId))
        {
            if (cursor.moveToFirst())
            {
                customFilter = new CustomFilterModel();
                // Indexes follow the SELECT list; UsageTag (1) and the locale columns are not
                // read.
                customFilter.mFilterId = cursor.getInt(0);
                customFilter.mFilterName = cursor.getString(2);
                customFilter.mFilter = cursor.getString(3);
                customFilter.mFilterPrepared = cursor.getString(4);
            }
        }
        return customFilter;
    }

    private static String getCurrentLanguage()
    {
        // Returns the bare language code from the configuration locale, used for both the
        // [language] and [locale] placeholders.
        return CoreApplication.getContext().getResources().getConfiguration().locale.getLanguage();
    }
}
