/*
 * Shows a list of content groups as an expandable list in which each group opens into a single
 * grid child holding that group's files. Each group's file adapter is built on first request in
 * getItemModel, loaded from the temporary (Mdb) store or from the Cdb query, optionally narrowed
 * by the file filter, and cached by content id until notifyDataSetChanged clears the cache.
 * getChild, getChildId and getChildView read that cache directly, so they rely on getItemModel
 * having run for the group first, which getChildrenCount triggers. Button clicks, grid taps and
 * long presses carry the group position in view tags and are forwarded to the listener interfaces
 * declared here.
 */
package com.solroren.sw.module.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.dbProviders.mainDb.content.ContentModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.PresentationContentSearchUtil;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.photo_puzzle_content.content.ContentAdapter;
import com.solroren.sw.module.content.widget.CheatSheet;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentListExpandableAdapter extends BaseExpandableListAdapter implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        View.OnClickListener,
        ContentAdapter {
    private final EntityArg mStartConfig;
    /**
     * Fixed at construction from the caller's flag and user preferences; it decides whether file
     * adding is offered at all.
     */
    private final boolean mAddability;
    private final boolean mReadOnly;
    private final Context mContext;
    private boolean mIsMultiselect;
    private long mOutlet = DbContent.WITHOUT_OL_ID;
    private List<ContentModel> mGroups;
    /**
     * Per-group file adapters keyed by content id; emptied on every notifyDataSetChanged so they
     * are rebuilt with current data and the current multiselect flag.
     */
    private HashMap<String, ContentFileListAdapter> mItemCollection;
    private OnGridChildItemClickListener mOnItemClickListener;
    private boolean mIsSalesWorksMode;
    private boolean mIsMarsMode;
    private boolean mContentTypesEnabled;
    /**
     * Group of the most recent grid tap, read from the grid's tag in onItemClick.
     */
    private int mGroupPosition;
    /**
     * Bit flags read in getGroupView: bit 1 shows the add-video button and the divider, bit 2
     * shows the add-image button.
     */
    private int mAddContentType;
    private OnContentEdit mOnEditContentListener;
    private OnContentFileEdit mOnContentFileEditListener;
    private final int MENU_ITEM_EDIT_CONTENT = 1;
    private final int MENU_ITEM_DELETE_CONTENT = 2;
    private String mContentFileFilter;

    public ContentListExpandableAdapter(Context context, List<ContentModel> groups,
                                        boolean addable, boolean isMultiSelect, EntityArg startConfig,
                                        OnGridChildItemClickListener onItemClickListener,
                                        boolean contentTypesEnabled,
                                        OnContentEdit onEditContentListener,
                                        OnContentFileEdit onContentFileEditListener,
                                        long outlet, int addContentParamsFlag, String contentFileFilter) {
        super();
        this.mGroups = groups;
        this.mContext = context;
        this.mContentFileFilter = contentFileFilter;
        // Adding is allowed only if requested and either outlet photos are enabled or the entity
        // type is not OutletImages, e.g. addable=true for an OutletImages entity with
        // PHOTO_FOR_OUTLET off gives false.
        this.mAddability = addable && (UserPrefs.getObj().PHOTO_FOR_OUTLET.get().booleanValue()
                || startConfig.mEntityType != ContentTypes.OutletImages.getValue());
        this.mIsMultiselect = isMultiSelect;
        this.mReadOnly = startConfig.mReadOnlyContent;
        this.mItemCollection = new HashMap<>();
        this.mOnItemClickListener = onItemClickListener;
        this.mStartConfig = startConfig;
        this.mIsSalesWorksMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        this.mIsMarsMode = Preferences.getObj().B_MARS_MODE.get().booleanValue();
        this.mContentTypesEnabled = contentTypesEnabled;
        this.mOnEditContentListener = onEditContentListener;
        this.mOnContentFileEditListener = onContentFileEditListener;
        this.mOutlet = outlet;
        this.mAddContentType = addContentParamsFlag;
    }

    @Override
    public void setItems(ArrayList<ContentModel> items) {
        mGroups = items;
        notifyDataSetChanged();
    }

    @Override
    public void setMultiselect(boolean isMultiselect) {
        mIsMultiselect = isMultiselect;
        notifyDataSetChanged();
    }

    public EntityArg getStartConfig() {
        return mStartConfig;
    }

    public void notifyEditCommentFile(int groupPosition, int childPosition) {
        if (mOnEditContentListener != null) {
            mOnEditContentListener.onEditCommentFile(groupPosition, childPosition);
        }
    }

    /**
     * Selects the Mdb source in createNewItemAdapter: the group must come from the temporary store
     * and the screen must be addable or read-only.
     */
    private boolean allowReadMdb(int groupPosition) {
        return getGroup(groupPosition).mFromTmp && (mAddability || mReadOnly);
    }

    @Override
    public boolean allowAddMdb(int groupPosition) {
        return mAddability
                && !mReadOnly
                && getGroup(groupPosition).mSyncStatus != 0
                && getGroup(groupPosition).mFromTmp;
    }

    private List<ContentFileModel> getCdbCursor(ContentModel content) {
        List<ContentFileModel> result;
        // Search mode 1 queries by entity id against the start config's entity types and check
        // entity; any other mode queries by the group's content id, entity id, its type and the
        // current outlet.
        if (mStartConfig.getSearchMode() == 1) {
            result = DbContent.createContentFileListCdbByEntityContent(
                    content.mEntityId, mStartConfig.getEntityTypes(), mStartConfig.getEntityForCheck(), content.mContentId, false);
        } else {
            result = DbContent.createContentFileListCdbByEntityContent(
                    content.mContentId, content.mEntityId, ContentTypes.fromInt(content.mEntityTypeId), mOutlet, false);
        }
        return result;
    }

    private void showMenu(View button) {
        PopupMenu pum = new PopupMenu(mContext, button);
        Menu menu = pum.getMenu();
        menu.add(Menu.NONE, MENU_ITEM_EDIT_CONTENT, 1, R.string.lable_edit_content);
        menu.add(Menu.NONE, MENU_ITEM_DELETE_CONTENT, 2, R.string.lable_delete_content);
        // Edit and delete are enabled only when the group's sync status is not 0; the button's tag
        // holds the group position set in getGroupView.
        menu.findItem(MENU_ITEM_EDIT_CONTENT).setEnabled(getGroup((Integer) button.getTag()).mSyncStatus != 0);
        menu.findItem(MENU_ITEM_DELETE_CONTENT).setEnabled(getGroup((Integer) button.getTag()).mSyncStatus != 0);
        pum.setOnMenuItemClickListener((MenuItem item) -> {
            switch (item.getItemId()) {
                case MENU_ITEM_EDIT_CONTENT:
                    if (mOnEditContentListener != null)
                        mOnEditContentListener.onEditContent((Integer) button.getTag());
                    break;
                case MENU_ITEM_DELETE_CONTENT:
                    if (mOnEditContentListener != null)
                        mOnEditContentListener.onDeleteContent((Integer) button.getTag());
                    break;
            }
            return true;
        });
        pum.show();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    // Each group has at most one child: a grid holding all of its files
    @Override
    public int getChildrenCount(int groupPosition) {
        ContentFileListAdapter adapter = getItemModel(groupPosition);
        if (adapter == null || adapter.getCount() <= 0)
            return 0;
        return 1;
    }

    /**
     * Counts grid cells, not expandable children; assumes the group's adapter exists, since
     * getItemModel returns null only past the end of the list.
     */
    private int countChildrenItems(int groupPosition) {
        return getItemModel(groupPosition).getCount();
    }

    @Override
    public ArrayList<ContentFileModel> getAllChildOfGroup(int groupPosition) {
        ArrayList<ContentFileModel> res = new ArrayList<>();
        // When the file adapter has an extra item, index 0 is skipped, e.g. an extra item and 4
        // cells returns the files at indexes 1 to 3.
        int extraItem = isExtraItem(groupPosition) ? 1 : 0;
        for (int i = extraItem; i < countChildrenItems(groupPosition); i++) {
            res.add(getChild(groupPosition, i));
        }
        return res;
    }

    private boolean isExtraItem(int groupPosition) {
        return getItemModel(groupPosition).isExtraItem();
    }

    @Override
    public ContentFileListAdapter getItemModel(int groupPosition) {
        ContentFileListAdapter itemAdapter = null;
        // Positions at or past the end give null here, so this method returns null instead of
        // creating an adapter.
        ContentModel groupItem = getGroupPosition(groupPosition);
        if (groupItem != null) {
            itemAdapter = mItemCollection.get(groupItem.mContentId);
            if (itemAdapter == null) {
                itemAdapter = createNewItemAdapter(groupItem, groupPosition);
                mItemCollection.put(groupItem.mContentId, itemAdapter);
            }
        }
        return itemAdapter;
    }

    @Nullable
    private ContentModel getGroupPosition(int groupPosition) {
        return (mGroups.size() > groupPosition) ? mGroups.get(groupPosition) : null;
    }

    private ContentFileListAdapter createNewItemAdapter(ContentModel groupItem, int index) {
        // Sync status 0 marks the group as local for the Mdb query.
        boolean isLocal = getGroup(index).mSyncStatus == 0;
        // Holds the negation of allowAddMdb: the Mdb query gets it negated back, while the file
        // adapter receives it as it stands.
        boolean addability = !allowAddMdb(index);
        List<ContentFileModel> result;
        if (allowReadMdb(index)) {
            result = DbContent.createContentFileListMdbContent(groupItem.mContentId,
                    groupItem.mEntityId, groupItem.mEntityTypeId, mStartConfig.mIsReview,
                    isRedesign(), isLocal, !addability, false, false);
        } else {
            result = getCdbCursor(groupItem);
        }
        // The format test is tried before the name test; a filter that passes neither leaves the
        // list unfiltered.
        if (mContentFileFilter != null) {
            if (PresentationContentSearchUtil.INSTANCE.searchForContentFileFormat(mContentFileFilter)) {
                result = getContentByFileFormat(result);
            } else if (PresentationContentSearchUtil.INSTANCE.searchForContentFileName(mContentFileFilter)) {
                result = getContentByFileName(result);
            }
        }
        ContentFileListAdapter itemAdapter = new ContentFileListAdapter(mContext, result, mAddability,
                mIsMultiselect, addability, isRedesign(), index, mContentTypesEnabled);
        itemAdapter.setParentAdapter(this);
        if (isRedesign()) {
            itemAdapter.setOnAddNewContentListener(mOnContentFileEditListener);
        }
        return itemAdapter;
    }

    private List<ContentFileModel> getContentByFileName(List<ContentFileModel> contentFileModels) {
        List<ContentFileModel> list = new ArrayList<>();
        for (ContentFileModel content : contentFileModels) {
            // Asterisks are removed and matching is a case-insensitive substring test, e.g. filter
            // "*report*" keeps "Q1_Report.pdf".
            if (content.name.toLowerCase().contains(mContentFileFilter.replace("*", "").toLowerCase())) {
                list.add(content);
            }
        }
        return list;
    }

    private List<ContentFileModel> getContentByFileFormat(List<ContentFileModel> contentFileModels) {
        List<ContentFileModel> list = new ArrayList<>();
        for (ContentFileModel content : contentFileModels) {
            // The extension is taken from the last dot and includes the dot, e.g. "Scan.PDF"
            // yields ".pdf", which contains the filter "pdf".
            int dotIndex = content.name.lastIndexOf('.');
            // Files without an extension never match a format filter
            if (dotIndex >= 0 && content.name.substring(dotIndex).toLowerCase().contains(mContentFileFilter.toLowerCase())) {
                list.add(content);
            }
        }
        return list;
    }

    /**
     * In this mode the group rows hide the add buttons and the file-edit listener is handed to
     * each file adapter instead.
     */
    private boolean isRedesign() {
        return mIsSalesWorksMode && !mIsMarsMode;
    }

    @Override
    public ContentModel getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public ContentFileModel getChild(int groupPosition, int childPosition) {
        // Reads the cache directly, so the group's adapter must already have been created through
        // getItemModel.
        return mItemCollection.get(mGroups.get(groupPosition).mContentId).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A position past the end or a null group falls back to an empty id before hashing.
        String contentId = "";
        if (mGroups.size() > groupPosition) {
            ContentModel groupItem;
            groupItem = mGroups.get(groupPosition);
            if (groupItem != null) {
                contentId = groupItem.mContentId;
            }
        }
        return contentId.hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Uses the identity of the cached file adapter, so the id changes each time the cache is
        // rebuilt, in line with hasStableIds returning false.
        return mItemCollection.get(mGroups.get(groupPosition).mContentId).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup viewHolderGroup;
        if (convertView == null) {
            viewHolderGroup = new ViewHolderGroup();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.content_list_item, parent, false);
            viewHolderGroup.mContentName = (TextView) convertView.findViewById(R.id.itemName);

            viewHolderGroup.mPanel = convertView.findViewById(R.id.content_list_item_add_panel);
            viewHolderGroup.mAddVideo = (ImageButton) convertView.findViewById(R.id.content_list_item_add_video);
            viewHolderGroup.mAddImage = (ImageButton) convertView.findViewById(R.id.content_list_item_add_image);
            viewHolderGroup.mEditContent = (ImageView) convertView.findViewById(R.id.editContentName);
            viewHolderGroup.mDivider = convertView.findViewById(R.id.content_list_item_divider);
            // Button visibility, listeners and review-mode enabling are set only when a row is
            // first inflated; recycled rows keep them because these settings do not depend on the
            // group.
            if (((mAddContentType & 1) != 0) && !isRedesign()) {
                viewHolderGroup.mAddVideo.setVisibility(View.VISIBLE);
                viewHolderGroup.mAddVideo.setOnClickListener(this);
                viewHolderGroup.mAddVideo.setEnabled(!mStartConfig.mIsReview);
                CheatSheet.setup(viewHolderGroup.mAddVideo);
            } else {
                viewHolderGroup.mAddVideo.setVisibility(View.INVISIBLE);
            }
            if (((mAddContentType & 2) != 0) && !isRedesign()) {
                viewHolderGroup.mAddImage.setVisibility(View.VISIBLE);
                viewHolderGroup.mAddImage.setOnClickListener(this);
                viewHolderGroup.mAddImage.setEnabled(!mStartConfig.mIsReview);
                CheatSheet.setup(viewHolderGroup.mAddImage);
            } else {
                viewHolderGroup.mAddImage.setVisibility(View.INVISIBLE);
            }
            viewHolderGroup.mEditContent.setOnClickListener(this);
            viewHolderGroup.mEditContent.setEnabled(!mStartConfig.mIsReview);
            viewHolderGroup.mDivider.setVisibility(((mAddContentType & 1) != 0) && !isRedesign() ? View.VISIBLE : View.GONE);
            convertView.setTag(viewHolderGroup);
        } else {
            viewHolderGroup = (ViewHolderGroup) convertView.getTag();
        }
        // Everything from here runs on every bind, since a recycled row may now show a different
        // group; the tags are what onClick and showMenu use to find the group.
        viewHolderGroup.mPanel.setVisibility(allowAddMdb(groupPosition) ? View.VISIBLE : View.GONE);
        viewHolderGroup.mContentName.setText(mGroups.get(groupPosition).mContentName);
        viewHolderGroup.mAddVideo.setTag(groupPosition);
        viewHolderGroup.mAddImage.setTag(groupPosition);
        viewHolderGroup.mEditContent.setTag(groupPosition);
        // Keeps the buttons from taking focus away from the group row.
        viewHolderGroup.mAddVideo.setFocusable(false);
        viewHolderGroup.mAddImage.setFocusable(false);
        viewHolderGroup.mEditContent.setFocusable(false);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        ViewHolderChildGroup holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_contentfile, null);
            holder = new ViewHolderChildGroup(convertView);
            convertView.setTag(holder);
            holder.mGridView.setTag(groupPosition);
        } else {
            holder = (ViewHolderChildGroup) convertView.getTag();
        }
        if (allowAddMdb(groupPosition)) {
            holder.mGridView.setOnItemLongClickListener(this);
        } else {
            holder.mGridView.setOnItemLongClickListener(null);
        }
        // Reads the cache directly; setIndex updates the position the adapter was created with,
        // because group positions shift when groups are added or removed.
        ContentFileListAdapter adapter = mItemCollection.get(mGroups.get(groupPosition).mContentId);
        adapter.setIndex(groupPosition);
        holder.mGridView.setAdapter(adapter);
        // Overwrites the tag set at inflation so onItemClick reports the group this recycled grid
        // now shows.
        holder.mGridView.setTag(groupPosition);
        holder.mGridView.setOnItemClickListener(this);
        // The grid-tap listener must also implement OnCheckboxClicked, or this cast fails.
        adapter.setOnCheckBoxClicked((ContentFileListAdapter.OnCheckboxClicked) mOnItemClickListener);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid's tag gives the group; the cell position is passed through unchanged.
        mGroupPosition = (int) parent.getTag();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClickListener(mGroupPosition, position);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnGridChildItemClickListener {
        void onItemClickListener(int parentPosition, int childPosition);
    }

    public interface OnContentEdit {

        void onEditContent(int groupPosition);

        void onEditCommentFile(int groupPosition, int childPosition);

        void onDeleteContent(int groupPosition);

        void onDeactivateContent(int groupPosition);
    }

    public interface OnContentFileEdit {

        void onAddNewContentFile(int groupPosition, int addType);

        void onDeleteContentFile(String contentFileId);
    }

    @Override
    public void onClick(View v) {
        // Add-video requests type 1 and add-image type 0; the edit icon opens the edit/delete
        // popup.
        int id = v.getId();
        if (id == R.id.content_list_item_add_video) {
            if (mOnContentFileEditListener != null) {
                mOnContentFileEditListener.onAddNewContentFile((Integer) v.getTag(), 1);
            }
        } else if (id == R.id.content_list_item_add_image) {
            if (mOnContentFileEditListener != null) {
                mOnContentFileEditListener.onAddNewContentFile((Integer) v.getTag(), 0);
            }
        } else if (id == R.id.editContentName) {
            showMenu(v);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long-press handler is attached only to groups passing allowAddMdb; this also refuses
        // when the content is read-only.
        if (mOnContentFileEditListener != null && !mStartConfig.mReadOnlyContent) {
            // The content file id is taken from the tag of the cell's checkbox view.
            mOnContentFileEditListener.onDeleteContentFile(view.findViewById(R.id.content_file_item_checkbox).getTag().toString());
            return true;
        }
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing before the super call makes the list's next queries rebuild each group's file
        // adapter from fresh data.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    private static class ViewHolderGroup {
        TextView mContentName;
        ImageButton mAddVideo;
        ImageButton mAddImage;
        View mPanel;
        ImageView mEditContent;
        View mDivider;
    }

    private static class ViewHolderChildGroup {

        GridView mGridView;

        public ViewHolderChildGroup(View convertView) {
            mGridView = convertView.findViewById(R.id.item_child_contentfile_gridview);
        }
    }
}
