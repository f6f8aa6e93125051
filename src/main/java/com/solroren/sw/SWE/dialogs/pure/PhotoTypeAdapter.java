/*
 * Drives a two-level picker that shows photo groups first and then the types inside a chosen
 * group, so the user can select one type. The fields it updates, mCurrentItems, mCurrentLevel and
 * the selected ids, come from BaseMultilevelAdapter. The dialog's OK button is enabled only while
 * a type counts as selected. Rows are read through DBVisitPhotosClassification cursors into
 * GroupNode and TypeNode objects.
 */
package com.solroren.sw.SWE.dialogs.pure;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DBVisitPhotosClassification;
import com.solroren.sw.SWE.outlet_editor.BaseMultilevelAdapter;
import com.solroren.sw.SWE.outlet_editor.general.Node;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;
import java.util.List;

public class PhotoTypeAdapter extends BaseMultilevelAdapter {

    private Button dialogButton;

    public PhotoTypeAdapter(Context context, Dialog dialog) {
        super(context);
        dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
        // OK stays disabled until a type is picked or a previously selected type appears among the
        // listed types.
        dialogButton.setEnabled(false);
        mCurrentItems = getInitialItems();
    }

    @Override
    protected int getMaxLevel() {
        return 1;
    }

    @Override
    protected List<? extends Node> getInitialItems() {
        Cursor cursor = DBVisitPhotosClassification.getGroupsCursor();
        DbCollection<GroupNode> groupsCollection
                = new DbCollection<>(GroupNode.class, cursor, true);
        return groupsCollection.asList();
    }

    @Override
    protected List<? extends Node> getItems(int level, long parentId) {
        // The parent id here is a group id, narrowed to int for the cursor query.
        Cursor cursor = DBVisitPhotosClassification.getTypesCursor((int) parentId);
        DbCollection<TypeNode> typesCollection
                = new DbCollection<>(TypeNode.class, cursor, true);
        return typesCollection.asList();
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every click first clears the selection and disables OK. The branches below
                // enable it again only when a type counts as selected.
                dialogButton.setEnabled(false);
                Node item = (Node) mCurrentItems.get(i);
                int level = item.getLevel();
                mSelectedSubtypeId = 0;
                // At level 1, the first row is the group header, and clicking it returns to the
                // group list.
                if (level < mCurrentLevel && level == 0) {
                    mCurrentItems = getInitialItems();
                    mCurrentLevel = 0;
                } else if (level == 0 && mCurrentLevel == 0) {
                    List<Node> newItems = new ArrayList<Node>();
                    newItems.addAll(getItems(1, item.getId()));
                    for(Node node : newItems){
                        if (node.getId() == mSelectedSubtypeId || node.getId() == mOldSelectedSubtypeId){
                            dialogButton.setEnabled(true);
                            break;
                        }
                    }
                    // A group with exactly one type selects that type automatically.
                    if (newItems.size() == 1) {
                        mSelectedSubtypeId = newItems.get(0).getId();
                        dialogButton.setEnabled(true);
                    }
                    // The clicked group is placed at index 0 as a header, so the item positions
                    // match the list rows.
                    newItems.add(0, item);
                    mCurrentLevel = 1;
                    mCurrentItems = newItems;
                } else if (level == mCurrentLevel && level == 1) {
                    mSelectedSubtypeId = item.getId();
                    // Picking a type explicitly discards the old selection, so it no longer
                    // enables OK when another group is expanded.
                    mOldSelectedSubtypeId = Integer.MIN_VALUE;
                    dialogButton.setEnabled(true);
                }
                notifyDataSetChanged();
            }
        };
    }

    public static class GroupNode implements Node {

        @Column(name = "PhotoGroupId")
        public int groupId;

        @Column(name = "PhotoGroupName")
        public String title;

        @Override
        public int getLevel() {
            return 0;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getId() {
            return groupId;
        }

        @Override
        public long getParentId() {
            // Neither node kind reports a parent: getParentId returns -1 for both groups and
            // types.
            return -1;
        }
    }


    public static class TypeNode implements Node {

        @Column(name = "PhotoTypeId")
        public int typeId;

        @Column(name = "PhotoTypeName")
        public String title;

        @Override
        public int getLevel() {
            return 1;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getId() {
            return typeId;
        }

        @Override
        public long getParentId() {
            return -1;
        }
    }


}
