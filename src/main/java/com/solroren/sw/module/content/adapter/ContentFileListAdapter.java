/*
 * Shows the content files of one group of an expandable content list, each row with a preview
 * icon, a name, a comment icon and, in multiselect mode, a checkbox with an overlay view. When
 * isExtraItem is true, index 0 gets an add-photo row, and bindView chooses its binding by the
 * holder type stored in the tag. Selection state lives outside the adapter: rows ask
 * mOnCheckboxClicked.isChecked, and taps report back through onCheckboxClicked. Comment taps go to
 * the parent adapter, and every notifyDataSetChanged also refreshes that parent. setParentAdapter
 * must run before binding, because bindFileView reads mStartConfig.
 */
package com.solroren.sw.module.content.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.request.RequestOptions;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.widget.StretchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each ContentFileListAdapter is a child for ContentListExpandableAdapter and binds the data for content list
 */
@Deprecated
public class ContentFileListAdapter extends EntityListAdapter<ContentFileModel>
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * interface-listener for processing a callback from ParentAdapter
     */
    public interface OnCheckboxClicked {

        /**
         * Method for processing a callback after user clicks on checkbox
         *
         * @param contentFileId - id of the content file
         * @param isChecked     - is checkbox checked or not
         */
        void onCheckboxClicked(String contentFileId, boolean isChecked);

        /**
         * Returns whether the file is selected by the user - NEED ONLY FOR MULTISELECT SCREEN
         */
        boolean isChecked(String contentFileId);
    }

    /**
     * Receives comment-edit requests from onClick and is refreshed whenever this adapter is; it
     * stays null until setParentAdapter is called.
     */
    private ContentListExpandableAdapter mParentAdapter;
    private ContentListExpandableAdapter.OnContentFileEdit mOnContentFileEditListener;
    private OnCheckboxClicked mOnCheckboxClicked;
    /**
     * Copied from the parent in setParentAdapter; bindFileView reads mReadOnlyContent from it with
     * no null check.
     */
    private EntityArg mStartConfig;
    /**
     * Captured into each comment icon's keyed tag when the row is created, not when it is bound.
     */
    private int mIndex;

    private boolean mAddAbilty;
    private boolean mIsMultiselect;
    private boolean mIsReviewMode;
    private boolean mIsRedesign;
    private boolean mContentTypesEnabled;
    /**
     * Sent as the group position to onAddNewContentFile when the add-photo row is tapped.
     */
    private int mParentGroupPosition;

    /**
     * Used by loadImage: the placeholder shows while a preview loads and the error drawable
     * replaces it if the load fails.
     */
    private RequestOptions mRequestOptions = new RequestOptions()
            .error(R.drawable._ic_preview_file)
            .placeholder(R.drawable._ic_preview_broken);

    /**
     * Class-holder for Views in Item for the ContentFileListAdapter (View of Child)
     */
    private static class FileViewHolder {
        TextView mContentFileName;
        StretchImageView mIcon;
        ImageView mComment;
        CheckBox mCheckBox;
        View mFilterView;
    }

    private static class ImageViewHolder {
        StretchImageView addPhotoImage;
    }

    ContentFileListAdapter(Context context, List<ContentFileModel> rows, boolean addAbilty, boolean isMultiSelect,
                           boolean isReviewMode, boolean isRedesign, int parentGroupPosition, boolean contentTypesEnabled) {
        super(context, rows);
        this.mAddAbilty = addAbilty;
        this.mIsMultiselect = isMultiSelect;
        this.mIsReviewMode = isReviewMode;
        this.mIsRedesign = isRedesign;
        this.mParentGroupPosition = parentGroupPosition;
        this.mContentTypesEnabled = contentTypesEnabled;
        // Glide.get returns the shared Glide instance, so the lowered memory category applies to
        // every Glide use in the app, not only to this list.
        Glide.get(mContext).setMemoryCategory(MemoryCategory.LOW);

    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * Creates a new View (Item) for the ContentFileListAdapter
     *
     * @param parent parent Item View
     * @param index  index position
     * @return View (Item)
     */
    @Override
    protected View newView(ViewGroup parent, int index) {
        View view;
        // Only index 0 gets the add-photo layout, and only when redesign is on outside review
        // mode; every other index gets a file row.
        if (isExtraItem() && index == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.content_file_add_photo_item, parent, false);

            ImageViewHolder holder = new ImageViewHolder();
            holder.addPhotoImage = view.findViewById(R.id.content_file_add_photo);
            view.setTag(holder);
        } else {
            FileViewHolder holder = new FileViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.content_file_item, parent, false);
            holder.mContentFileName = view.findViewById(R.id.content_file_item_name);
            holder.mIcon = view.findViewById(R.id.content_file_item_icon);
            holder.mComment = view.findViewById(R.id.content_file_item_comment);
            holder.mCheckBox = view.findViewById(R.id.content_file_item_checkbox);
            holder.mFilterView = view.findViewById(R.id.content_file_item_filterview);
            holder.mFilterView.setActivated(false);
            holder.mComment.setOnClickListener(this);
            holder.mCheckBox.setOnClickListener(this);

            // The comment icon carries two tags. The keyed tag holds mIndex and the plain tag
            // holds the row position, set in bindFileView. onClick passes them to
            // notifyEditCommentFile in that order, keyed tag first. mIndex is read here, not in
            // bindView, so setIndex must be called before views are created.
            holder.mComment.setTag(R.id.content_file_item_comment, mIndex);
            holder.mComment.setFocusable(false);

            // The checkbox shows only in multiselect outside review mode. For example, multiselect
            // true and review false gives VISIBLE; review true always gives GONE.
            holder.mCheckBox.setVisibility((!mIsMultiselect || mIsReviewMode) ? View.GONE : View.VISIBLE);
            holder.mFilterView.setVisibility(View.GONE);

            // In review mode the overlay gets no listener, so tapping it does nothing.
            if (!mIsReviewMode) {
                holder.mFilterView.setOnClickListener(this);
            }
            view.setTag(holder);
        }

        return view;
    }

    /**
     * Method for binding data to ContentFileListAdapter View
     *
     * @param view row Item View
     * @param pos  position for Item
     */
    @Override
    protected void bindView(View view, int pos) {
        // The choice follows the tag's holder type, not the position, so each row is bound to
        // match the layout it was inflated with.
        Object item = view.getTag();
        if (item instanceof FileViewHolder) {
            try {
                bindFileView((FileViewHolder) item, pos);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else if (item instanceof ImageViewHolder) {
            try {
                bindImageView((ImageViewHolder) item);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindFileView(FileViewHolder holder, int pos) {
        ContentFileModel model = mCollection.get(pos);
        // Photo type tags replace the file name only when both redesign and content types are
        // enabled. The tags are joined by ContentUtils with "," as delimiter and '#' as the first
        // symbol, and an empty list falls back to model.name.
        if (mIsRedesign && mContentTypesEnabled) {
            List<String> photoTypes = new ArrayList<>(DbContentFiles.getPhotosTypes(model.contentFileId));
            String typeString = photoTypes.isEmpty() ? model.name : ContentUtils.getTextWithDelimiterAndSpecificFirstSymbol(photoTypes, ",", '#');
            holder.mContentFileName.setText(typeString);
        } else {
            holder.mContentFileName.setText(model.name);
        }
        // The icon is reset first so a reused row does not keep the previous item's image; a
        // pending preview load of that item is cancelled too.
        Glide.with(holder.mIcon.getContext()).clear(holder.mIcon);
        holder.mIcon.setImageResource(R.drawable._ic_preview_broken);
        holder.mIcon.setScaleType(ImageView.ScaleType.CENTER);
        boolean isLocalFile = !TextUtils.isEmpty(model.localPath);
        // In add mode the name is always normal weight. Otherwise the typeface shows the file
        // state: a local file not yet viewed is bold, a file with no local path is italic, and a
        // viewed local file is normal.
        if (mAddAbilty) {
            if (mIsMultiselect && !mIsReviewMode) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mFilterView.setVisibility(View.VISIBLE);
                // mOnCheckboxClicked is called here without a null check, so it must be set before
                // rows bind in multiselect add mode.
                holder.mCheckBox.setChecked(mOnCheckboxClicked.isChecked(model.contentFileId));
                holder.mFilterView.setActivated(holder.mCheckBox.isChecked());
                holder.mComment.setClickable(false);
            } else {
                holder.mComment.setClickable(true);
            }
            holder.mContentFileName.setTypeface(null, Typeface.NORMAL);
        } else {
            if ((!model.isViewed) && !TextUtils.isEmpty(model.localPath)) {
                holder.mContentFileName.setTypeface(null, Typeface.BOLD);
            } else if (TextUtils.isEmpty(model.localPath)) {
                holder.mContentFileName.setTypeface(null, Typeface.ITALIC);
            } else if (model.isViewed) {
                holder.mContentFileName.setTypeface(null, Typeface.NORMAL);
            }
        }

        // Video marking needs a local path, so a file that is not yet downloaded is never marked
        // as video.
        holder.mIcon.setVideoType(isLocalFile && ContentUtils.isVideoFile(model.localPath));

        // Both tags are read back in onClick: the checkbox tag as the file id, the comment tag as
        // the row position.
        holder.mCheckBox.setTag(model.contentFileId);
        holder.mComment.setTag(pos);

        holder.mComment.setVisibility(View.VISIBLE);
        // The comment icon is hidden or offered as "new" only when the comment is null or empty
        // and either type is 0 or content is not read-only. For example, type 1, read-only and an
        // empty comment fall to the else branch and show the view icon.
        if ((model.type == 0 || !mStartConfig.mReadOnlyContent) &&
                (model.comment == null || model.comment.equals(""))) {
            // An empty comment gets the "new" icon only where adding is allowed outside review
            // mode; elsewhere the icon is hidden.
            if (mAddAbilty && !mIsReviewMode) {
                holder.mComment.setImageResource(R.drawable._ic_comment_new);
            } else {
                holder.mComment.setVisibility(View.GONE);
            }
        } else {
            holder.mComment.setImageResource(R.drawable._ic_comment_view);
        }

        // A file that is not ready always shows the generic file icon. A ready local image or
        // video gets a Glide preview. Any other ready file gets its MIME-type icon, or the broken
        // preview when ContentUtils returns null.
        if (model.readyToUse) {
            boolean loadImageResource = isLocalFile && isSupportedExtensions(model.localPath);
            if (loadImageResource && isLocalFile) {
                holder.mIcon.setAllowStretch(true);
                holder.mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                loadImage(model, holder.mIcon);
            } else {
                holder.mIcon.setAllowStretch(false);
                holder.mIcon.setScaleType(ImageView.ScaleType.CENTER);
                String mimeType = ContentUtils.getMimeType(model.uniqueName);
                Drawable icon = ContentUtils.getIconForMimeType(mContext, mimeType);
                if (icon == null) {
                    holder.mIcon.setImageResource(R.drawable._ic_preview_broken);
                } else {
                    holder.mIcon.setImageDrawable(icon);
                }
            }
        } else {
            holder.mIcon.setAllowStretch(false);
            holder.mIcon.setScaleType(ImageView.ScaleType.CENTER);
            holder.mIcon.setImageResource(R.drawable._ic_preview_file);
        }
    }

    /**
     * Any file ContentUtils classifies as an image or a video counts as previewable.
     */
    private boolean isSupportedExtensions(String filePath) {

        return ContentUtils.isImageFile(filePath) || ContentUtils.isVideoFile(filePath);
    }

    private void bindImageView(ImageViewHolder holder) {
        // The listener is set again on every bind. With no edit listener set, a tap only shows a
        // toast.
        holder.addPhotoImage.setOnClickListener(v -> {

            if (mOnContentFileEditListener != null) {
                // The second argument is always 0.
                mOnContentFileEditListener.onAddNewContentFile(mParentGroupPosition, 0);
            } else {
                Toast.makeText(mContext, "Not Add image Click", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Loads from the model's local path as a file Uri and applies the shared placeholder and error
     * options.
     */
    private void loadImage(ContentFileModel model, ImageView icon) {
        Glide.with(icon.getContext())
                .load(Uri.fromFile(new File(model.localPath)))
                .apply(mRequestOptions)
                .into(icon);
    }

    /**
     * Method for processing a Click event for several View
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Any view that is neither the comment icon nor the checkbox, such
        // as the overlay, falls through to markContentAsChecked.
        int id = v.getId();
        if (R.id.content_file_item_comment == id) {
            // Passes the keyed tag (mIndex) first and the plain tag (row position) second.
            mParentAdapter.notifyEditCommentFile((int) v.getTag(R.id.content_file_item_comment), (int) v.getTag());
        } else if (R.id.content_file_item_checkbox == id) {
            // The checkbox has already toggled itself, so only the overlay is flipped and the
            // box's new state is reported.
            View filterParent = (View) v.getParent();
            View filterView = filterParent.findViewById(R.id.content_file_item_filterview);
            filterView.setActivated(!filterView.isActivated());
            mOnCheckboxClicked.onCheckboxClicked((String) v.getTag(), ((CheckBox) v).isChecked());
        } else {
            markContentAsChecked(v);
        }
    }

    /**
     * Used when the tap did not land on the checkbox itself, so the box is toggled in code and the
     * overlay is kept in step. If the row has no checkbox, nothing happens.
     */
    private void markContentAsChecked(View v) {
        View parent = (View) v.getParent();
        CheckBox cb = parent.findViewById(R.id.content_file_item_checkbox);
        View filterView = parent.findViewById(R.id.content_file_item_filterview);
        if (cb != null) {
            boolean isCbChecked = !cb.isChecked();
            cb.setChecked(isCbChecked);
            filterView.setActivated(isCbChecked);
            mOnCheckboxClicked.onCheckboxClicked((String) cb.getTag(), isCbChecked);
        }
    }
    
    /**
     * Refreshes the parent too, so the enclosing group list redraws whenever this file list
     * changes.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(mParentAdapter != null) {
            mParentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the parent adapter and takes its start config
     *
     * @param parentAdapter  link on ParentAdapter (ContentListExpandableAdapter)
     */
    public void setParentAdapter(ContentListExpandableAdapter parentAdapter) {
        mParentAdapter = parentAdapter;
        // The parent must already be able to return its start config, because bindFileView reads
        // it later.
        mStartConfig = mParentAdapter.getStartConfig();
    }

    public void setOnAddNewContentListener(ContentListExpandableAdapter.OnContentFileEdit fileEdit) {
        mOnContentFileEditListener = fileEdit;
    }

    /**
     * Long-pressing toggles the selection like an overlay tap; returning true consumes the event.
     */
    @Override
    public boolean onLongClick(View view) {
        markContentAsChecked(view);
        return true;
    }

    /**
     * True for redesign outside review mode; newView then builds index 0 as the add-photo row.
     */
    public boolean isExtraItem() {
        return  mIsRedesign && !mIsReviewMode;
    }

    public void setOnCheckBoxClicked(OnCheckboxClicked onCheckboxClicked) {
        this.mOnCheckboxClicked = onCheckboxClicked;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, -1.
        return -1;
    }
}
