/*
 * Binds a list of ModuleRunnerConfig items to rows inflated from setting_list_item, reusing
 * recycled rows through a ViewHolder kept in the view's tag. For each row, runningCondition
 * decides whether the row is enabled and whether the config's error message is shown, while the
 * title and icon always come from the config.
 */
package com.solroren.sw.corelib.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held as the reference the constructor receives, so getItem and getCount read whatever that
     * list holds at call time.
     */
    private List<ModuleRunnerConfig> mConfigs;

    public SettingsAdapter(Context context, List<ModuleRunnerConfig> configs) {
        mContext = context;
        mConfigs = configs;
    }

    @Override
    public int getCount() {
        return mConfigs.size();
    }

    @Override
    public ModuleRunnerConfig getItem(int position) {
        return mConfigs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the config's hashCode, not from its position.
        return mConfigs.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder created when it was inflated, which saves
            // repeated findViewById lookups.
            holder = (ViewHolder) convertView.getTag();
        }

        ModuleRunnerConfig item = getItem(position);

        boolean isEnabled = item.runningCondition();

        holder.root.setEnabled(isEnabled);

        holder.mTitle.setText(item.getTitle());

        // Visibility is set in both branches because a recycled row may still show the previous
        // item's error state.
        if (!isEnabled) {
            holder.mErrorMessage.setVisibility(View.VISIBLE);
            holder.mErrorMessage.setText(item.getErrorMessage());
        } else {
            holder.mErrorMessage.setVisibility(View.GONE);
        }

        holder.mIcon.setImageResource(item.getIconRes());

        return convertView;
    }

    /**
     * Caches the row root and its three child views so binding a row needs no view lookups.
     */
    private static class ViewHolder {

        View root;
        TextView mTitle;
        TextView mErrorMessage;
        ImageView mIcon;

        ViewHolder(View view) {
            this.root = view;
            mIcon = view.findViewById(R.id.setting_list_item_icon);
            mTitle = view.findViewById(R.id.setting_list_item_name);
            mErrorMessage = view.findViewById(R.id.setting_list_item_error_message);
        }
    }
}
