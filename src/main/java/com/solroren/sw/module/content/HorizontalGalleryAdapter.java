/*
 * RecyclerView adapter that inflates one view binding per holder. At bind time it loads the path
 * for that position into the holder's image view with Glide.
 */
package com.solroren.sw.module.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solroren.sw.module.content.databinding.HorizontalGalleryItemBinding;

import java.util.List;

/** Horizontal strip of the photos already saved for the content, one card per file path. */
public class HorizontalGalleryAdapter extends RecyclerView.Adapter<HorizontalGalleryAdapter.Holder> {
    private final Context mContext;
    private final List<String> mPaths;

    public HorizontalGalleryAdapter(Context context, List<String> paths) {
        mContext = context;
        // The list is kept by reference, not copied. If it changes from outside, a matching notify
        // call is needed before the RecyclerView redraws.
        mPaths = paths;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(HorizontalGalleryItemBinding.inflate(LayoutInflater.from(mContext), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Glide.with(context) ties the load to that context's lifecycle. Loading into a recycled
        // view replaces the request that view had before, so an old photo does not land in a
        // reused card.
        Glide.with(mContext).load(mPaths.get(position)).into(holder.binding.horizontalGalleryImage);
    }

    @Override
    public int getItemCount() {
        return mPaths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final HorizontalGalleryItemBinding binding;

        Holder(HorizontalGalleryItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
