/*
 * Drives a two-level picker inside a dialog: level 0 lists proximity types from
 * tblProximityFactorTypes, and level 1 lists the factors of one chosen type. The click listener
 * swaps the adapter's current list between these levels, tracks the chosen factor in
 * mSelectedSubtypeId, and keeps the dialog's OK button enabled only while a factor is selected.
 * TypeNode and ItemNode map cursor rows of the two queries into the Node shape the base adapter
 * displays.
 */
package com.solroren.sw.SWE.outlet_editor.characteristics;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.AdapterView;
import android.widget.Button;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.BaseMultilevelAdapter;
import com.solroren.sw.corelib.compat.dialog.Node;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * Multilevel adapter for Proximity types and items
 */

@SuppressWarnings("SpellCheckingInspection")
public class MultilevelProximityAdapter extends BaseMultilevelAdapter {
    private static final String sSqlCmdTypes = " SELECT " +
            " 	ProximityType_Id, ProximityTypeName " +
            " FROM " +
            " 	tblProximityFactorTypes;";

    /**
     * The [ID] token is replaced with the parent type id in getItems before the query runs.
     */
    private static final String sSqlCmdItems = " SELECT" +
            "	 Proximity_Id, ProximityName, ProximityType_Id " +
            " FROM " +
            " 	 tblProximityFactors " +
            " WHERE " +
            " 	ProximityType_Id =[ID];";

    /**
     * OK button of the host dialog; it is disabled here whenever no factor is selected.
     */
    private Button dialogButton;

    public MultilevelProximityAdapter(Context context, Dialog dialog) {
        super(context);
        // The dialog must already contain btn_ok; it starts disabled because nothing is selected
        // yet.
        dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
        dialogButton.setEnabled(false);
    }

    @Override
    protected List<? extends Node> getInitialItems() {
        return MainDbProvider.queryForList(TypeNode::new, sSqlCmdTypes);
    }

    @Override
    protected List<? extends Node> getItems(int level, long parentId) {
        // The id is inserted as decimal text, so parentId 7 gives "ProximityType_Id =7".
        String sql = sSqlCmdItems.replace("[ID]", String.valueOf(parentId));

        List<ItemNode> lst = MainDbProvider.queryForList(ItemNode::new, sql);
        // if there is only one item, select it
        if (lst.size() == 1) {
            // A type with exactly one factor selects that factor at once and enables OK.
            mSelectedSubtypeId = lst.get(0).getId();
            dialogButton.setEnabled(true);
        }
        return lst;
    }

    @Override
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        // Positions index mCurrentItems; at level 1 that list is the clicked type at position 0
        // followed by its factors.
        return (parent, view, position, id) -> {
            dialogButton.setEnabled(false);
            Node item = mCurrentItems.get(position);
            int level = item.getLevel();

            // The selection is cleared first, so OK stays disabled unless a branch below picks a
            // factor.
            mSelectedSubtypeId = 0;

            // Clicking the type header while its factors are shown returns to the full type list.
            if (level < mCurrentLevel && level == 0) {

                mCurrentItems = getInitialItems();
                mCurrentLevel = 0;

            } else if (level == 0 && mCurrentLevel == 0) {

                // The clicked type is kept as the first row, so clicking it again takes the first
                // branch back up.
                List<Node> tmp = new ArrayList<>();
                tmp.add(item);
                tmp.addAll(getItems(1, item.getId()));
                mCurrentItems = tmp;
                mCurrentLevel = 1;

                // preselect the first child item, if any
                if (mCurrentItems.size() >= 2) {
                    // Position 1 is the first factor; a type with no factors leaves only the
                    // header and OK disabled.
                    mSelectedSubtypeId = mCurrentItems.get(1).getId();
                    dialogButton.setEnabled(true);
                }

            } else if (level == mCurrentLevel && level == 1) {
                // Clicking a factor selects it.
                mSelectedSubtypeId = item.getId();
                mOldSelectedSubtypeId = Integer.MIN_VALUE;
                dialogButton.setEnabled(true);
            }

            notifyDataSetChanged();
        };
    }

    @Override
    protected int getMaxLevel() {
        // Two levels in all: 0 for types, 1 for factors.
        return 1;
    }

    /**
     * A factor row; getId returns its Proximity_Id, held in typeId, and getParentId returns its
     * type id.
     */
    public static class ItemNode implements Node {

        @Column(name = "Proximity_Id")
        public int typeId;

        @Column(name = "ProximityType_Id")
        public long parentID;

        @Column(name = "ProximityName")
        public String value;

        public ItemNode(){
            // for deserialization
        }

        /**
         * Columns are looked up by name, so the query must select all three.
         */
        public ItemNode(Cursor c){
            typeId = c.getInt(c.getColumnIndex("Proximity_Id"));
            parentID = c.getLong(c.getColumnIndex("ProximityType_Id"));
            value =  c.getString(c.getColumnIndex("ProximityName"));
        }

        @Override
        public String getTitle() {
            return value;
        }

        @Override
        public int getId() {
            return typeId;
        }

        @Override
        public long getParentId() {
            return parentID;
        }

        @Override
        public int getLevel() {
            return 1;
        }

    }

    /**
     * A type row; as a top-level node it reports level 0 and parent -1.
     */
    public static class TypeNode implements Node {

        @Column(name = "ProximityType_Id")
        public int groupId;

        @Column(name = "ProximityTypeName")
        public String value;

        public TypeNode(){
            // for deserialization
        }

        public TypeNode(Cursor c){
            groupId =  c.getInt(c.getColumnIndex("ProximityType_Id"));
            value =  c.getString(c.getColumnIndex("ProximityTypeName"));
        }

        @Override
        public String getTitle() {
            return value;
        }

        @Override
        public int getId() {
            return groupId;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        @Override
        public long getParentId() {
            return -1;
        }
    }
}
