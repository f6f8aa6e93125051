/*
 * Feeds a three-level spinner of POS equipment filters: categories, then the groups of a chosen
 * category, then the types of a chosen group. MLList asks the reader provider for each parent
 * item's children. The provider picks the query from the parent's level plus one, runs it through
 * the main db provider and wraps each row as a PosFilterEntry inside an MLItem. All three queries
 * return the same five columns, category, group, type, member count and name, with -1 in the id
 * columns a level does not know.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.pos.controller;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.general.adapters.MultiLevelSpinnerAdapterAbs;
import com.solroren.sw.corelib.ui.widgets.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.corelib.utils.mlcollection.IMLDataReader;
import com.solroren.sw.corelib.utils.mlcollection.IMLReaderProvider;
import com.solroren.sw.corelib.utils.mlcollection.MLCursorDataReader;
import com.solroren.sw.corelib.utils.mlcollection.MLItem;
import com.solroren.sw.corelib.utils.mlcollection.MLList;

import ra.dbengine.utils.NullCursor;

public class PosMultiLevelAdapter extends MultiLevelSpinnerAdapterAbs implements ISpinnerWidgetAdapter {

    private final static int LEVEL_CATEGORIES = 0;
    private final static int LEVEL_GROUPS = 1;
    private final static int LEVEL_TYPES = 2;

    public PosMultiLevelAdapter(Context context) {
        super(context);
        // The list builds its levels through this provider and reports data changes to this
        // adapter's onChanged.
        mList = new MLList(new PosFilterEntry.PosFilterEntryReaderProvider());
        mList.setDataChangeListener(this::onChanged);
    }

    /**
     * The spinner value is the entry name; getItemLabel supplies no label.
     */
    @Override
    public String getItemValue(int position) {
        return ((PosFilterEntry) mList.get(position).getContent()).getName();
    }

    @Override
    public String getItemLabel(int position) {
        return null;
    }

    /**
     * One node of the filter tree, carrying the ids of its category, group and type plus the child
     * count the query computed for it.
     */
    public static class PosFilterEntry {

        private long mCategory;
        private long mGroup;
        private long mType;
        private int mMembersCount;
        private String mName;

        public PosFilterEntry(long categoryId, long groupId, long typeId, int membersCount, String name) {
            mCategory = categoryId;
            mGroup = groupId;
            mType = typeId;
            mMembersCount = membersCount;
            mName = name;
        }

        public final long getCategory() {
            return mCategory;
        }

        public final long getGroup() {
            return mGroup;
        }

        public final long getType() {
            return mType;
        }

        public final String getName() {
            return mName;
        }

        public final int getMembersCount() {
            return mMembersCount;
        }

        /**
         * Compares only the three ids, so entries with different names or counts still match; a
         * null argument throws NullPointerException.
         */
        public boolean isEqual(PosFilterEntry pfe) {
            return pfe.mType == mType && pfe.mGroup == mGroup && pfe.mCategory == mCategory;
        }

        static class PosFilterEntryFromCursorFactory implements IEntityFromCursorFactory {

            /**
             * Column indexes follow the fixed select order that all three queries share.
             */
            private static final int F_CATEGORY = 0;
            private static final int F_GROUP = 1;
            private static final int F_TYPE = 2;
            private static final int F_MEM_CNT = 3;
            private static final int F_NAME = 4;

            @Override
            public Object create(Cursor cursor) {
                PosFilterEntry value = new PosFilterEntry(
                        cursor.getLong(F_CATEGORY),
                        cursor.getLong(F_GROUP),
                        cursor.getLong(F_TYPE),
                        cursor.getInt(F_MEM_CNT),
                        cursor.getString(F_NAME));
                // The member count goes into the MLItem alongside the entry.
                return new MLItem(value, value.getMembersCount());
            }
        }

        public static class PosFilterEntryReaderProvider implements IMLReaderProvider {

            /**
             * The first branch selects the row whose category id is -1 with count 0, then each
             * category with equipment together with its count of distinct groups; categories
             * without any group drop out of the join.
             */
            private final static String sSqlCmdCategories = "SELECT POSCategory_ID,[groupId],[typeId],0,POSCategory_name FROM tblPOSCategories " +
                    "WHERE POSCategory_ID=-1 UNION ALL " +
                    "SELECT c.POSCategory_ID,[groupId],[typeId],COUNT(DISTINCT g.POSGroup_ID),c.POSCategory_name FROM tblPOSCategories c, tblPOSGroups g WHERE c.HasEquipment " +
                    "AND c.POSCategory_ID=g.POSCategory_ID GROUP BY c.POSCategory_ID ORDER BY c.POSCategory_ID";

            /**
             * Lists the groups with equipment in one category, each with its count of distinct
             * types; groups without types drop out of the join.
             */
            private final static String sSqlCmdGroups = "SELECT g.POSCategory_ID,g.POSGroup_ID,[typeId],COUNT(DISTINCT t.POSType_ID),g.POSGroup_Name " +
                    "FROM tblPOSGroups g, tblPOSTypes t " +
                    "WHERE g.POSCategory_ID=[categoryId] AND g.POSGroup_ID=t.POSGroup_ID " +
                    "AND g.HasEquipment " +
                    "GROUP BY g.POSCategory_ID," +
                    " g.POSGroup_ID " +
                    "ORDER BY g.POSGroup_ID";

            /**
             * Types carry count 0 and join tblPOSGroups to fill in the category column.
             */
            private final static String sSqlCmdTypes = "SELECT g.POSCategory_ID,t.POSGroup_ID,t.POSType_ID,0,t.POSType_Name FROM tblPOSGroups g, tblPOSTypes t " +
                    "WHERE g.POSGroup_ID=[groupId] AND g.POSGroup_ID=t.POSGroup_ID " +
                    "AND t.HasEquipment " +
                    "ORDER BY t.POSType_ID";

            private final static String sALL_ITEMS = "-1";

            /**
             * The factory holds no state, so one static instance serves every reader.
             */
            private static PosFilterEntryFromCursorFactory sProdFilterEntryFromCursorFactory = new PosFilterEntryFromCursorFactory();

            @Override
            public IMLDataReader get(MLItem parent) {
                Cursor cursor;

                // A null parent yields an empty NullCursor, so categories load only for a parent
                // at level -1; levels past types also get an empty cursor.
                if (parent == null) {
                    cursor = new NullCursor();
                } else {
                    int level = parent.getLevel() + 1;

                    switch (level) {
                        case LEVEL_CATEGORIES:
                            cursor = MainDbProvider.query(getSqlCmdCategories());
                            break;
                        case LEVEL_GROUPS:
                            // Groups are selected by the parent's category id and types by the
                            // parent's group id.
                            cursor = MainDbProvider.query(getSqlCmdGroups(((PosFilterEntry) parent.getContent()).getCategory()));
                            break;
                        case LEVEL_TYPES:
                            cursor = MainDbProvider.query(getSqlCmdTypes(((PosFilterEntry) parent.getContent()).getGroup()));
                            break;
                        default:
                            cursor = new NullCursor();
                    }
                }
                return new MLCursorDataReader(new CursorReader<>(sProdFilterEntryFromCursorFactory, cursor), parent);
            }

            /**
             * Fills the unknown group and type columns with -1.
             */
            static String getSqlCmdCategories() {
                String groupId = "-1";
                String typeId = "-1";
                return sSqlCmdCategories.replace("[groupId]", groupId).replace("[typeId]", typeId);
            }

            /**
             * For example, categoryId 7 gives WHERE g.POSCategory_ID=7 with -1 in the type column.
             */
            static String getSqlCmdGroups(long categoryId) {
                String strCategory = Long.toString(categoryId);
                String typeId = "-1";
                return sSqlCmdGroups.replace("[typeId]", typeId).replace("[categoryId]", strCategory);
            }

            static String getSqlCmdTypes(long groupId) {
                String strGroup = Long.toString(groupId);
                return sSqlCmdTypes.replace("[groupId]", strGroup);
            }
        }
    }
}
