/*
 * Reads custom filter definitions and their parameters from the local database, choosing display
 * names and parameter values for the device's current language. getFilters and haveCustomFilters
 * share one query: it joins each filter to its localized names and keeps, per filter, a name in
 * the current language, else the default-language name, else the plain name. getFilterParameters
 * fills CustomFilterParamsModel objects, one per parameter name, with a title and a typed default
 * value. Placeholders in the SQL text are filled by string replacement just before each run, and
 * single quotes in the tag and the language are doubled.
 */
package com.solroren.sw.core.toolbar.filter.custom.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbCustomFilters {
    public static final String USAGE_TAG_DISTRIBUTION = "distribution";
    public static final String USAGE_TAG_INFORMATION = "information";
    public static final String USAGE_TAG_LOCAL_POS = "localPos";
    public static final String USAGE_TAG_ORDER = "order";
    public static final String USAGE_TAG_POS = "pos";
    public static final String USAGE_TAG_PREORDER = "preorder";
    public static final String USAGE_TAG_ROUTE = "route";
    public static final String USAGE_TAG_PRICE_CUT = "priceCut";
    public static final String USAGE_TAG_OUTLET_TASKS = "outletTasks";
    public static final String USAGE_TAG_OUTLET_TASKS_ALL = "outletTasksAll";
    public static final String USAGE_TAG_OUTLET_TASK_DICTIONARY = "outletTaskDict";
    public static final String USAGE_TAG_SVM_CALENDAR = "svmCalendar";
    public static final String USAGE_TAG_SVM_INVESTMENT = "svmInvestment";
    public static final String USAGE_TAG_SVM_DISTRIBUTION = "svmDistribution";
    public static final String USAGE_TAG_SVM_OUTLETS_LIST = "svmOutletsList";
    public static final String USAGE_TAG_SVM_ATTENDEES_LIST = "svmAttendeesLst";

    /**
     * Builds the query without running it. The shown FilterName is l.Value unless there is no
     * locale row, or the joined row is in another language and is not the default; in those two
     * cases it is c.FilterName.
     */
    public static CursorOrder getFilters(String usageTag) {
        String language = getCurrentLanguage();
        // Worked case: a filter with locale rows en (default) and uk. With language uk, the uk row
        // passes the second WHEN, while the en row fails the third (its IsDefault 1 is present)
        // and the fourth (a uk row exists), so the uk value is shown. With language de, only the
        // fourth WHEN can pass: the en row passes it because it is the default and no de row
        // exists, and the uk row fails it. The en row is then shown, because the ELSE takes
        // l.Value for a default row. GROUP BY c.Id returns one row per filter.
        String sql =
                "SELECT " +
                "    c.Id, " +
                "    c.UsageTag, " +
                "    CASE WHEN l.Value IS NULL THEN c.FilterName" +
                "         WHEN l.Value NOTNULL AND l.Locale != '[locale]' AND l.IsDefault != 1 THEN c.FilterName" +
                "    ELSE l.Value END AS FilterName, " +
                "    c.Filter, " +
                "    c.Filter FilterPrepared, " +
                "    l.Locale, " +
                "    l.Value " +
                "FROM " +
                "    tblCustomFilters c " +
                "    LEFT JOIN tblCustomFiltersLocale l ON c.FilterName = l.FilterName " +
                "        WHERE c.UsageTag = '[usage_tag]' AND CASE " +
                "    WHEN l.Value IS NULL AND c.UsageTag = '[usage_tag]' " +
                "        THEN c.UsageTag = '[usage_tag]' " +
                "    WHEN (l.Locale = '[locale]') " +
                "        THEN c.UsageTag = '[usage_tag]' AND l.Locale = '[locale]' " +
                "    WHEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName ) " +
                "        AND '[locale]' NOT IN (SELECT ll.Locale FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName) " +
                "        THEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName) " +
                "    WHEN c.FilterName IN (SELECT ll.FilterName FROM tblCustomFiltersLocale ll WHERE c.FilterName = ll.FilterName) AND l.Locale != '[locale]' " +
                "        THEN l.IsDefault = 1 AND l.Locale != '[locale]' AND c.FilterName NOT IN (SELECT FilterName FROM tblCustomFiltersLocale WHERE Locale = '[locale]') " +
                "END " +
                "GROUP BY c.Id";
        // Each placeholder occurs several times, and String.replace replaces every occurrence.
        // Doubling single quotes keeps each value inside its quoted literal.
        sql = sql.replace("[usage_tag]", usageTag.replace("'", "''")).replace("[locale]", language.replace("'", "''"));
        return new CursorOrder(new SqlCommand(sql));
    }

    /**
     * Uses the same filter query as getFilters, wrapped in SELECT 1 WHERE EXISTS, so the cursor
     * has one row or none. A null cursor from DbBase.open gives false.
     */
    public static boolean haveCustomFilters(String usageTag) {
        boolean haveFilters = false;
        String language = getCurrentLanguage();
        String sql =
                "SELECT 1 WHERE EXISTS ( " +
                        "SELECT " +
                        "    c.Id, " +
                        "    c.UsageTag, " +
                        "    CASE WHEN l.Value IS NULL THEN c.FilterName" +
                        "         WHEN l.Value NOTNULL AND l.Locale != '[locale]' AND l.IsDefault != 1 THEN c.FilterName" +
                        "    ELSE l.Value END AS FilterName, " +
                        "    c.Filter, " +
                        "    c.Filter FilterPrepared, " +
                        "    l.Locale, " +
                        "    l.Value " +
                        "FROM " +
                        "    tblCustomFilters c " +
                        "    LEFT JOIN tblCustomFiltersLocale l ON c.FilterName = l.FilterName " +
                        "        WHERE c.UsageTag = '[usage_tag]' AND CASE " +
                        "    WHEN l.Value IS NULL AND c.UsageTag = '[usage_tag]' " +
                        "        THEN c.UsageTag = '[usage_tag]' " +
                        "    WHEN (l.Locale = '[locale]') " +
                        "        THEN c.UsageTag = '[usage_tag]' AND l.Locale = '[locale]' " +
                        "    WHEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName ) " +
                        "        AND '[locale]' NOT IN (SELECT ll.Locale FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName) " +
                        "        THEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName) " +
                        "    WHEN c.FilterName IN (SELECT ll.FilterName FROM tblCustomFiltersLocale ll WHERE c.FilterName = ll.FilterName) AND l.Locale != '[locale]' " +
                        "        THEN l.IsDefault = 1 AND l.Locale != '[locale]' AND c.FilterName NOT IN (SELECT FilterName FROM tblCustomFiltersLocale WHERE Locale = '[locale]') " +
                        "END " +
                        "GROUP BY c.Id" +
                        ")";
        sql = sql.replace("[usage_tag]", usageTag.replace("'", "''")).replace("[locale]", language.replace("'", "''"));
        Cursor c = DbBase.open(sql);
        if (c != null){
            if (c.getCount() > 0)
                haveFilters = true;
            else
                haveFilters = false;
            c.close();
        }
        return haveFilters;
    }

    /**
     * Returns null rather than an empty list when the filter has no parameters. The column order
     * read below (id, name, label, type, value) follows the final SELECT of
     * sSQL_GET_FILTER_PARAMETERS.
     */
    public static ArrayList<CustomFilterParamsModel> getFilterParameters(int filterId) {
        ArrayList<CustomFilterParamsModel> parameters = null;
        String language = getCurrentLanguage();
        Cursor cursorParameters = DbBase.open(new CursorOrder(new SqlCommand(
                sSQL_GET_FILTER_PARAMETERS.replace("[filterId]", Integer.toString(filterId)).replace("[language]", language)
        )));

        if (cursorParameters.moveToFirst()) {
            parameters = new ArrayList<>(cursorParameters.getCount());
            do {
                int paramId = cursorParameters.getInt(0);
                String paramName = cursorParameters.getString(1);
                String paramLabel = cursorParameters.getString(2);
                int paramType = cursorParameters.getInt(3);
                String paramValue = cursorParameters.getString(4);
                parameters.add(new CustomFilterParamsModel(paramId, paramName, paramLabel, paramType, paramValue));
            } while(cursorParameters.moveToNext());
        }
        cursorParameters.close();
        return parameters;
    }

    /**
     * Locale.getLanguage returns a lowercase language code. The parameter query lowercases the
     * lookup values so that they match it.
     */
    private static String getCurrentLanguage(){
        return SalesWorksApplication.getContext().getResources().getConfiguration().locale.getLanguage();
    }

    private static final String sSQL_SELECT_FILTERS = ""
    + "SELECT "
    + "   c.Id, "
    + "   c.UsageTag, "
    + "   CASE WHEN l.Value IS NULL THEN c.FilterName "
    + "        WHEN l.Value NOTNULL AND l.Locale != '[locale]' AND l.IsDefault != 1 THEN c.FilterName "
    + "   ELSE l.Value END AS FilterName, "
    + "   c.Filter, "
    + "   c.Filter FilterPrepared, "
    + "   l.Locale, "
    + "   l.Value "
    + "FROM "
    + "   tblCustomFilters c "
    + "   LEFT JOIN tblCustomFiltersLocale l ON c.FilterName = l.FilterName "
    + "       WHERE c.UsageTag = '[usage_tag]' AND CASE "
    + "   WHEN l.Value IS NULL AND c.UsageTag = '[usage_tag]' "
    + "       THEN c.UsageTag = '[usage_tag]' "
    + "   WHEN (l.Locale = '[locale]') "
    + "       THEN c.UsageTag = '[usage_tag]' AND l.Locale = '[locale]' "
    + "   WHEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName ) "
    + "       AND '[locale]' NOT IN (SELECT ll.Locale FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName) "
    + "       THEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName) "
    + "   WHEN c.FilterName IN (SELECT ll.FilterName FROM tblCustomFiltersLocale ll WHERE c.FilterName = ll.FilterName) AND l.Locale != '[locale]' "
    + "       THEN l.IsDefault = 1 AND l.Locale != '[locale]' AND c.FilterName NOT IN (SELECT FilterName FROM tblCustomFiltersLocale WHERE Locale = '[locale]') "
    + "END "
    + "GROUP BY c.Id";

    /**
     * The pars step maps each parameter's Locale key to a language through tblGlobalLookup and
     * gives every type a fallback value: integer and boolean '0', double '0.0', string ''. For a
     * date it tries the text as mm-dd-yyyy, taking characters 7–10 as the year, 1–2 as the month
     * and 4–5 as the day; failing that it tries the text as a date as is, and finally uses today's
     * local date. The so subquery picks one row per Name. It zero-pads the smallest SortOrder to
     * ten digits and appends the Id; for example, SortOrder 5 and Id 42 give 000000000542, and
     * substr from position 11 recovers 42. The LEFT JOIN then replaces title and value with the
     * current language's row when one exists.
     */
    private static final String sSQL_GET_FILTER_PARAMETERS = ""
            + "WITH pars AS "
            + "(SELECT "
            + "   p.Id, "
            + "   lower(l.LValue) Language, "
            + "   p.Name, "
            + "   p.Title, "
            + "   p.SortOrder, "
            + "   p.Type, "
            + "   case p.Type when 0 then ifnull(p.DefaultValue, '0') "
            + "               when 1 then ifnull( p.DefaultValue, '0.0') "
            + "               when 3 then coalesce(date(substr(p.DefaultValue,7,4)||'-'||substr(p.DefaultValue,1,2)||'-'||substr(p.DefaultValue,4,2)), date(p.DefaultValue), date('now','localtime')) " //DefaultValue contains date in mm-dd-yyyy or yyyy-mm-dd format, but we'd like return it as a yyyy-mm-dd
            + "               when 4 then ifnull(p.DefaultValue, '0') "
            + "               else ifnull(p.DefaultValue, '') end "
            + "    DefaultValue"
            + "    FROM"
            + "   tblCustomFilterParams p,"
            + "   tblGlobalLookup l"
            + " WHERE p.CustomFilterId=[filterId] AND "
            + "   l.TableName='tblCustomFilters' AND l.FieldName='Locale' AND "
            + "   p.Locale=l.LKey"
            + ") "
            + "SELECT "
            + "   p.Id, "
            + "   p.Name, "
            + "   ifnull(l.Title, p.Title), "
            + "   p.Type, "
            + "   ifnull(l.DefaultValue, p.DefaultValue) "
            + "FROM "
            + "   pars p, "
            + "   (SELECT Name, substr('0000000000'||min(SortOrder), -10, 10)||Id soNid FROM pars GROUP BY Name) so"
            + "   LEFT JOIN pars l ON l.Name=p.Name AND l.Language='[language]'"
	        + " WHERE p.Name=so.Name AND p.Id=substr(so.soNid, 11) "
            + "ORDER BY ifnull(l.SortOrder,p.SortOrder)";


    /**
     * Type codes match the numbers that the parameter query switches on.
     */
    public static class CustomFilterParamsModel implements Parcelable {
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

        public CustomFilterParamsModel(int paramId, String paramName, String paramLabel, int paramType, String paramValue) {
            mParamId = paramId;
            // Names are stored with the #ARG prefix. The parcel constructor does not add it again,
            // so a parcel round trip keeps a single prefix.
            mParamName = "#ARG" + paramName;
            mParamLabel = paramLabel;
            mParamType = paramType;
            mParamValue = paramValue;
            // For a boolean any value other than "0" counts as selected, and the value is then
            // normalized to "1" or "0". For other types mIsSelected stays false.
            mIsSelected = mParamType == PARAM_TYPE_BOOLEAN && !mParamValue.equals("0");

            if (mParamType == PARAM_TYPE_BOOLEAN) {
                mParamValue =  mIsSelected ? "1" : "0";
            }
        }

        public static final Parcelable.Creator<CustomFilterParamsModel> CREATOR = new Parcelable.Creator<CustomFilterParamsModel>() {
            @Override
            public CustomFilterParamsModel createFromParcel(Parcel source) {
                return new CustomFilterParamsModel(source);
            }

            @Override
            public CustomFilterParamsModel[] newArray(int size) {
                return new CustomFilterParamsModel[size];
            }
        };

        /**
         * Fields are read in the same order writeToParcel writes them. mIsSelected is not written,
         * so it is recomputed from the value.
         */
        private CustomFilterParamsModel(Parcel parcel) {
            mParamId = parcel.readInt();
            mParamName = parcel.readString();
            mParamLabel = parcel.readString();
            mParamType = parcel.readInt();
            mParamValue = parcel.readString();
            mIsSelected = mParamType == PARAM_TYPE_BOOLEAN && !mParamValue.equals("0");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(mParamId);
            parcel.writeString(mParamName);
            parcel.writeString(mParamLabel);
            parcel.writeInt(mParamType);
            parcel.writeString(mParamValue);
        }
    }
}
