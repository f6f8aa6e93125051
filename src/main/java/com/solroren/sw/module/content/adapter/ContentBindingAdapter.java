/*
 * Lists content-to-entity bindings as rows with a name, a description and a checkbox, and toggles
 * a binding in the database when a row is tapped. newView inflates a row and stores a ViewHolder
 * as its tag. bindView fills the row from mCollection and records its position in the holder.
 * onClick reads that position back to find the model, binds or unbinds through DbContent, flips
 * the model's isBinding flag and refreshes the list.
 */
package com.solroren.sw.module.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.content.ContentBindingModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContent;

import java.util.List;

public class ContentBindingAdapter extends EntityListAdapter<ContentBindingModel> implements View.OnClickListener {

    /**
     * Holds a row's child views plus the list position the row currently shows, so a recycled row
     * resolves to its current item.
     */
    private static class ViewHolder {
        TextView mContentName;
        TextView mDescription;
        CheckBox mCheck;
        int mPosition;
    }

    public ContentBindingAdapter(Context context, List<ContentBindingModel> rows) {
        super(context, rows);

    }

    @Override
    protected View newView(ViewGroup parent, int pos) {
        View view;
        ViewHolder holder = new ViewHolder();
        view = LayoutInflater.from(mContext).inflate(R.layout.content_binding_list_item, parent, false);
        holder.mContentName = view.findViewById(R.id.content_binding_name);
        holder.mCheck = view.findViewById(R.id.content_binding_check);
        holder.mDescription = view.findViewById(R.id.content_binding_description);
        // bindView and onClick cast the tag back to ViewHolder, so every row they receive must
        // have been created here.
        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindView(View view, int pos) {
        ViewHolder holder = (ViewHolder) view.getTag();

        ContentBindingModel model = mCollection.get(pos);

        holder.mContentName.setText(model.mContentName);
        holder.mDescription.setText(model.mDescription);
        holder.mCheck.setChecked(model.isBinding);
        // Overwritten on every bind because row views are reused; onClick depends on this value
        // being current.
        holder.mPosition = pos;
        // The whole row is the click target, not the checkbox, and the adapter itself handles the
        // tap.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        ContentBindingModel model = mCollection.get(viewHolder.mPosition);
        // The model flag, not the checkbox, picks the call: isBinding true unbinds, then the flag
        // becomes false and the refresh unchecks the box. If the database call throws, the flag is
        // never flipped.
        if(model.isBinding) {
            DbContent.unBindContentFromEntity(model.mContentId, model.mEntityId, model.mEntityTypeId);
        } else {
            DbContent.bindContentToEntity(model.mContentId, model.mEntityId, model.mEntityTypeId);
        }
        model.isBinding = !model.isBinding;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, -1.
        return -1;
    }
}
