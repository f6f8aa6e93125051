/*
 * Builds a three-level product picker for a spinner: categories, then the groups of one category,
 * then the types of one group. The adapter gives an MLList a reader provider, and the list asks
 * the provider for a reader whenever it needs the children of an item, passing the parent item or
 * null for the top. The provider maps the parent's level to one of three SQL queries and opens a
 * cursor through the shared database engine. A cursor factory then turns each row into a
 * ProdFilterEntry wrapped in an MLItem. The withConcurrent flag, fixed at construction, decides
 * for every level whether rows marked IsConcurrent are filtered out.
 */
package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.corelib.utils.cursorhelper.ObjFactory;
import com.solroren.sw.SWE.utils.mlcollection.IMLDataReader;
import com.solroren.sw.SWE.utils.mlcollection.IMLReaderProvider;
import com.solroren.sw.SWE.utils.mlcollection.MLCursorDataReader;
import com.solroren.sw.SWE.utils.mlcollection.MLItem;
import com.solroren.sw.SWE.utils.mlcollection.MLList;
import com.solroren.sw.SWE.widget.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.utils.NullCursor;

public class ProductsMultiLevelAdapter extends MultiLevelSpinnerAdapterAbs implements ChangeListener, ISpinnerWidgetAdapter {
    private static final int LEVEL_CATEGORIES = 0;
    private static final int LEVEL_GROUPS = 1;
    private static final int LEVEL_TYPES = 2;
    /**
     * When false, every query the provider builds adds an IsConcurrent=0 filter; it is final, so
     * the filter cannot change after construction.
     */
    protected final boolean mWithConcurrent;

    public ProductsMultiLevelAdapter(Context context, boolean withConcurrent) {
        super(context);
        mWithConcurrent = withConcurrent;
        // The list is built with the provider that supplies all its rows; the adapter then
        // registers itself as the list's change listener, which is why it implements
        // ChangeListener.
        mList = new MLList(new ProdFilterEntry.ProdFilterEntryReaderProvider(mWithConcurrent));
        mList.setDataChangeListener(this);
    }

    @Override
    public String getItemValue(int position) {
        // The cast holds because the provider's factory puts a ProdFilterEntry into every MLItem
        // it creates; the name is whichever column the query's CASE picked.
        ProdFilterEntry entry = (ProdFilterEntry) mList.get(position).getContent();
        return entry.getName();
    }

    @Override
    public String getItemLabel(int position) {
        // Entries have no separate label, so every position gives null.
        return null;
    }

    /**
     * One row of any level. Rows above the types level carry Long.MAX_VALUE in the id columns they
     * do not own: a category row has group and type equal to Long.MAX_VALUE, and a group row has
     * type equal to Long.MAX_VALUE.
     */
    public static class ProdFilterEntry {
        private long mCategory;
        private long mGroup;
        private long mType;
        private String mName;
        private int mMembersCount;

        public final void init(long category, long group, long type, int membersCount, String name) {
            mCategory = category;
            mGroup = group;
            mType = type;
            mMembersCount = membersCount;
            mName = name;
        }

        final public long getCategory() {
            return mCategory;
        }

        final public long getGroup() {
            return mGroup;
        }

        final public long getType() {
            return mType;
        }

        final public String getName() {
            return mName;
        }

        final public int getMembersCount() {
            return mMembersCount;
        }

        /**
         * Compares only the three ids, so entries with different names or counts still match; a
         * null argument throws NullPointerException.
         */
        public boolean isEqual(ProdFilterEntry obj) {
            return obj.mCategory == mCategory
                    && obj.mGroup == mGroup
                    && obj.mType == mType;
        }

        static class ProdFilterEntryFromCursorFactory implements IEntityFromCursorFactory {

            /**
             * Column indexes follow the SELECT order shared by all three queries: category, group,
             * type, member count, name. The name column has a different alias in each query, so it
             * is read by position.
             */
            private static final int F_CATEGORY = 0;
            private static final int F_GROUP = 1;
            private static final int F_TYPE = 2;
            private static final int F_MEM_CNT = 3;
            private static final int F_NAME = 4;

            final static ObjFactory sObjFactory = new ObjFactory(ProdFilterEntry.class);

            public Object create(Cursor c) {
                ProdFilterEntry e = (ProdFilterEntry) sObjFactory.createInstance();
                e.init(c.getLong(F_CATEGORY),
                        c.getLong(F_GROUP),
                        c.getLong(F_TYPE),
                        c.getInt(F_MEM_CNT),
                        c.getString(F_NAME));

                // The member count is passed to MLItem along with the entry; on the types level it
                // is always 0 because that query selects a constant.
                return new MLItem(e, e.getMembersCount());
            }
        }

        public static class ProdFilterEntryReaderProvider implements IMLReaderProvider {
            /**
             * Lists every category. The status tests sit in the ON clause of the LEFT JOIN, so a
             * category is listed whatever its status, and only MembersCount, the number of
             * distinct groups matched, depends on them. The name is the full name when the
             * tblPreferences row with Pref_Id 350 holds 1, and the short name otherwise.
             */
            private static final String sSqlCmdCategories =
                        "SELECT" +
                            "(c.ProdCategory_Id)ProdCategory_Id," +
                            "([groupId])ProdGroup_Id," +
                            "([typeId])ProductType_Id," +
                            "COUNT(DISTINCT g.ProdGroup_Id)MembersCount," +
                            "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN c.ProdCategoryName ELSE c.ProdCategoryShortName END) ProdCategoryShortName " +
                        "FROM " +
                            "tblProductCategory c" +
                            " LEFT OUTER JOIN tblProductGroups g" +
                            " ON (c.ProdCategory_Id=g.ProdCategory_Id AND g.Status=c.Status AND c.Status=2)" +
                            "[concurrentClause]" +
                        " GROUP BY c.ProdCategory_Id" +
                        " ORDER BY c.SortOrder ASC, ProdCategoryShortName ASC, c.ProdCategory_Id ASC";

            /**
             * Lists the groups of one category and counts the distinct matching types of each. As
             * with categories, the status tests are in the ON clause, so only the count depends on
             * them; the concurrent filter is appended to the WHERE clause.
             */
            private static final String sSqlCmdGroups =
                    "SELECT" +
                            "(g.ProdCategory_Id)ProdCategory_Id," +
                            "(g.ProdGroup_Id)ProdGroup_Id," +
                            "([typeId])ProductType_Id," +
                            "COUNT(DISTINCT t.ProductType_Id)MembersCount," +
                            "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN g.ProdGroupName ELSE g.ProdGroupShortName END) ProdGroupShortName " +
                    "FROM " +
                            "tblProductGroups g" +
                            " LEFT OUTER JOIN tblProductTypes t" +
                            " ON(" +
                                "g.ProdGroup_Id=t.ProdGroup_Id" +
                                " AND g.Status=t.Status" +
                                " AND g.Status=2" +
                            ")" +
                    "WHERE " +
                            "g.ProdCategory_Id=[categoryId] " +
                            "[concurrentClause]" +
                    " GROUP BY g.ProdCategory_Id,g.ProdGroup_Id" +
                    " ORDER BY g.SortOrder ASC, ProdGroupShortName ASC, g.ProdGroup_Id ASC";

            /**
             * Types of one group, inner-joined to their group and kept only when both have status
             * 2; MembersCount is the constant 0.
             */
            private static final String sSqlCmdTypes =
                    "SELECT" +
                            "(g.ProdCategory_Id) ProdCategory_Id," +
                            "(t.ProdGroup_Id) ProdGroup_Id," +
                            "(t.ProductType_Id) ProductType_Id," +
                            "(0)MembersCount," +
                            "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN t.ProdTypeName ELSE t.ProductTypeShortName END) ProductTypeShortName " +
                    "FROM " +
                            "tblProductTypes t," +
                            "tblProductGroups g " +
                    "WHERE " +
                            "g.ProdGroup_Id=[groupId]" +
                            " AND g.ProdGroup_Id=t.ProdGroup_Id" +
                            " AND t.Status=2" +
                            " AND t.Status=g.Status " +
                            "[concurrentClause]" +
                    " ORDER BY t.SortOrder ASC, ProductTypeShortName ASC, t.ProductType_Id ASC";

            /**
             * Filler for the id columns a level does not own, held as a string because it is
             * substituted into the SQL text.
             */
            private final static String sString_MAX_VALUE = Long.toString(Long.MAX_VALUE);
            private final static IEntityFromCursorFactory sProdFilterEntryFromCursorFactory = new ProdFilterEntryFromCursorFactory();
            private boolean mWithConcurrent = false;

            public ProdFilterEntryReaderProvider(boolean withConcurrent) {
                mWithConcurrent = withConcurrent;
            }

            @Override
            public IMLDataReader get(MLItem parent) {
                IMLDataReader mlDataReader;
                Cursor cursor;

                // A null parent means the top of the tree; otherwise the level is one below the
                // parent, so a parent whose getLevel() is 0 yields level 1, the groups query.
                int level = parent == null ? 0 : parent.getLevel() + 1;
                switch (level) {
                    case LEVEL_CATEGORIES: {
                        // create cursor for main list
                        CursorOrder categoriesCursorOrder = new CursorOrder(new SqlCommand(getSqlCmdCategories(mWithConcurrent)));
                        cursor = DbEngineProvider.getDbEngine().openCursor(categoriesCursorOrder);
                        break;
                    }
                    case LEVEL_GROUPS: {
                        // The parent is a category item here, so its category id selects the
                        // groups.
                        CursorOrder groupsCursorOrder = new CursorOrder(new SqlCommand(getSqlCmdGroups(((ProdFilterEntry) parent.getContent()).getCategory(), mWithConcurrent)));
                        cursor = DbEngineProvider.getDbEngine().openCursor(groupsCursorOrder);
                        break;
                    }
                    case LEVEL_TYPES: {
                        // The parent is a group item here; only its group id is used, and the
                        // query takes the category id from the joined group row.
                        CursorOrder typesCursorOrder = new CursorOrder(new SqlCommand(getSqlCmdTypes(((ProdFilterEntry) parent.getContent()).getGroup(), mWithConcurrent)));
                        cursor = DbEngineProvider.getDbEngine().openCursor(typesCursorOrder);
                        break;
                    }
                    default: {
                        // Any level past types gets a NullCursor instead of a query.
                        cursor = new NullCursor();
                    }
                }
                // Every branch leaves a cursor set, so each call returns a reader bound to this
                // parent. The factory is static and shared because it has no instance state.
                mlDataReader = new MLCursorDataReader(new CursorReader(sProdFilterEntryFromCursorFactory, cursor), parent);
                return mlDataReader;
            }

            static String getSqlCmdCategories(boolean withConcurrent) {
                String groupId = sString_MAX_VALUE;
                String typeId = sString_MAX_VALUE;
                // Without the flag the clause becomes a WHERE between the join and GROUP BY,
                // giving "...c.Status=2)WHERE(c.IsConcurrent=0) GROUP BY". With the flag it is
                // empty and all categories are listed.
                String concurrentClause = withConcurrent ? "" : "WHERE(c.IsConcurrent=0)";
                return sSqlCmdCategories
                        .replace("[groupId]", groupId)
                        .replace("[typeId]", typeId)
                        .replace("[concurrentClause]", concurrentClause);
            }

            /**
             * Example: category 7 without the flag gives "g.ProdCategory_Id=7
             * AND(g.IsConcurrent=0) GROUP BY ...", and with the flag the AND part is empty. No
             * placeholder contains another, so the order of the replace calls does not matter.
             */
            static String getSqlCmdGroups(long category, boolean withConcurrent) {
                String categoryId = Long.toString(category);
                String typeId = sString_MAX_VALUE;
                String concurrentClause = withConcurrent ? "" : "AND(g.IsConcurrent=0)";
                return sSqlCmdGroups
                        .replace("[typeId]", typeId)
                        .replace("[categoryId]", categoryId)
                        .replace("[concurrentClause]", concurrentClause);
            }

            /**
             * For group 12 without the flag, the WHERE ends "...AND t.Status=g.Status
             * AND(g.IsConcurrent=0) ORDER BY ...", so the test uses the group's flag, not the
             * type's.
             */
            static String getSqlCmdTypes(long group, boolean withConcurrent) {
                String groupId = Long.toString(group);
                String concurrentClause = withConcurrent ? "" : "AND(g.IsConcurrent=0)";
                return sSqlCmdTypes
                        .replace("[groupId]", groupId)
                        .replace("[concurrentClause]", concurrentClause);
            }
        }
    }
}
