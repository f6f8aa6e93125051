/*
 * Shows content records as groups of an expandable list, where each group has at most one child
 * row holding a grid of that content's files. Group rows come from the cursor passed in. Each
 * group's file grid gets its own adapter and cursor, created lazily in getChildrenCount and cached
 * by content id, and the other child methods read from that cache. notifyDataSetChanged closes
 * those cursors and empties the cache so the next pass runs the queries again. Button, menu, grid
 * click and long-click events are turned into group and child positions and passed to the
 * registered listener interfaces.
 */
package com.solroren.sw.SWE.content.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.PopupMenu;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.EntityArg;
import com.solroren.sw.SWE.content.db.ContentFileModel;
import com.solroren.sw.SWE.content.db.ContentModel;
import com.solroren.sw.SWE.content.db.DbContent;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.HashMap;

import ra.dbengine.CursorOrder;

public class ContentListExpandableAdapter extends BaseExpandableListAdapter
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        View.OnClickListener {

    /**
     * Item ids for the popup menu built in showMenu; its click handler matches on them again.
     */
    private final int MENU_ITEM_EDIT_CONTENT = 1;
    private final int MENU_ITEM_DELETE_CONTENT = 2;

    private final EntityArg mStartConfig;
    private final boolean mAddability;
    private final Context mContext;

    /**
     * Wraps the group cursor given to the constructor; this adapter never closes that cursor.
     */
    private DbCollection<ContentModel> mGroups;
    /**
     * Outlet id used only by the non-search query in getCdbCursor.
     */
    private long mOutlet;

    /**
     * File adapters keyed by content id. getChildrenCount fills this map together with
     * mItemCursors, and notifyDataSetChanged clears both together, so each cached adapter's cursor
     * is still open.
     */
    private HashMap<String, ContentFileListAdapter> mItemCollection;
    private final HashMap<String, Cursor> mItemCursors = new HashMap<String, Cursor>();

    /**
     * Group of the most recent grid item click, taken from the grid's tag.
     */
    private int mGroupPosition;
    /**
     * Bit flags read when a group row is inflated: 1 shows the add video button and the divider, 2
     * shows the add image button.
     */
    private int mAddContentType;
    private final boolean mReadOnly;

    private OnContent mOnContentListener;
    private OnContentEdit mOnEditContentListener;
    private OnGridChildItemClickLostener mOnItemClickListener;

    /**
     * startConfig must be non-null because its read-only flag is read here. The outlet starts as
     * DbContent.WITHOUT_OL_ID until setOutlet is called.
     */
    public ContentListExpandableAdapter(Context context, Cursor cursor,
                                        boolean addibility, EntityArg startConfig, OnGridChildItemClickLostener listener) {

        mOutlet = DbContent.WITHOUT_OL_ID;
        mGroups = new DbCollection<ContentModel>(ContentModel.class, cursor);
        mContext = context;
        mAddability = addibility;
        mReadOnly = startConfig.mReadOnlyContent;
        mItemCollection = new HashMap<String, ContentFileListAdapter>();
        mOnItemClickListener = listener;
        mStartConfig = startConfig;
    }

    public EntityArg getStartConfig() {
        return mStartConfig;
    }

    /**
     * True selects the Mdb query for a group's files, which happens when either adding is allowed
     * or content is read-only; otherwise getCdbCursor picks the query.
     */
    private boolean allowReadMdb() {
        return mAddability || mReadOnly;
    }

    /**
     * The add panel on a group row needs adding allowed and read-only off; getGroupView also
     * requires the group's mSyncStatus to be non-zero.
     */
    private boolean allowAddMdb() {
        return mAddability && !mReadOnly;
    }

    /**
     * Search mode 1 queries by the group's entity id plus the start config's entity types and
     * entity-for-check. Any other mode queries by content id, entity id, the content type from
     * mEntityTypeId and the current outlet.
     */
    private CursorOrder getCdbCursor(ContentModel item) {
        if (mStartConfig.getSearchMode() == 1) {
            return DbContent.createContentFileListCdbByEntityContent(item.mEntityId,
                    mStartConfig.getEntityTypes(), mStartConfig.getEntityForCheck());
        } else {
            return DbContent.createContentFileListCdbByEntityContent(item.mContentId,
                    item.mEntityId, ContentTypes.fromInt(item.mEntityTypeId), mOutlet);
        }
    }

    /**
     * Affects only group rows inflated afterwards, because getGroupView reads these bits only when
     * convertView is null.
     */
    public void setAddContentType(int contentType) {
        mAddContentType = contentType;
    }

    @Override
    public int getGroupCount() {
        return mGroups.getCount();
    }

    /**
     * Only file adapters built after this call use the new outlet; cached ones keep their cursor
     * until notifyDataSetChanged clears them.
     */
    public void setOutlet(long outlet) {
        mOutlet = outlet;
    }

    /**
     * Also builds and caches the group's file adapter on first call. getChild, getChildId and
     * getChildView look that adapter up without a null check, so this must have run for a group
     * before them. A group with 3 files reports 1 child, a grid showing all 3; a group with no
     * files, or no row, reports 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        ContentModel item = mGroups.getItem(groupPosition);
        ContentFileListAdapter itemModel = null;
        if (item != null) {
            itemModel = mItemCollection.get(item.mContentId);
            if (itemModel == null) {
                CursorOrder order = allowReadMdb() ?
                        DbContent.createContentFileListMdbContent(item.mContentId,
                                item.mEntityId, item.mEntityTypeId) :
                        getCdbCursor(item);
                // The cursor is stored so notifyDataSetChanged can close it later; the
                // DbCollection below reads from it.
                Cursor cursor = DbBase.open(order);
                mItemCursors.put(item.mContentId, cursor);
                itemModel = new ContentFileListAdapter(mContext,
                        new DbCollection<ContentFileModel>(ContentFileModel.class, cursor),
                        mAddability);
                setOutlet(mOutlet);
                itemModel.setParentAdapter(this);
                mItemCollection.put(item.mContentId, itemModel);
            }
        }
        return (itemModel != null && itemModel.getCount() > 0) ? 1 : 0;
    }

    @Override
    public ContentModel getGroup(int groupPosition) {
        return mGroups.getItem(groupPosition);
    }

    @Override
    public ContentFileModel getChild(int groupPosition, int childPosition) {
        // childPosition goes straight to the group's file adapter, so position 0 gives its first
        // file.
        ContentFileListAdapter itemModel = mItemCollection.get(mGroups.getItem(groupPosition).mContentId);
        return itemModel.getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id comes from the content id's string hash and falls back to the hash of an empty id
        // when the row is missing. Ids are not declared stable.
        String id = "";
        ContentModel model = mGroups.getItem(groupPosition);
        if (model != null)
            id = model.mContentId;
        return id.hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Derived from the cached file adapter object rather than the child position, which fits
        // the single child per group.
        ContentFileListAdapter itemModel = mItemCollection.get(mGroups.getItem(groupPosition).mContentId);
        return itemModel.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup viewHolder;
        // Listeners and the bit-driven visibility are set only on inflation, so recycled rows keep
        // them; only the panel, text and tags below are refreshed on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolderGroup();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.content_list_item, parent, false);
            viewHolder.mContentName = (TextView) convertView.findViewById(R.id.itemName);
            viewHolder.mPanel = convertView.findViewById(R.id.content_list_item_add_panel);
            viewHolder.mAddVideo = (ImageButton) convertView.findViewById(R.id.content_list_item_add_video);
            viewHolder.mAddImage = (ImageButton) convertView.findViewById(R.id.content_list_item_add_image);
            viewHolder.mEditContent = (ImageView) convertView.findViewById(R.id.editContentName);
            viewHolder.mDivider = convertView.findViewById(R.id.content_list_item_divider);

            // bit 1 of the add content type enables video, bit 2 enables images
            if ((mAddContentType & 1) == 0) {
                viewHolder.mAddVideo.setVisibility(View.GONE);
            } else {
                viewHolder.mAddVideo.setVisibility(View.VISIBLE);
                viewHolder.mAddVideo.setOnClickListener(this);
            }

            if ((mAddContentType & 2) == 0) {
                viewHolder.mAddImage.setVisibility(View.GONE);
            } else {
                viewHolder.mAddImage.setVisibility(View.VISIBLE);
                viewHolder.mAddImage.setOnClickListener(this);
            }

            viewHolder.mEditContent.setOnClickListener(this);
            // The divider follows the video bit. With mAddContentType 2, only the image button
            // shows and the divider is hidden; with 3, both buttons and the divider show.
            viewHolder.mDivider.setVisibility((mAddContentType & 1) == 0 ? View.GONE : View.VISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderGroup) convertView.getTag();
        }

        // Recomputed on every bind because a recycled row may now belong to a group with a
        // different sync status.
        viewHolder.mPanel.setVisibility(
                allowAddMdb() && getGroup(groupPosition).mSyncStatus != 0
                        ? View.VISIBLE : View.GONE);
        viewHolder.mContentName.setText(mGroups.getItem(groupPosition).mContentName);
        // The tags carry the current group position so onClick and showMenu know which group a
        // button belongs to. They are reset on each bind because rows are reused.
        viewHolder.mAddVideo.setTag(Integer.valueOf(groupPosition));
        viewHolder.mAddImage.setTag(Integer.valueOf(groupPosition));
        viewHolder.mEditContent.setTag(Integer.valueOf(groupPosition));

        // Non-focusable buttons inside a list row leave the row itself able to take the click that
        // expands or collapses the group.
        viewHolder.mAddVideo.setFocusable(false);
        viewHolder.mAddImage.setFocusable(false);
        viewHolder.mEditContent.setFocusable(false);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChildGroup holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_contentfile, null);
            holder = new ViewHolderChildGroup(convertView);
            convertView.setTag(holder);
            // Pauses image loading while the grid scrolls or flings.
            holder.mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            holder.mGridView.setTag(Integer.valueOf(groupPosition));
            // Long-press deletion is wired only when adding is allowed, and only on inflation;
            // onItemLongClick also checks the read-only flag.
            if (mAddability) holder.mGridView.setOnItemLongClickListener(this);
        } else {
            holder = (ViewHolderChildGroup) convertView.getTag();
        }

        // Relies on getChildrenCount having cached this group's adapter; setIndex passes it the
        // group position.
        ContentFileListAdapter adapter = mItemCollection.get(mGroups.getItem(groupPosition).mContentId);
        adapter.setIndex(groupPosition);
        holder.mGridView.setAdapter(adapter);
        // The tag is reset on each bind because a recycled child view may have shown another
        // group; onItemClick and onItemLongClick read it.
        holder.mGridView.setTag(Integer.valueOf(groupPosition));
        holder.mGridView.setOnItemClickListener(this);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The group comes from the grid's tag, and position is the file's index within that grid.
        mGroupPosition = ((Integer) adapterView.getTag()).intValue();

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClickListener(mGroupPosition, position);
        }
    }

    @Override
    public void onClick(View view) {
        // Add video sends type 1 and add image sends type 0 to onAddNewContent, and the edit icon
        // opens the popup menu. Without a listener, the add buttons do nothing.
        switch (view.getId()) {
            case R.id.content_list_item_add_video:
                if (mOnContentListener != null)
                    mOnContentListener.onAddNewContent(((Integer) view.getTag()).intValue(), 1);
                break;
            case R.id.content_list_item_add_image:
                if (mOnContentListener != null)
                    mOnContentListener.onAddNewContent(((Integer) view.getTag()).intValue(), 0);
                break;
            case R.id.editContentName:
                showMenu(view);
                break;
        }
    }

    /**
     * Edit and delete are enabled only when the group's mSyncStatus is non-zero. The chosen action
     * receives the group position stored in the clicked icon's tag.
     */
    private void showMenu(final View view) {

        PopupMenu popup = new PopupMenu(mContext, view);
        Menu menu = popup.getMenu();
        menu.add(0, MENU_ITEM_EDIT_CONTENT, 1, R.string.lable_edit_content);
        menu.add(0, MENU_ITEM_DELETE_CONTENT, 2, R.string.lable_delete_content);
        menu.findItem(MENU_ITEM_EDIT_CONTENT)
                .setEnabled(getGroup(((Integer) view.getTag()).intValue()).
                        mSyncStatus != 0);
        menu.findItem(MENU_ITEM_DELETE_CONTENT)
                .setEnabled(getGroup(((Integer) view.getTag()).intValue()).
                        mSyncStatus != 0);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case MENU_ITEM_EDIT_CONTENT:
                        if (mOnEditContentListener != null)
                            mOnEditContentListener.onEditContent(((Integer) view.getTag()).intValue());
                        break;
                    case MENU_ITEM_DELETE_CONTENT:
                        if (mOnEditContentListener != null)
                            mOnEditContentListener.onDeleteContent(((Integer) view.getTag()).intValue());
                        break;
                }

                // Reports every menu click as handled.
                return true;
            }
        });

        popup.show();
    }

    public void setOnAddNewContentListener(OnContent indexOnContent) {
        mOnContentListener = indexOnContent;
    }

    public void setOnEditContentListener(OnContentEdit onEditContentListener) {
        mOnEditContentListener = onEditContentListener;
    }

    /**
     * Relays a comment-file edit request to the edit listener and does nothing when none is set.
     */
    public void notifyEditCommentFile(int groupPosition, int childPosition) {
        if (mOnEditContentListener != null) {
            mOnEditContentListener.onEditCommentFile(groupPosition, childPosition);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        int groupPosition = ((Integer) adapterView.getTag()).intValue();
        boolean isLongClickHandled = false;
        if (mOnContentListener != null && !mStartConfig.mReadOnlyContent) {
            mOnContentListener.onDeleteContentFile(groupPosition, position);
            isLongClickHandled = true;
        }
        return isLongClickHandled;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cursors are closed before the caches are cleared so none is left open. Both caches are
        // emptied before the super call, so the refresh rebuilds each group's files from a fresh
        // query in getChildrenCount.
        for (Cursor cursor : mItemCursors.values()) {
            cursor.close();
        }
        mItemCursors.clear();
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    public void clear() {
        // The isInited check keeps this from calling into an image loader that has not been
        // configured.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    public interface OnContent {
        /**
         * type is 1 for video and 0 for image, as sent from onClick.
         */
        void onAddNewContent(int groupPosition, int type);

        void onDeleteContentFile(int groupPosition, int childPosition);
    }

    public interface OnContentEdit {
        /**
         * Positions are the group indexes taken from the row tags set in getGroupView.
         */
        void onEditContent(int groupPosition);

        void onDeleteContent(int groupPosition);

        void onEditCommentFile(int groupPosition, int childPosition);
    }

    public interface OnGridChildItemClickLostener {
        /**
         * Receives the group position and the file's index within that group's grid.
         */
        public void onItemClickListener(int groupPosition, int childPosition);
    }

    private static class ViewHolderChildGroup {
        GridView mGridView;

        public ViewHolderChildGroup(View view) {
            mGridView = (GridView) view.findViewById(R.id.item_child_contentfile_gridview);
        }
    }

    private static class ViewHolderGroup {
        TextView mContentName;
        ImageButton mAddVideo;
        ImageButton mAddImage;
        View mPanel;
        ImageView mEditContent;
        View mDivider;
    }
}
