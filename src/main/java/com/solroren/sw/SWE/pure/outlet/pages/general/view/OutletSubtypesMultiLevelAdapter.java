/*
 * Shows outlet groups, their types and the types' subtypes as a three-level checkable tree, where
 * only a subtype can be picked. The nested reader provider chooses a SQL query from the parent
 * item's level and turns each cursor row into an entry wrapped in an MLItem. The group, type and
 * subtype filter ids sit in static fields of that provider, so every adapter instance shares them.
 * refreshList sets those ids and rebuilds the list; getView and selectSubType compare rows against
 * the stored subtype id, and getSelectedSubType writes the checked row's id back into it.
 */
package com.solroren.sw.SWE.pure.outlet.pages.general.view;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.corelib.utils.cursorhelper.ObjFactory;
import com.solroren.sw.SWE.utils.mlcollection.IMLDataReader;
import com.solroren.sw.SWE.utils.mlcollection.IMLReaderProvider;
import com.solroren.sw.SWE.utils.mlcollection.MLCursorDataReader;
import com.solroren.sw.SWE.utils.mlcollection.MLItem;
import com.solroren.sw.SWE.utils.mlcollection.MLList;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.adapters.MultiLevelSpinnerAdapterAbs;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.utils.NullCursor;

public class OutletSubtypesMultiLevelAdapter extends MultiLevelSpinnerAdapterAbs
{
    /**
     * These values must match MLItem levels: get() maps a null parent to 0 and any other parent to
     * its level plus one.
     */
    private static final int LEVEL_GROUPS = 0;
    private static final int LEVEL_TYPES = 1;
    private static final int LEVEL_SUBTYPES = 2;
    /**
     * When set, refreshList opens every node and pre-checks the stored subtype.
     */
    private boolean mAutoExpandTree;

    public OutletSubtypesMultiLevelAdapter(Context context, ListView listView, boolean autoExpandTree)
    {
        super(context);
        // The list loads through the custom provider, so rows below the subtype level get an empty
        // cursor.
        mList = new MLList(new OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider());
        mList.setDataChangeListener(this);
        mListView = listView;
        mAutoExpandTree = autoExpandTree;
        // The filter ids are static, so a new adapter clears them to -1 (no filter) rather than
        // inheriting another instance's filters.
        OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mGroupId = -1;
        OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mTypeId = -1;
        OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mSubtypeId = -1;
    }

    /**
     * Expanding an item inserts its children right after it, so the call on position + 1 visits
     * the first child next. One call from 0 therefore opens the whole tree, one recursive call per
     * row, and stops at the first position where get returns null.
     */
    private void expandItem(int position)
    {
        MLItem item = mList.get(position);
        if (item != null) {
            if (item.getChildCount() > 0)
                mList.expand(position);
            expandItem(position + 1);
        }
    }

    private void expandAll()
    {
        expandItem(0);
    }

    /**
     * Refresh the list
     */
    public void refreshList(int groupId, int typeId, int subTypeId)
    {
        // The statics must be set before the new MLList is built, because building it runs the
        // provider queries that read them.
        OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mGroupId = groupId;
        OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mTypeId = typeId;
        OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mSubtypeId = subTypeId;
        mList = new MLList(new OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider());
        mList.setDataChangeListener(this);

        // The tree is expanded before selection so that the wanted subtype row has a position to
        // check.
        if (mAutoExpandTree)
        {
            expandAll();
            selectSubType();
        }
        notifyDataSetChanged();
    }

    /**
     * Checks only the first row whose subtype id equals the stored one. Any earlier checked
     * positions are cleared first, so at most one row ends up checked.
     */
    private void selectSubType()
    {
        SparseBooleanArray checkedItems = mListView.getCheckedItemPositions();
        checkedItems.clear();

        int itemsCount = mList.size();
        for (int i = 0; i < itemsCount; i++)
        {
            if (((OutletSubtypeFilterEntry)mList.get(i).getContent()).mSubType ==
                    OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mSubtypeId)
            {
                checkedItems.put(i, true);
                break;
            }
        }
    }

    @Override
    public String getItemValue(int position)
    {
        return ((OutletSubtypeFilterEntry)mList.get(position).getContent()).mName;
    }

    @Override
    public String getItemLabel(int position)
    {
        return null;
    }

    /**
     * A checked position of -1 means nothing is checked, and the stored id becomes -1. The result
     * also replaces the shared filter id, which later getView and selectSubType calls compare
     * against.
     */
    public int getSelectedSubType()
    {
        int checkedItemPosition = mListView.getCheckedItemPosition();
        OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mSubtypeId =
                (checkedItemPosition != -1) ?
                        ((OutletSubtypeFilterEntry)mList.get(checkedItemPosition).getContent()).mSubType :
                        -1;

        return OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mSubtypeId;
    }

    /**
     * Uses the members count read from SQL (types for a group, subtypes for a type, 0 for a
     * subtype), not the loaded child count.
     */
    public boolean hasChild(int position)
    {
        return (((OutletSubtypeFilterEntry)mList.get(position).getContent()).mMembersCount > 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        CheckBox chk = (CheckBox)view.findViewById(R.id.checkmark);
        // Only rows without children get a visible checkbox, which keeps groups and types from
        // being picked. INVISIBLE keeps the row layout the same.
        chk.setVisibility(mList.get(position).getChildCount() == 0 ? CheckBox.VISIBLE : CheckBox.INVISIBLE);
        chk.setChecked(((OutletSubtypeFilterEntry)mList.get(position).getContent()).mSubType ==
                OutletSubtypeFilterEntry.OutletSubtypeFilterEntryReaderProvider.mSubtypeId);
        return view;
    }

    /**
     * Entry of the outlet group/type/subtype list
     */
    public static class OutletSubtypeFilterEntry
    {
        private int mGroup;
        private int mType;
        private int mSubType;
        private int mMembersCount;
        private String mName;

        public final void init(int group, int type, int subType, int membersCount, String name)
        {
            mGroup = group;
            mType = type;
            mSubType = subType;
            mMembersCount = membersCount;
            mName = name;
        }

        /**
         * Compares only the three ids and ignores the members count and the name.
         */
        public boolean isEqual(OutletSubtypeFilterEntry entry)
        {
            return entry.mGroup == mGroup && entry.mType == mType && entry.mSubType == mSubType;
        }

        /**
         * Custom reader provider is required to make it possible to limit levels amount
         * of multi-level collection.
         */
        public static class OutletSubtypeFilterEntryReaderProvider implements IMLReaderProvider
        {

            /**
             * Shared by every adapter instance; -1 means the level is not filtered.
             */
            private static int mGroupId = -1;
            private static int mTypeId = -1;
            private static int mSubtypeId = -1;

            /**
             * The placeholders are filled by getSqlCmdGroups. The EXISTS clause keeps only groups
             * that have at least one type with a subtype, and group -1 is always excluded.
             */
            private static final String sSqlCmdGroups =
                "SELECT og.OLGroup_Id,(-1)OLType_Id,(-1)OLSubtype_Id,([MEMBERS_COUNT])MembersCount,og.OLGroup_Name" +
                " FROM tblOutletGroups og" +
                " WHERE EXISTS(SELECT 1 FROM tblOutletTypes ot, tblOutletSubTypes ost ON og.OLGroup_Id=ot.OLGroup_Id AND ot.OLType_Id=ost.OLType_Id)" +
                " AND og.OLGroup_Id!=-1 [OLGroup_Id] [OLType_Id]" +
                " ORDER BY OLGroup_Name COLLATE LOCALIZED";
            /**
             * The inner join drops types that have no subtypes, and the count gives each type's
             * subtype total. The group id is written into the select list as a literal so the row
             * keeps its parent's group.
             */
            private static final String sSqlCmdTypes =
                "SELECT [OLGroup_Id] OLGroup_Id,ot.OLType_Id,(-1)OLSubtype_Id,count(ost.OLType_Id) MembersCount,ot.OLType_Name" +
                " FROM tblOutletTypes ot" +
                " INNER JOIN tblOutletSubTypes ost ON ost.OLType_Id = ot.OLType_Id" +
                " WHERE ot.OLGroup_Id=[OLGroup_Id] [OLType_Id]" +
                " GROUP BY  ost.OLType_Id" +
                " ORDER BY OLType_Name COLLATE LOCALIZED";
            /**
             * Subtype rows carry their parent ids as literals and a members count of 0, which
             * makes them leaves.
             */
            private static final String sSqlCmdSubTypes =
                "SELECT [OLGroup_Id] OLGroup_Id,[OLType_Id] OLType_Id,ost.OLSubtype_Id,0 MembersCount,ost.OLSubtypeName" +
                " FROM tblOutletSubTypes ost" +
                " WHERE ost.OLType_Id=[OLType_Id]" +
                " ORDER BY ost.OLSubtypeName COLLATE LOCALIZED ";

            private static OutletSubtypeEntryFromCursorFactory sProdFilterEntryFromCursorFactory =
                    new OutletSubtypeEntryFromCursorFactory();

            @Override
            public IMLDataReader get(MLItem parent)
            {
                int level;
                if (parent == null)
                    level = 0;
                else
                    level = parent.getLevel() + 1;

                // Any level other than the three known ones leaves sql null and gets an empty
                // NullCursor, so subtype items load no children.
                String sql = null;
                switch (level)
                {
                case LEVEL_GROUPS:
                    sql = getSqlCmdGroups();
                    break;
                case LEVEL_TYPES:
                    sql = getSqlCmdTypes(((OutletSubtypeFilterEntry)parent.getContent()).mGroup);
                    break;
                case LEVEL_SUBTYPES:
                    OutletSubtypeFilterEntry entry = (OutletSubtypeFilterEntry)parent.getContent();
                    sql = getSqlCmdSubTypes(entry.mGroup, entry.mType);
                    break;
                }

                // returning empty cursor if sql is null
                Cursor c;

                if (sql == null)
                {
                    c = new NullCursor();
                }
                else
                {
                    CursorOrder cursorOrder = new CursorOrder(new SqlCommand(sql));
                    c = DbEngineProvider.getDbEngine().openCursor(cursorOrder);
                }

                return new MLCursorDataReader(new CursorReader(sProdFilterEntryFromCursorFactory, c), parent);
            }

            static String getSqlCmdGroups()
            {
                // Example: with mGroupId = 5 and mTypeId = -1, the group filter becomes "AND
                // og.OLGroup_Id=5" and the type filter is removed. The members count subquery
                // counts the join rows grouped by type, which gives the number of types in the
                // group that have subtypes. A type filter limits both the group, to the one owning
                // that type, and the count, to that type.
                return sSqlCmdGroups
                        .replace("[OLGroup_Id]", mGroupId == -1 ? "" : "AND og.OLGroup_Id="+Long.toString(mGroupId))
                        .replace("[OLType_Id]", mTypeId == -1 ? "" : "AND og.OLGroup_id = (SELECT OLGroup_Id FROM tblOutletTypes WHERE OLType_id="+Long.toString(mTypeId)+")")
                        .replace("[MEMBERS_COUNT]", "SELECT count(1) FROM (" +
                                                        "SELECT COUNT(ot.OLGroup_Id) " +
                                                        "FROM tblOutletTypes ot " +
                                                            "INNER JOIN tblOutletSubTypes ost " +
                                                        "ON ost.OLType_Id = ot.OLType_Id " +
                                                        "WHERE ot.OLGroup_Id= og.OLGroup_Id " + (mTypeId == -1 ? "" : "AND ot.OLType_Id=" + Long.toString(mTypeId)) +
                                                        " GROUP BY ost.OLType_Id)");
            }

            /**
             * The group id is used twice, as the selected group column and in the WHERE clause.
             * With a type filter, only that type is listed.
             */
            static String getSqlCmdTypes(long group)
            {
                return sSqlCmdTypes
                        .replace("[OLGroup_Id]", Long.toString(group))
                        .replace("[OLType_Id]", mTypeId == -1 ? "" : "AND ot.OLType_Id="+Long.toString(mTypeId));
            }

            /**
             * Ids are written into the SQL as decimal literals by plain string replacement.
             */
            static String getSqlCmdSubTypes(long group, long type)
            {
                return sSqlCmdSubTypes
                        .replace("[OLGroup_Id]", Long.toString(group))
                        .replace("[OLType_Id]", Long.toString(type));
            }
        }

        /**
         * Every query above must return its columns in this order: group, type, subtype, members
         * count, name. Rows are read by index, not by column name.
         */
        static class OutletSubtypeEntryFromCursorFactory implements IEntityFromCursorFactory
        {
            // All queries have common ancestor contract, here are fields from that contract.
            private static final int F_GROUP = 0;
            private static final int F_TYPE = 1;
            private static final int F_SUPTYPE = 2;
            private static final int F_MEM_CNT = 3;
            private static final int F_NAME = 4;

            static final ObjFactory sObjFactory = new ObjFactory(OutletSubtypeFilterEntry.class);

            @Override
            public Object create(Cursor cursor)
            {
                OutletSubtypeFilterEntry entry = (OutletSubtypeFilterEntry)sObjFactory.createInstance();
                entry.init(cursor.getInt(F_GROUP), cursor.getInt(F_TYPE), cursor.getInt(F_SUPTYPE), cursor.getInt(F_MEM_CNT), cursor.getString(F_NAME));
                // The members count read from SQL is passed to MLItem along with the entry.
                return new MLItem(entry, entry.mMembersCount);
            }
        }
    }
}
