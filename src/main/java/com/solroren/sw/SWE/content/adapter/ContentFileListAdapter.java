/*
 * Shows content files as rows with a name, a thumbnail and an optional comment icon, as a child
 * list of a ContentListExpandableAdapter. Local .jpg and .mp4 files get thumbnails through
 * Universal Image Loader, with display options that depend on the constructor; other files show
 * placeholder drawables. Taps on the comment icon go up to the parent adapter with the group index
 * and row position, and data-set changes are passed on to the parent as well. setParentAdapter
 * must run before comment taps, and before binding when add mode is on, since those paths use
 * mParentAdapter and mStartConfig.
 */
package com.solroren.sw.SWE.content.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.ContentFragment;
import com.solroren.sw.SWE.content.EntityArg;
import com.solroren.sw.SWE.content.db.ContentFileModel;
import com.solroren.sw.SWE.content.widget.StretchImageView;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.DbCollection;

public class ContentFileListAdapter extends DbCollectionAdapter<ContentFileModel> implements View.OnClickListener {

    private ContentListExpandableAdapter mParentAdapter;
    private AlertDialog mAddDialog;
    private EditText mNewComment;
    private DisplayImageOptions mOptions;
    /**
     * Copied into each comment icon only in newView, so only rows created after setIndex carry a
     * new value.
     */
    private int mIndex;
    private EntityArg mStartConfig;
    /**
     * When true, names always use the normal typeface and type 0 files without a comment can show
     * the new-comment icon.
     */
    private boolean mAddAbilty;
    private ContentFileModel mLastSelected;

    public ContentFileListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        initConfig();
    }

    /**
     * Used by the add-mode variant: broken preview while loading, file preview on failure, exact
     * scaling with RGB_565 bitmaps, EXIF honoured; mStartConfig comes later from setParentAdapter.
     */
    public ContentFileListAdapter(Context context, DbCollection<ContentFileModel> dbCollection, boolean addAbilty) {
        super(context, dbCollection);
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable._ic_preview_broken)
                .showImageOnFail(R.drawable._ic_preview_file)
                .delayBeforeLoading(1000)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
        mAddAbilty = addAbilty;
    }

    public ContentFileListAdapter(Context context, Cursor c, ImageLoader imageLoader) {
        super(context, c);
        initConfig();
    }

    public void setIndex(int index){
        mIndex = index;
    }

    /**
     * Options for the cursor constructors: a no-image placeholder while loading, no failure image,
     * power-of-two downsampling and ARGB_8888 bitmaps.
     */
    private void initConfig() {
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_no_image)
                .delayBeforeLoading(1000)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }

    private static class ViewHolder {
        TextView mContentFileName;
        StretchImageView mIcon;
        ImageView mComment;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder();
        View rowView = LayoutInflater.from(mContext).inflate(
                R.layout.content_file_item, parent, false);

        viewHolder.mContentFileName = (TextView) rowView
                .findViewById(R.id.content_file_item_name);
        viewHolder.mIcon = (StretchImageView) rowView.findViewById(R.id.content_file_item_icon);
        viewHolder.mComment = (ImageView) rowView.findViewById(R.id.content_file_item_comment);
        viewHolder.mComment.setOnClickListener(this);
        // onClick reads the default tag, set in bindView, as the row position, and the keyed tag
        // below as the group index set through setIndex.
        viewHolder.mComment.setTag(R.id.content_file_item_comment, mIndex);
        viewHolder.mComment.setFocusable(false);

        rowView.setTag(viewHolder);

        return rowView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        ContentFileModel item = mCollection.getItem(position);
        // The plain tag is reset to the row position on every bind, so a recycled comment icon
        // reports the current row.
        viewHolder.mComment.setTag(position);
        viewHolder.mContentFileName.setText(item.name);
        // Beyond the bold case: in add mode every name is normal, files with no local path are
        // italic, and viewed files with a local path are normal.
        boolean localPathIsPresent = !TextUtils.isEmpty(item.localPath);
		/* Показываем не просмотренные (новые) файлы жирным шрифтом */
        if (mAddAbilty)
            viewHolder.mContentFileName.setTypeface(null, Typeface.NORMAL);
        else if (!item.isViewed && localPathIsPresent)
            viewHolder.mContentFileName.setTypeface(null, Typeface.BOLD);
        else if (TextUtils.isEmpty(item.localPath))
            viewHolder.mContentFileName.setTypeface(null, Typeface.ITALIC);
        else if (item.isViewed)
            viewHolder.mContentFileName.setTypeface(null, Typeface.NORMAL);

        // True when the local path contains ".mp4" anywhere, e.g. "/a/clip.mp4"; an empty or null
        // path gives false without calling lastIndexOf.
        viewHolder.mIcon.setVideoType(localPathIsPresent ? item.localPath.lastIndexOf(".mp4") != -1 : false);

        // A type 0 file with a null or empty comment shows the new-comment icon only in add mode,
        // when the start config is not read-only and syncStatus is nonzero, and otherwise hides
        // it; any other type or a non-empty comment shows the view icon.
        if (item.type == 0 &&
                (item.comment == null || item.comment.equals(""))) {
            if (mAddAbilty && !mStartConfig.getReadOnly() && item.syncStatus != 0) {
                viewHolder.mComment.setImageResource(R.drawable._ic_comment_new);
                viewHolder.mComment.setVisibility(View.VISIBLE);
            } else
                viewHolder.mComment.setVisibility(View.GONE);
        } else {
            viewHolder.mComment.setImageResource(R.drawable._ic_comment_view);
            viewHolder.mComment.setVisibility(View.VISIBLE);
        }

        // Only ready files with a local path containing ".jpg" or ".mp4" get a loaded, stretchable
        // thumbnail; other ready files show the broken preview and files not ready show the file
        // preview.
        if (item.readyToUse) {
            boolean isImage = false;
            if (localPathIsPresent) {
                isImage = (item.localPath.lastIndexOf(".jpg") != -1) || (item.localPath.lastIndexOf(".mp4") != -1);
            }
            if (isImage && localPathIsPresent) {
                viewHolder.mIcon.setAllowStretch(true);
                loadImage(item, viewHolder.mIcon);
            } else {
                viewHolder.mIcon.setAllowStretch(false);
                viewHolder.mIcon.setImageResource(R.drawable._ic_preview_broken);
            }
        } else {
            viewHolder.mIcon.setAllowStretch(false);
            viewHolder.mIcon.setImageResource(R.drawable._ic_preview_file);
        }
    }

    private void loadImage(ContentFileModel file, ImageView icon) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = ContentFragment.getConfiguretion(mContext);
            ImageLoader.getInstance().init(config);
        }
        ImageLoader.getInstance().displayImage("file://" + file.localPath, icon, mOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_file_item_comment:
                // The keyed tag is the group index set in newView and the plain tag is the row
                // position set in bindView.
                mParentAdapter.notifyEditCommentFile(
                        (Integer) v.getTag(R.id.content_file_item_comment),
                        (Integer) v.getTag());
                break;

            default:
                break;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The parent is redrawn as well so the expandable list shows the change; the null check
        // covers calls before setParentAdapter.
        super.notifyDataSetChanged();
        if (mParentAdapter != null)
            mParentAdapter.notifyDataSetChanged();
    }

    public void setParentAdapter(ContentListExpandableAdapter adapter) {
        mParentAdapter = adapter;
        // Reads the start config here, so the parent must already hold it when this is called.
        mStartConfig = mParentAdapter.getStartConfig();
    }
}
