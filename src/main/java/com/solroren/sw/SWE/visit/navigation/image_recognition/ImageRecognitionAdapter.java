/*
 * Lists image recognition scenes, one text row per model, showing its name and count through a
 * format string resource. newView inflates the row layout and stores a ViewHolder holding its
 * TextView as the view's tag. bindView reads that tag back, so it only works on views created by
 * newView.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ImageRecognitionAdapter extends EntityListAdapter<ImageRecognitionModel> {

    public ImageRecognitionAdapter(Context ctx, List<ImageRecognitionModel> snapshotList) {
        super(ctx, snapshotList);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_location_row, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The position indexes mCollection directly, so it must be within the adapter's current
        // list.
        ImageRecognitionModel item = mCollection.get(position);

        String nameWithAmount = String.format(
                mContext.getString(R.string.item_photo_location_row_name_format),
                item.name, item.count);
        holder.name.setText(nameWithAmount);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever the list is reordered or
        // shrinks.
        return position;
    }

    private class ViewHolder {
        TextView name;

        public ViewHolder(View v) {
            name = v.findViewById(R.id.item_photo_location_row_name);
        }
    }
}
