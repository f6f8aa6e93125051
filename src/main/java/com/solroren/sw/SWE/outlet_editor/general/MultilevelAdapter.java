/*
 * Drives a three-level picker for an outlet's subtype: groups at level 0, a group's types at level
 * 1, and a type's subtypes at level 2, each list read from its own table. The click listener
 * rewrites the base adapter's state in mCurrentItems, mCurrentLevel and mSelectedSubtypeId. It
 * keeps the chosen parent rows at the head of the list as headers that can be clicked to go back.
 * The dialog's OK button stays disabled until a subtype is chosen, either by a click or
 * automatically when a type has exactly one subtype.
 */
package com.solroren.sw.SWE.outlet_editor.general;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.BaseMultilevelAdapter;
import com.solroren.sw.corelib.compat.dialog.Node;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;
import java.util.List;

public class MultilevelAdapter extends BaseMultilevelAdapter{

    /**
     * Rows with id -1 are left out of the group list, and the type query leaves them out in the
     * same way.
     */
    private final static String sSqlCmdGetGroups = "SELECT OLGroup_Id, OLGroup_Name " +
                                                   "FROM tblOutletGroups " +
                                                   "WHERE OLGroup_Id!=-1 " +
                                                   "ORDER BY OLGroup_Name";

    /**
     * getTypes replaces [outletGroupClause] with "AND OLGroup_Id=<group id>", which limits the
     * list to one group.
     */
    private static final String sSqlCmdTypes = "SELECT OLType_Id, OLGroup_Id, OLType_Name " +
                                               "FROM tblOutletTypes " +
                                               "WHERE OLType_Id!=-1 [outletGroupClause] " +
                                               "ORDER BY OLType_Name";
    private static final String sOutletGroupReplaceClause = "AND OLGroup_Id=";

    /**
     * WHERE 1=1 lets [sSubtypeQuery] be either blank or an "AND ..." clause without breaking the
     * SQL syntax.
     */
    private static final String sSqlCmdSubTypes = "SELECT OLType_Id,OLSubtype_Id,OLSubtypeName " +
                                                  "FROM tblOutletSubTypes " +
                                                  "WHERE 1=1 " +
                                                  "[sSubtypeQuery] " +
                                                  "ORDER BY OLSubtypeName COLLATE LOCALIZED ";
    private static final String sSubtypeQuery       = "AND OLType_Id=[OLType_Id] ";

    private Button dialogButton;

    public MultilevelAdapter(Context context, Dialog dialog) {
        super(context);
        // The button is looked up in the dialog passed in, so the dialog's layout must be set
        // before this adapter is built.
        dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
        dialogButton.setEnabled(false);
    }

    @Override
    protected List<? extends Node> getInitialItems() {
        return MainDbProvider.queryForList(GroupNode::new, sSqlCmdGetGroups);
    }

    @Override
    protected int getMaxLevel() {
        return 2;
    }

    @Override
    protected List<? extends Node> getItems(int level, long parentId) {
        // Level 0 returns this empty list because the group list comes from getInitialItems
        // instead. Any level other than 1 or 2 also returns it empty.
        List<? extends Node> nodes = new ArrayList<>(0);
        switch (level) {
            case 0:
                break;
            case 1:
                //выбор типа
                nodes = getTypes(parentId);
                break;
            case 2:
                //выбор под типа
                nodes = getSubTypes(parentId);
                break;
        }
        return nodes;
    }

    private List<? extends Node> getTypes(long parentId) {
        String conCatStr = sSqlCmdTypes.replace("[outletGroupClause]", sOutletGroupReplaceClause + String.valueOf(parentId));
        return MainDbProvider.queryForList(TypeNode::new, conCatStr);
    }

    private List<? extends Node> getSubTypes(long parentId) {
        // A parentId of -1 drops the filter and lists every subtype. Any other id, for example 7,
        // adds "AND OLType_Id=7".
        String conCatStr = sSqlCmdSubTypes.replace("[sSubtypeQuery]",
                                                                parentId == -1L ?
                                                                "" :
                                                                sSubtypeQuery.replace("[OLType_Id]", Long.toString(parentId)));


        List<SubTypeNode> subTypes = MainDbProvider.queryForList(SubTypeNode::new, conCatStr);
        // When the type has exactly one subtype, that subtype is selected at once and OK is
        // enabled, so the user does not have to click it.
        if(subTypes.size() == 1) {
            mSelectedSubtypeId = subTypes.get(0).getId();
            dialogButton.setEnabled(true);
        }
        return subTypes;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        // How the list is laid out at each level: at level 1, index 0 is the chosen group and the
        // rest are its types. At level 2, index 0 is the group, index 1 is the type, and the rest
        // are subtypes. The branches are tested in order and at most one runs.
        return (parent, view, position, id) -> {
            // Every click first clears the selection and disables OK. Only the subtype branch and
            // the single-subtype case in getSubTypes enable OK again, and since this reset runs
            // before them, their choice is kept.
            dialogButton.setEnabled(false);

            final Node selectedNode = mCurrentItems.get(position);
            final int selectedNodeLevel = selectedNode.getLevel();
            mSelectedSubtypeId = 0;

            // Clicking the group header at level 1 or 2 goes back to the full group list.
            if (selectedNodeLevel < mCurrentLevel && selectedNodeLevel == 0) {
                mCurrentItems = getInitialItems();
                mCurrentLevel = 0;
            }
            else if (selectedNodeLevel < mCurrentLevel && selectedNodeLevel == 1) {
                List<Node> newItems = new ArrayList<>();
                newItems.add(mCurrentItems.get(0));
                newItems.addAll(getItems(1 , mCurrentItems.get(0).getId()));
                mCurrentItems = newItems;
                mCurrentLevel = 1;
            }
            else if (selectedNodeLevel == 0 && mCurrentLevel == 0) {
                List<Node> newItems = new ArrayList<>();
                newItems.add(selectedNode);
                newItems.addAll(getItems(1 , selectedNode.getId()));
                mCurrentLevel = 1;
                mCurrentItems = newItems;
            }
            else if (selectedNodeLevel == 1 && mCurrentLevel == 1) {
                List<Node> newItems = new ArrayList<>();
                newItems.add(mCurrentItems.get(0));
                newItems.add(selectedNode);
                newItems.addAll(getItems(2 , selectedNode.getId()));
                mCurrentLevel = 2;
                mCurrentItems = newItems;
            }
            else if (selectedNodeLevel == mCurrentLevel && selectedNodeLevel == 2) {
                mSelectedSubtypeId = selectedNode.getId();
                mOldSelectedSubtypeId = Integer.MIN_VALUE;
                dialogButton.setEnabled(true);
            }

            // Runs after whichever branch handled the click and redraws from the current
            // mCurrentItems.
            notifyDataSetChanged();
        };
    }

    /**
     * Top-level rows. getLevel returns 0, which is how the listener routes clicks on them, and
     * getParentId returns -1 since a group has no parent here.
     */
    public static class GroupNode implements Node{
        @Column(name = "OLGroup_Id")
        public int groupId;
        @Column(name = "OLGroup_Name")
        public String value;

        public GroupNode(){}
        /**
         * queryForList calls this as GroupNode::new for each result row, reading the columns by
         * name.
         */
        public GroupNode(Cursor cursor){
            groupId = cursor.getInt(cursor.getColumnIndex("OLGroup_Id"));
            value = cursor.getString(cursor.getColumnIndex("OLGroup_Name"));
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
        public long getParentId() {
            return -1;
        }

        @Override
        public int getLevel() {
            return 0;
        }
    }
    /**
     * Level-1 rows, whose parent id is the OLGroup_Id of the group they belong to.
     */
    public static class TypeNode implements Node{
        @Column(name = "OLType_Id")
        public int typeId;
        @Column(name = "OLGroup_Id")
        public long parentID;
        @Column(name = "OLType_Name")
        public String value;

        public TypeNode(){}

        public TypeNode(Cursor cursor){
            typeId      = cursor.getInt(cursor.getColumnIndex("OLType_Id"));
            parentID    = cursor.getLong(cursor.getColumnIndex("OLGroup_Id"));
            value       = cursor.getString(cursor.getColumnIndex("OLType_Name"));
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
     * Level-2 rows. getId supplies the value the listener stores in mSelectedSubtypeId.
     */
    public static class SubTypeNode implements Node{
        @Column(name = "OLSubType_Id")
        public int subTypeID;
        @Column(name = "OLType_Id")
        public long parentID;
        @Column(name = "OLSubTypeName")
        public String value;

        public SubTypeNode(){}

        public SubTypeNode(Cursor cursor){
            subTypeID 	= cursor.getInt(cursor.getColumnIndex("OLSubType_Id"));
            parentID  	= cursor.getLong(cursor.getColumnIndex("OLType_Id"));
            value 		= cursor.getString(cursor.getColumnIndex("OLSubTypeName"));
        }

        @Override
        public String getTitle() {
            return value;
        }

        @Override
        public int getId() {
            return subTypeID;
        }

        @Override
        public long getParentId() {
            return parentID;
        }

        @Override
        public int getLevel() {
            return 2;
        }
    }
}
