/*
 * Renders icon buttons as grid cells. Each getView call builds a cell and fills in the title,
 * icon, id and badge from the button at that position. The icon is greyed out for positions that
 * the inherited isEnabled reports as disabled.
 */
package com.solroren.sw.SWE.main_board;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.plugin.IconButtonAdapter;
import com.solroren.sw.pluginApi.IIconButton;

import java.util.ArrayList;

public class GridButtonAdapter extends IconButtonAdapter {

    public GridButtonAdapter(Context mContext, IIconButton[] mIconButtons, ArrayList<IIconButton> values) {
        super(mContext, mIconButtons, values);
    }

    /**
     * Returning false makes adapter views call isEnabled(position) for each item instead of
     * treating every item as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup root) {
        LayoutInflater li = LayoutInflater.from(mContext);
        // A new cell is inflated on every call, and contentView is not reused.
        LinearLayout textViewLayout = (LinearLayout) li.inflate(R.layout.item_grid_button, root, false);
        TextView tv = (TextView) textViewLayout.findViewById(R.id.item_grid_button_text_view);
        TextView tvBadge = (TextView) textViewLayout.findViewById(R.id.item_grid_button_badge_text);
        IIconButton btn = getItem(position);
        tv.setText(btn.getTitle(mContext));
        Drawable iconButton = btn.getIcon(mContext);
        // DST leaves the icon as drawn, while SRC_IN paints its opaque pixels in the grey colour,
        // so disabled positions show a flat grey icon.
        PorterDuff.Mode mode = isEnabled(position) ? PorterDuff.Mode.DST : PorterDuff.Mode.SRC_IN;
        // mutate gives this icon its own state, so the colour filter does not spread to other
        // users of the same drawable.
        iconButton.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_black_250), mode));
        tv.setCompoundDrawablesWithIntrinsicBounds(null, iconButton, null, null);
        // The text view's enabled flag comes from the button itself, which is separate from the
        // position-based check used for the tint.
        tv.setEnabled(btn.isEnabled());
        tv.setId(btn.getButtonId());
        tvBadge.setVisibility(btn.hasBadge() ? View.VISIBLE : View.GONE);
        // Badge text and background are set only when the badge is shown.
        if (btn.hasBadge()) {
            tvBadge.setText(String.valueOf(btn.getBadgeNumber()));
            tvBadge.setBackgroundResource(btn.getBadgeBackground());
        }
        return textViewLayout;
    }

}
