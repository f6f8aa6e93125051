/*
 * Supplies a three-level product hierarchy (categories, then groups, then types) to a multi-level
 * spinner, loading each level from the main database only when asked for it. The adapter wraps an
 * MLList around a reader provider. For a given parent item, the provider picks the SQL template
 * for the child level, fills in the parent's id and an optional IsConcurrent=0 filter, and runs it
 * through MainDbProvider.queryForList. Each row becomes a ProdFilterEntry inside an MLItem that
 * carries the row's member count. Changes in the list are passed to onChanged.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.general.adapters.MultiLevelSpinnerAdapterAbs;
import com.solroren.sw.corelib.ui.widgets.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.corelib.utils.mlcollection.IMLDataReader;
import com.solroren.sw.corelib.utils.mlcollection.IMLReaderProvider;
import com.solroren.sw.corelib.utils.mlcollection.MLItem;
import com.solroren.sw.corelib.utils.mlcollection.MLList;
import com.solroren.sw.corelib.utils.mlcollection.MLListDataReader;

import java.util.ArrayList;
import java.util.List;

public class ProductsMultiLevelAdapter extends MultiLevelSpinnerAdapterAbs implements ISpinnerWidgetAdapter
{

    /**
     * Level numbers are compared with the parent's getLevel()+1: categories sit at root level 0,
     * groups at 1 and types at 2.
     */
    private static final int LEVEL_CATEGORIES = 0;
    private static final int LEVEL_GROUPS = LEVEL_CATEGORIES + 1;
    private static final int LEVEL_TYPES = LEVEL_GROUPS + 1;


    /**
     * The same flag goes to the reader provider, where false adds an IsConcurrent=0 condition to
     * each of the three queries.
     */
    protected final boolean mWithConcurrent;

    /**
     * Holds one row from any level; ids below the row's own level hold Long.MAX_VALUE, so a
     * category row has both group and type set to Long.MAX_VALUE.
     */
    public static class ProdFilterEntry
    {

        /**
         * Cursor column positions; every SELECT lists category, group, type, member count and name
         * in exactly this order.
         */
        private static final int F_CATEGORY = 0;
        private static final int F_GROUP = F_CATEGORY + 1;
        private static final int F_TYPE = F_GROUP + 1;
        private static final int F_MEM_CNT = F_TYPE + 1;
        private static final int F_NAME = F_MEM_CNT + 1;

        private long mCategory;
        private long mGroup;
        private long mType;
        private int mMembersCount;

        private String mName;

        public ProdFilterEntry(long category, long group, long type, int membersCount, String name)
        {
            mCategory = category;
            mGroup = group;
            mType = type;
            mMembersCount = membersCount;
            mName = name;
        }

        /**
         * Reads the row by position, so changing the SELECT column order silently swaps fields;
         * the member count becomes the MLItem's second argument.
         */
        public static MLItem create(Cursor cursor)
        {
            ProdFilterEntry entry = new ProdFilterEntry(cursor.getLong(F_CATEGORY),
                    cursor.getLong(F_GROUP),
                    cursor.getLong(F_TYPE),
                    cursor.getInt(F_MEM_CNT),
                    cursor.getString(F_NAME));
            return new MLItem(entry, entry.getMembersCount());
        }

        public final long getCategory()
        {
            return mCategory;
        }

        public final long getGroup()
        {
            return mGroup;
        }

        public final long getType()
        {
            return mType;
        }

        public final String getName()
        {
            return mName;
        }

        public final int getMembersCount()
        {
            return mMembersCount;
        }

        /**
         * Compares only the three ids, ignoring name and count; other must not be null, since its
         * fields are read directly.
         */
        public boolean isEqual(ProdFilterEntry other)
        {
            return other.mCategory == mCategory && other.mGroup == mGroup && other.mType == mType;
        }

        public static class ProdFilterEntryReaderProvider implements IMLReaderProvider
        {
            /**
             * Text form of the Long.MAX_VALUE filler, computed once and substituted into the
             * templates.
             */
            private static final String sString_MAX_VALUE = Long.toString(Long.MAX_VALUE);
            private boolean mWithConcurrent;

            public ProdFilterEntryReaderProvider(boolean withConcurrent)
            {
                mWithConcurrent = withConcurrent;
            }

            @Override
            @SuppressWarnings("unchecked")
            public IMLDataReader get(MLItem parent)
            {
                // A missing parent loads the categories level. Any level past LEVEL_TYPES yields an
                // empty reader, because no query is picked for it. Otherwise the child level is one
                // below the parent's.
                int level = parent == null ? 0 : parent.getLevel() + 1;

                String sqlCmd = null;
                if (parent != null || level == LEVEL_CATEGORIES)
                {
                    if (level == LEVEL_CATEGORIES)
                        sqlCmd = getSqlCmdCategories(mWithConcurrent);
                    else if (level == LEVEL_GROUPS)
                        sqlCmd = getSqlCmdGroups(((ProdFilterEntry) parent.getContent()).getCategory(), mWithConcurrent);
                    else if (level == LEVEL_TYPES)
                        sqlCmd = getSqlCmdTypes(((ProdFilterEntry) parent.getContent()).getGroup(), mWithConcurrent);
                }

                // With no query, an empty list still gives the parent a reader, so that level
                // shows no children rather than failing.
                List datasource = sqlCmd != null ?
                        MainDbProvider.queryForList(ProdFilterEntry::create, sqlCmd) :
                        new ArrayList();

                return new MLListDataReader(datasource, parent);
            }

            /**
             * The LEFT JOIN keeps categories with no matching groups, giving them a count of 0;
             * groups are counted only when both statuses are 2. The label is the full name when
             * preference row 350 equals 1, otherwise the short name.
             */
            private static final String sSqlCmdCategories =
                    "SELECT(c.ProdCategory_Id)ProdCategory_Id," +
                            "([groupId])ProdGroup_Id,([typeId])ProductType_Id,COUNT(DISTINCT g.ProdGroup_Id)MembersCount," +
                            "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 " +
                            "THEN c.ProdCategoryName ELSE c.ProdCategoryShortName END) ProdCategoryShortName " +
                            "FROM tblProductCategory c " +
                            "LEFT OUTER JOIN tblProductGroups g ON (c.ProdCategory_Id=g.ProdCategory_Id AND g.Status=c.Status AND c.Status=2)[concurrentClause] " +
                            "GROUP BY c.ProdCategory_Id ORDER BY c.SortOrder ASC, ProdCategoryShortName ASC, c.ProdCategory_Id ASC";

            static String getSqlCmdCategories(boolean withConcurrent)
            {
                String max = sString_MAX_VALUE;
                String concurrentClause = withConcurrent ? "" : "WHERE(c.IsConcurrent=0)";
                // Each replace swaps every occurrence; with withConcurrent false the text becomes
                // "...c.Status=2)WHERE(c.IsConcurrent=0) GROUP BY...".
                return sSqlCmdCategories.replace("[groupId]", max).replace("[typeId]", max).replace("[concurrentClause]", concurrentClause);

            }

            /**
             * Lists the groups of one category, counting each group's distinct types whose status
             * matches and is 2.
             */
            private static final String sSqlCmdGroups = "SELECT(g.ProdCategory_Id)ProdCategory_Id,(g.ProdGroup_Id)ProdGroup_Id,([typeId])ProductType_Id," +
                    "COUNT(DISTINCT t.ProductType_Id)MembersCount," +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 " +
                    "THEN g.ProdGroupName ELSE g.ProdGroupShortName END) ProdGroupShortName " +
                    "FROM tblProductGroups g " +
                    "LEFT OUTER JOIN tblProductTypes t ON(g.ProdGroup_Id=t.ProdGroup_Id AND g.Status=t.Status AND g.Status=2)" +
                    "WHERE g.ProdCategory_Id=[categoryId] [concurrentClause] GROUP BY g.ProdCategory_Id,g.ProdGroup_Id " +
                    "ORDER BY g.SortOrder ASC, ProdGroupShortName ASC, g.ProdGroup_Id ASC";

            /**
             * Category 7 with withConcurrent false gives "WHERE g.ProdCategory_Id=7
             * AND(g.IsConcurrent=0) GROUP BY..."; the id is the decimal text of a long, so it
             * needs no quoting.
             */
            static String getSqlCmdGroups(long category, boolean withConcurrent)
            {
                String cat = Long.toString(category);
                String max = sString_MAX_VALUE;
                String concurrentClause = withConcurrent ? "" : "AND(g.IsConcurrent=0)";
                return sSqlCmdGroups.replace("[typeId]", max).replace("[categoryId]", cat).replace("[concurrentClause]", concurrentClause);
            }

            /**
             * Uses an inner join, so only types with status 2 whose group has the same status
             * appear; MembersCount is fixed at 0, which makes types the leaf level.
             */
            private static final String sSqlCmdTypes =
                    "SELECT(g.ProdCategory_Id) ProdCategory_Id,(t.ProdGroup_Id) ProdGroup_Id,(t.ProductType_Id) ProductType_Id," +
                            "(0)MembersCount," +
                            "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN t.ProdTypeName ELSE t.ProductTypeShortName END) ProductTypeShortName " +
                            "FROM tblProductTypes t,tblProductGroups g WHERE g.ProdGroup_Id=[groupId] AND g.ProdGroup_Id=t.ProdGroup_Id AND t.Status=2 AND t.Status=g.Status [concurrentClause] " +
                            "ORDER BY t.SortOrder ASC, ProductTypeShortName ASC, t.ProductType_Id ASC";

            /**
             * Group 12 with withConcurrent false gives "g.ProdGroup_Id=12 ...
             * AND(g.IsConcurrent=0)"; the filter checks the group's flag, not the type's.
             */
            static String getSqlCmdTypes(long group, boolean withConcurrent)
            {
                String gr = Long.toString(group);
                String concurrentClause = withConcurrent ? "" : "AND(g.IsConcurrent=0)";
                return sSqlCmdTypes.replace("[groupId]", gr).replace("[concurrentClause]", concurrentClause);
            }

        }
    }

    public ProductsMultiLevelAdapter(Context context,
                                     boolean withConcurrent)
    {
        super(context);
        mWithConcurrent = withConcurrent;
        // mList comes from the base class; its provider gets the same concurrent flag, so every
        // level uses one filtering rule.
        mList = new MLList(new ProdFilterEntry.ProdFilterEntryReaderProvider(withConcurrent));
        // Without this listener, later loads into the list would not reach the spinner through
        // onChanged.
        mList.setDataChangeListener(this::onChanged);
    }

    @Override
    public String getItemLabel(int position)
    {
        // Returns null for every position; only getItemValue supplies text.
        return null;
    }

    @Override
    public String getItemValue(int position)
    {
        // The cast holds because the provider only ever builds MLItems around ProdFilterEntry
        // objects.
        return ((ProdFilterEntry) mList.get(position).getContent()).getName();
    }
}
