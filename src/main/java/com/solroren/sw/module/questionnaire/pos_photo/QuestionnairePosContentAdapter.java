/*
 * Shows one POS image in a RecyclerView: the encoded bytes passed in are decoded and loaded into
 * the row's ImageView through Glide, and a tap on the image is forwarded to the listener without
 * arguments.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.module.content.photo_slider.GlideApp;
import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosContentAdapter extends RecyclerView.Adapter<QuestionnairePosContentAdapter.ViewHolder> {

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Encoded image bytes from the database. When null, binding loads nothing and attaches no
     * click listener.
     */
    private byte[] mImageBytes;

    interface OnItemClickListener {
        void onItemClicked();
    }

    QuestionnairePosContentAdapter(Context context, byte[] imageBytes, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mImageBytes = imageBytes;
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public QuestionnairePosContentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new ViewHolder(inflater.inflate(R.layout.questionnaire_rv_content_item, parent, false));

    }

    @Override
    public void onBindViewHolder(final QuestionnairePosContentAdapter.ViewHolder holder, int position) {
        if (mImageBytes != null) {
            GlideApp.with(mContext)
                    .load(mImageBytes)
                    .into(holder.mProductContent);
            // The callback takes no position because the adapter only ever has one item.
            holder.mProductContent.setOnClickListener(v -> mOnItemClickListener.onItemClicked());
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, even when mImageBytes is null. That row is inflated and bound, but gets
        // no image.
        return 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mProductContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mProductContent = itemView.findViewById(R.id.questionnaire_pos_content);
        }
    }
}
