/*
 * Feeds a list view with one row per navigation entry held by MainMenuController, reading the
 * entries, badge counts and disable flag from the controller on every call instead of copying
 * them. Each row shows a label resolved through a field-name customizer, an optional count suffix
 * and an icon. A row is greyed out and disabled unless it is the first row or the controller does
 * not ask for disabling. The highlighted row is kept here as a plain index that callers set, and
 * NavItem is the serializable entry type the controller's list holds.
 */
package com.solroren.sw.SWE.main_board;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;

import java.io.Serializable;

public class NavigationMenuAdapter extends BaseAdapter {

    private Context mContext;
    private MainMenuController mMainMenuController;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called with a real
     * index.
     */
    private int mSelectedPosition = -1;

    NavigationMenuAdapter(Context context, MainMenuController mainMenuController) {
        mContext = context;
        mMainMenuController = mainMenuController;
    }

    @Override
    public int getCount() {
        return mMainMenuController.getNavigationMenuItems().size();
    }

    @Override
    public Object getItem(int position) {
        return mMainMenuController.getNavigationMenuItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than staying with an
        // entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Resources resources = mContext.getResources();
        boolean isEnabled = false;

        // A recycled row already carries its ViewHolder as a tag, so only a freshly inflated row
        // looks up its child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mainboard_drawer_row, parent, false);
            holder = new ViewHolder();
            holder.row = convertView;
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            holder.labelView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        NavigationMenuAdapter.NavItem item = mMainMenuController.getNavigationMenuItems().get(position);

        String fieldName;
        // Only the working-day label is resolved through the tracking plugin's mapping; every
        // other label goes through the core mapping.
        if(item.getLabel() == R.string.r_label_working_day) {
            fieldName = FieldsNameCustomizer.getCustomFieldNameById(item.getLabel(),
                    mContext, com.solroren.sw.plugin.tracking.impl.customization.FieldsNameMapping.getResourceIdsMap());
        } else {
            fieldName = FieldsNameCustomizer.getCustomFieldNameById(item.getLabel(),
                    mContext, com.solroren.sw.core.customization.FieldsNameMapping.getResourceIdsMap());
        }

        if (item.hasBadge()) {
            // The count is looked up by item id, e.g. a label of Orders with a count of 3 becomes
            // "Orders  (3)".
            fieldName += "  " + "(" + mMainMenuController.getBadgeCountMap().get(item.getId()) + ")";
        }
        holder.labelView.setText(fieldName);
        // A new drawable from the shared constant state gives each row its own instance of the
        // cached icon resource.
        Drawable style = resources.getDrawable(item.getIcon()).getConstantState().newDrawable();
        if (position == 0 || !mMainMenuController.isNeedToDisable())
            isEnabled = true;

        // The selected row gets a dark background and blue text even when disabled; other rows use
        // the selector background and black or grey text depending on whether they are enabled.
        holder.row.setBackgroundResource(position == mSelectedPosition ? R.color._color_black_75 : R.drawable.c__ab_items_selector);
        holder.labelView.setTextColor(position == mSelectedPosition ? resources.getColor(R.color._color_blue) : resources.getColor(isEnabled ? R.color._color_black_950 : R.color.text_color_grey));
        holder.imageView.setImageDrawable(style);

        convertView.setEnabled(isEnabled);
        return convertView;
    }

    /**
     * Only stores the index; rows change colour the next time getView runs for them.
     */
    public void setSelectedPosition(int selectedPosition){
        mSelectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    private class ViewHolder {
        public ImageView imageView;
        public TextView labelView;
        public View row;
    }

    public static class NavItem implements Serializable{

        private int id;
        private int label;
        private final int icon;
        private String tag;

        public NavItem(int id, int label, int icon, String tag) {
            this.id = id;
            this.label = label;
            this.icon = icon;
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public int getLabel() {
            return label;
        }

        public void setLabel(int label) {
            this.label = label;
        }

        public int getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Always false here, so the adapter adds no count suffix for a plain NavItem.
         */
        public boolean hasBadge() {
            return false;
        }
    }
}
