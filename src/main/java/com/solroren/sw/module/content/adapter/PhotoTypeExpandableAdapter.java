/*
 * Feeds an ExpandableListView with photo-type groups and the types under each, loaded from the
 * database, and tracks which types are checked for one content file. The constructor loads the
 * groups, then each group's types, then the checked types, either from the database or from a
 * saved Bundle. Every view reads the one shared list mCheckedItems. A user preference picks check
 * boxes (free multi-select, with a tri-state group check image) or radio buttons (a click leaves
 * only that type checked). A single onClick routes each click by the view's plain tag, then asks
 * the host activity to hide the soft keyboard.
 */
package com.solroren.sw.module.content.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.PhotoTypeAndCommentActivity;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.dialog.NewPhotoTypeAndCommentDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoTypeExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Groups DataHolder
     */
    private List<PhotoGroupNode> mListDataHeader;

    /**
     * Items DataHolder
     */
    private HashMap<PhotoGroupNode, List<PhotoTypeNode>> mListDataItems;

    /**
     * Read once in the constructor, so a later preference change does not affect this adapter; it
     * picks child layouts, holder casts and whether group check images show.
     */
    private boolean mIsMultipleTyping;

    /**
     * Set only through setGroupClickListener, so it can be null; every use is null-checked.
     */
    private PhotoTypeAndCommentActivity.GroupExpandClickListener mOnGroupExpandClickListener;

    private NewPhotoTypeAndCommentDialogFragment.CheckChangeListener mOnCheckChangeListener;

    /**
     * When true, child check views, child labels and group check images are disabled, so no click
     * can change mCheckedItems.
     */
    private boolean mIsReviewMode;

    /**
     * Storage for checked content file types.
     *
     * Used in method saveState(Bundle)
     */
    private List<PhotoTypeNode> mCheckedItems;

    /**
     *  Saved instance of Activity context
     */
    private Context mContext;

    /**
     *  Layout inflater for this adapter
     */
    private LayoutInflater mLayoutInflater;

    /**
     *  Id of current Content File, for which photo types attributes are shown
     */
    private String mContentFileId;

    /**
     * Key for storing Checked items in a Bundle
     */
    private static final String CHECKED_ITEMS = "CHECKED_ITEMS";

    /**
     * Creates Adapter for Photo types Expandable list view
     */
    public PhotoTypeExpandableAdapter(Context context,
                                      String contentFileId,
                                      boolean isReviewOnlyMode,
                                      Bundle savedInstanceState,
                                      NewPhotoTypeAndCommentDialogFragment.CheckChangeListener onCheckChangeListener) {
        mContext = context;
        // Must come before the next line: getInitialDataItems loops over getGroupCount, which
        // reads mListDataHeader.
        mListDataHeader = getInitialDataGroups();
        mListDataItems = getInitialDataItems();
        mIsMultipleTyping = isMultipleTyping();
        mLayoutInflater = LayoutInflater.from(mContext);
        // Must be set before initCheckedItems runs below, because the database query for checked
        // types needs this id.
        mContentFileId = contentFileId;
        mIsReviewMode = isReviewOnlyMode;
        mOnCheckChangeListener = onCheckChangeListener;
        // A fresh screen loads checked types from the database; a recreated one takes the list
        // that saveState stored, keeping the user's unsaved choices.
        if (savedInstanceState == null) {
            initCheckedItems();
        } else {
            restoreState(savedInstanceState);
        }
    }

    /**
     * @return Current app shared preference Photo Type Multiple Typing mode
     */
    private boolean isMultipleTyping() {
        return UserPrefs.getObj().PHOTO_TYPE_MULTIPLE_TYPING_MODE.get();
    }

    /**
     * @return List of initial PhotoGroupNode
     */
    private List<PhotoGroupNode> getInitialDataGroups() {
        String query = DBVisitPhotosClassification.getGroupsCursorSql();
        return MainDbProvider.queryForList(PhotoGroupNode::new, query);
    }

    /**
     * @return Map, keyed is PhotoGroupNode, Value is list of PhotoTypeNode, which belong to that PhotoGroupNode
     */
    private HashMap<PhotoGroupNode, List<PhotoTypeNode>> getInitialDataItems() {
        // Runs one types query per group and keys each result by its group node, so lookups depend
        // on PhotoGroupNode equality on title and id.
        HashMap<PhotoGroupNode, List<PhotoTypeNode>> retMap = new HashMap<>();
        for (int i = 0; i < getGroupCount(); i++) {
            String query = DBVisitPhotosClassification.getTypesCursorSql(mListDataHeader.get(i).groupId);
            retMap.put(mListDataHeader.get(i), MainDbProvider.queryForList(PhotoTypeNode::new, query));
        }
        return retMap;
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the children up by the group node itself rather than by index, through the map
        // built at construction.
        return mListDataItems.get(getGroup(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mListDataItems.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mListDataHeader.get(groupPosition).groupId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mListDataItems.get(getGroup(groupPosition)).get(childPosition).typeId;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View view, ViewGroup parent) {

        final GroupViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_photos_types_expandable_list_group, null);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        bindGroupView(groupPosition, isExpanded, holder, parent);

        return view;
    }

    /**
     * Provide group(expand) view data binding
     *
     * @param groupPosition int
     * @param isExpanded boolean
     * @param holder - ViewHolder
     * @param parent - ExpandableListView
     */
    private void bindGroupView(final int groupPosition,
                               final boolean isExpanded,
                               GroupViewHolder holder,
                               ViewGroup parent) {
        // Set group title
        String headerTitle = ((PhotoGroupNode) getGroup(groupPosition)).title;
        holder.mLblListHeader.setText(headerTitle);
        holder.mLblListHeader.setOnClickListener(this);
        // The plain tag is the ExpandableListView, so onClick treats a click on the title the same
        // as a click on the chevron: it toggles expansion.
        holder.mLblListHeader.setTag(parent);
        holder.mLblListHeader.setTag(com.solroren.sw.module.content.R.id.attribute_settings_group_position, groupPosition);

        // Manage CheckBox
        if (mIsMultipleTyping) {
            // Enabled only outside review mode and only for a group that has children.
            boolean enabled;
            enabled = !mIsReviewMode;
            // Tested before isGroupChecked because an empty group would count as fully checked (0
            // checked equals 0 children). For a group of 4: 4 checked shows the checked image, 1
            // to 3 the partial image, 0 the unchecked image.
            if (getChildrenCount(groupPosition) == 0) {
                enabled = false;
            } else if (isGroupChecked(groupPosition)) {
                holder.mCheckImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable._ic_checkbox_checked));
            } else if (howManyCheckedItemsInGroup(groupPosition) > 0) {
                holder.mCheckImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable._ic_checkbox_particular_checked));
            } else {
                holder.mCheckImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable._ic_checkbox_unchecked));
            }
            holder.mCheckImageView.setVisibility(View.VISIBLE);
            // The plain tag is the holder, which routes a click on this image to the group branch
            // in onClick.
            holder.mCheckImageView.setTag(holder);
            holder.mCheckImageView.setTag(com.solroren.sw.module.content.R.id.attribute_settings_group_position, groupPosition);
            holder.mCheckImageView.setEnabled(enabled);
            holder.mCheckImageView.setOnClickListener(this);
        } else {
            holder.mCheckImageView.setVisibility(View.GONE);
        }

        // Manage Expand \ Collapse icon
        if (isExpanded) {
            holder.mExpandImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable._chevron_up));
        } else {
            holder.mExpandImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable._chevron_down));
        }
        holder.mExpandImage.setOnClickListener(this);
        holder.mExpandImage.setTag(parent);
        holder.mExpandImage.setTag(com.solroren.sw.module.content.R.id.attribute_settings_group_position, groupPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {


        final ChildViewHolder holder;

        // A recycled view always matches the current mode, because mIsMultipleTyping never changes
        // after construction, so the casts below hold.
        if (view == null) {
            // If view == null, depending on 'Multiple typing' preference,
            // inflates different layouts and attach it to different ViewHolders
            if (mIsMultipleTyping) {
                view = mLayoutInflater.inflate(R.layout.item_photos_types_expandable_list_child_chb, null);
                holder = new ChildViewHolderChb(view);
                view.setTag(holder);
            } else {
                view = mLayoutInflater.inflate(R.layout.item_photos_types_expandable_list_child_radbut, null);
                holder = new ChildViewHolderRadBut(view);
                view.setTag(holder);
            }
        } else {
            if (mIsMultipleTyping) {
                holder = (ChildViewHolderChb) view.getTag();
            } else {
                holder = (ChildViewHolderRadBut) view.getTag();
            }
        }

        bindChildView(groupPosition, childPosition, holder);

        return view;
    }

    /**
     * Provide child(items) view data binding
     *
     * @param groupPosition int
     * @param childPosition int
     * @param holder - ViewHolder
     */
    private void bindChildView(final int groupPosition, final int childPosition, ChildViewHolder holder) {

        baseBindChildView(holder, groupPosition, childPosition);

        concreateBindChildView(holder, groupPosition, childPosition);
    }

    private void baseBindChildView(ChildViewHolder holder, int groupPosition, int childPosition) {
        String photoTypeTitle = ((PhotoTypeNode) getChild(groupPosition, childPosition)).title;
        holder.mLblListItem.setText(photoTypeTitle);
    }

    private void concreateBindChildView(ChildViewHolder holder, final int groupPosition, final int childPosition) {
        // Membership uses PhotoTypeNode.equals on title and id, so nodes restored from a Bundle or
        // loaded by the checked-types query match the nodes from the per-group query.
        boolean checked = mCheckedItems != null && mCheckedItems.contains(getChild(groupPosition, childPosition));
        if (holder instanceof ChildViewHolderRadBut) {
            ChildViewHolderRadBut holderRadBut = (ChildViewHolderRadBut) holder;
            initChildCheckView(holderRadBut, holderRadBut.mItemRadioButton, groupPosition, childPosition, checked);
        } else if (holder instanceof ChildViewHolderChb) {
            ChildViewHolderChb holderChb = (ChildViewHolderChb) holder;
            initChildCheckView(holderChb, holderChb.mItemCheckBox, groupPosition, childPosition, checked);
        } else {
            // Reached only if a holder is neither the check-box nor the radio-button kind.
            throw new RuntimeException();
        }
    }

    private void initChildCheckView(ChildViewHolder holder,
                                   CompoundButton checkView,
                                   int groupPosition, int childPosition, boolean checked) {
        if (checkView.isChecked() != checked) {
            checkView.setChecked(checked);
        }
        checkView.setOnClickListener(this);
        // The holder as plain tag plus both positions as keyed tags are what onClick reads to find
        // the clicked type.
        checkView.setTag(holder);
        checkView.setTag(com.solroren.sw.module.content.R.id.attribute_settings_child_position, childPosition);
        checkView.setTag(com.solroren.sw.module.content.R.id.attribute_settings_group_position, groupPosition);
        checkView.setEnabled(!mIsReviewMode);

        // The label gets the same listener and tags as the check view, so tapping the text toggles
        // the type like tapping the box.
        holder.mLblListItem.setOnClickListener(this);
        holder.mLblListItem.setTag(holder);
        holder.mLblListItem.setTag(com.solroren.sw.module.content.R.id.attribute_settings_child_position, childPosition);
        holder.mLblListItem.setTag(com.solroren.sw.module.content.R.id.attribute_settings_group_position, groupPosition);
        holder.mLblListItem.setEnabled(!mIsReviewMode);
    }

    private boolean isGroupChecked(int groupPosition) {
        // True when every child is checked; also true for an empty group, which bindGroupView
        // handles first.
        return howManyCheckedItemsInGroup(groupPosition) == getChildrenCount(groupPosition);
    }

    private int howManyCheckedItemsInGroup(int groupPosition) {
        int count = 0;
        for (PhotoTypeNode ptn : getAllChildrenFromGroup(groupPosition)) {
            if (mCheckedItems != null && mCheckedItems.contains(ptn)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Restores info about checked items from a Bundle
     * @param savedInstanceState bundle with checked items info
     */
    private void restoreState(Bundle savedInstanceState) {
        // If the Bundle holds no list under this key the result is null; binding and counting
        // check for null before using the list.
        mCheckedItems = (ArrayList<PhotoTypeNode>) savedInstanceState.getSerializable(CHECKED_ITEMS);
    }

    /**
     * Initialize info about checked items
     */
    private void initCheckedItems() {
        mCheckedItems = getCheckedItems(true);
    }

    /**
     * Method for getting checked items
     * @param fromInit true if init checked items from db,
     *                 false in other cases
     * @return list of checked items
     */
    private List<PhotoTypeNode> getCheckedItems(boolean fromInit) {
        // With false it just returns the current list; the constructor path always passes true.
        if (fromInit) {
            return getInitCheckedItems();
        } else {
            return mCheckedItems;
        }
    }

    /**
     * Return initial checked items list from DB
     */
    private List<PhotoTypeNode> getInitCheckedItems() {
        // With no content file id nothing starts checked, and the list is still non-null so clicks
        // can add to it.
        if (mContentFileId == null) {
            return new ArrayList<>();
        } else {
            String query = DBVisitPhotosClassification.getCheckedTypesCursorSql(mContentFileId);
            return MainDbProvider.queryForList(PhotoTypeNode::new, query);
        }
    }

    /**
     * List of PhotoTypeNodes, which belongs to PhotoTypeGroup
     * @param groupPosition position of photoType Group
     * @return List<PhotoTypeNode>
     */
    private List<PhotoTypeNode> getAllChildrenFromGroup(int groupPosition) {
        return mListDataItems.get(getGroup(groupPosition));
    }

    /**
     * If ChildItem`s checkbox is clicked
     * @param groupPosition int
     * @param childPosition int
     */
    private void childCheckBoxClick(int groupPosition, int childPosition) {
        PhotoTypeNode childItem = (PhotoTypeNode) getChild(groupPosition, childPosition);
        // Toggles: a type already in the list (by title and id) is removed, otherwise it is
        // appended at the end.
        if (mCheckedItems.contains(childItem)) {
            mCheckedItems.remove(childItem);
        } else {
            mCheckedItems.add(childItem);
        }
    }

    /**
     * If ChildItem`s radioButton is clicked
     * @param groupPosition int
     * @param childPosition int
     */
    private void childRadioButtonClick(int groupPosition, int childPosition) {
        // Radio mode keeps at most one checked type: with types A and B checked, clicking C clears
        // both and leaves only C.
        if (mCheckedItems != null) {
            if (mCheckedItems.size() > 0) {
                mCheckedItems.clear();
            }
            mCheckedItems.add((PhotoTypeNode) getChild(groupPosition, childPosition));
        }
    }

    /**
     * Is called when checkImageView of a Group is clicked
     * @param view ImageView
     */
    private void groupCheckImageClick(View view) {
        final int groupPosition = (int) view.getTag(com.solroren.sw.module.content.R.id.attribute_settings_group_position);
        // Any checked child, even one, makes the click clear the whole group; only a group with
        // none checked gets all checked. With 2 of 5 checked, a click unchecks those 2.
        CheckedState newCheckedState = howManyCheckedItemsInGroup(groupPosition) > 0 ? CheckedState.UNCHECKED : CheckedState.CHECKED;
        changeCheckedStateForGroup(groupPosition, newCheckedState);
        notifyDataSetChanged();
    }

    /**
     * Change checked state for items of particular group
     * @param groupPosition position of photoTypeGroup for check change
     * @param newCheckedState what status of 'checked' items will be
     */
    private void changeCheckedStateForGroup(int groupPosition, CheckedState newCheckedState) {
        if (mCheckedItems != null) {
            // The contains checks keep each type in the list at most once when checking, and skip
            // absent ones when unchecking.
            for (PhotoTypeNode item : getAllChildrenFromGroup(groupPosition)){
                if (newCheckedState == CheckedState.UNCHECKED) {
                    if (mCheckedItems.contains(item)) {
                        mCheckedItems.remove(item);
                    }
                } else {
                    if (!mCheckedItems.contains(item)) {
                        mCheckedItems.add(item);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Child check views and labels carry a child holder, the group check image carries a
        // GroupViewHolder, and the group title and chevron carry the ExpandableListView; that tag
        // decides the branch below.
        Object holder = view.getTag();
        if (holder instanceof ChildViewHolder) {
            final int groupPosition = (int) view.getTag(com.solroren.sw.module.content.R.id.attribute_settings_group_position);
            final int childPosition = (int) view.getTag(com.solroren.sw.module.content.R.id.attribute_settings_child_position);
            if (holder instanceof ChildViewHolderChb) {
                childCheckBoxClick(groupPosition, childPosition);
            } else if (holder instanceof ChildViewHolderRadBut) {
                childRadioButtonClick(groupPosition, childPosition);
            }
            if (mOnCheckChangeListener != null) {
                mOnCheckChangeListener.onCheckChange();
            }
            // Redraws so the group check image reflects the new count and recycled child views
            // rebind to the shared list.
            notifyDataSetChanged();
        } else if (holder instanceof GroupViewHolder) {
            groupCheckImageClick(view);
            if (mOnCheckChangeListener != null) {
                mOnCheckChangeListener.onCheckChange();
            }
            Log.d("groupClick", "groupClick");
        } else if (holder instanceof ExpandableListView) {
            final int groupPosition = (int) view.getTag(com.solroren.sw.module.content.R.id.attribute_settings_group_position);
            ExpandableListView listView = (ExpandableListView) holder;
            if (listView.isGroupExpanded(groupPosition)) {
                listView.collapseGroup(groupPosition);
                if (mOnGroupExpandClickListener != null) {
                    // Reports the child count signed by direction: collapsing a group of 3 reports
                    // -3, expanding it reports 3.
                    mOnGroupExpandClickListener.onGroupClick( -  getChildrenCount(groupPosition));
                }
            } else {
                listView.expandGroup(groupPosition);
                if (mOnGroupExpandClickListener != null) {
                    mOnGroupExpandClickListener.onGroupClick(getChildrenCount(groupPosition));
                }
            }
        }
        // Runs after every click, whatever branch was taken.
        extraHideSoftKeyboard();
    }

    private void extraHideSoftKeyboard() {
        // When the context is not PhotoTypeAndCommentActivity the cast fails, the stack trace is
        // printed and the keyboard call is skipped.
        PhotoTypeAndCommentActivity parent = null;
        try {
            parent = (PhotoTypeAndCommentActivity) mContext;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
        if (parent != null) {
            parent.extraHideSoftKeyboard();
        }
    }

    /**
     * @return Int array of ids of checked items
     */
    public int[] getCheckedItemsIds() {
        // Ids follow the order of mCheckedItems: the loaded or restored order first, then types in
        // the order they were clicked.
        int checkedItemsCount = mCheckedItems.size();
        int[] idsAsArray = new int[checkedItemsCount];
        for (int i=0; i<checkedItemsCount; i++) {
            idsAsArray[i] = mCheckedItems.get(i).typeId;
        }
        return idsAsArray;
    }

    public void setGroupClickListener(PhotoTypeAndCommentActivity.GroupExpandClickListener groupClickListener) {
        mOnGroupExpandClickListener = groupClickListener;
    }

    /**
     * Saves state of the adapter`s checked items in Bundle instance.
     * @param outState State bundle to save state of Adapters data
     */
    public void saveState(Bundle outState) {
        // Copies into an ArrayList because putSerializable needs a Serializable value;
        // PhotoTypeNode is Serializable, so the copy can be restored by restoreState.
        ArrayList<PhotoTypeNode> list = new ArrayList<>(mCheckedItems);
        outState.putSerializable(CHECKED_ITEMS, list);
    }

    /**
     * Caches the three views of a group row so rebinding does not search the layout again.
     */
    class GroupViewHolder {
        TextView mLblListHeader;
        ImageView mCheckImageView;
        ImageView mExpandImage;

        GroupViewHolder(View view) {
            mLblListHeader = (TextView) view.findViewById(R.id.label_photos_types_text_header);
            mCheckImageView = (ImageView) view.findViewById(R.id.item_photos_types_group_check_image);
            mExpandImage = (ImageView) view.findViewById(R.id.item_photos_types_image_for_expand);
        }
    }

    /**
     * Shared base for both child row kinds; onClick and binding tell the kinds apart with
     * instanceof.
     */
    abstract class ChildViewHolder {
        TextView mLblListItem;

        ChildViewHolder(View view) {
            mLblListItem = (TextView) view.findViewById(R.id.label_photos_types_text);
        }
    }

    class ChildViewHolderChb extends ChildViewHolder {
        CheckBox mItemCheckBox;

        ChildViewHolderChb(View view) {
            super(view);
            mItemCheckBox = (CheckBox) view.findViewById(R.id.item_photos_types_check_box);
        }
    }

    class ChildViewHolderRadBut extends ChildViewHolder {
        RadioButton mItemRadioButton;

        ChildViewHolderRadBut(View view) {
            super(view);
            mItemRadioButton = (RadioButton) view.findViewById(R.id.item_photos_types_radio_button);
        }
    }

    /**
     * One group row from the groups query; it is used as the HashMap key in mListDataItems.
     */
    public static class PhotoGroupNode {

        @Column(name = "PhotoGroupId", id = true)
        private int groupId;

        @Column(name = "PhotoGroupName")
        private String title;

        public PhotoGroupNode() {
        }

        /**
         * Reads the two columns by name and throws if the cursor lacks either.
         */
        public PhotoGroupNode(Cursor cursor) {
            groupId = cursor.getInt(cursor.getColumnIndexOrThrow("PhotoGroupId"));
            title = cursor.getString(cursor.getColumnIndexOrThrow("PhotoGroupName"));
        }

        /**
         * Combines title and id, matching equals, so two nodes loaded by separate queries hash to
         * the same bucket.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 31 + title.hashCode();
            return hash * 31 + groupId;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PhotoGroupNode)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            PhotoGroupNode current = (PhotoGroupNode) obj;
            return current.title.equals(title) && current.groupId == groupId;
        }
    }

    /**
     * Serializable so the checked list can be stored in a Bundle; equality on title and id lets it
     * be found in lists with contains and remove.
     */
    public static class PhotoTypeNode implements Serializable {

        @Column(name = "PhotoTypeId", id = true)
        private int typeId;

        @Column(name = "PhotoTypeName")
        private String title;

        /**
         * Used by every types query here (per group and checked), so all queries must return
         * columns named PhotoTypeId and PhotoTypeName.
         */
        public PhotoTypeNode(Cursor cursor) {
            typeId = cursor.getInt(cursor.getColumnIndexOrThrow("PhotoTypeId"));
            title = cursor.getString(cursor.getColumnIndexOrThrow("PhotoTypeName"));
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = hash * 31 + title.hashCode();
            return hash * 31 + typeId;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PhotoTypeNode)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            PhotoTypeNode current = (PhotoTypeNode) obj;
            return current.title.equals(title) && current.typeId == typeId;
        }
    }

    /**
     *  Enum type for possible PhotoTypeNode`s state while
     *  switch group of attributes checked
     */
    enum CheckedState {
        /**
         * Only groupCheckImageClick picks a value: UNCHECKED when any child is checked, CHECKED
         * otherwise.
         */
        CHECKED, UNCHECKED
    }
}
