/*
 * List adapter base for icon buttons. The constructor keeps only buttons whose isVisible is true,
 * built-in ones first and plug-in ones after, and the count, item, id and enabled lookups all read
 * that filtered list; building the views is left to subclasses.
 */
package com.solroren.sw.SWE.plugin;

import android.content.Context;
import android.widget.BaseAdapter;

import com.solroren.sw.pluginApi.IIconButton;

import java.util.ArrayList;

public abstract class IconButtonAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final ArrayList<IIconButton> mButtons;

    /**
     * @param context - application context
     * @param buttons - array of buttons
     */
    public IconButtonAdapter(Context context, IIconButton[] buttons, ArrayList<IIconButton> pluginItems) {
        this.mContext = context;
        this.mButtons = new ArrayList<IIconButton>();
        // Visibility is checked only here, so a button that becomes visible later shows up only in
        // a new adapter.
        for (IIconButton button : buttons)
            if (button.isVisible())
                mButtons.add(button);
        for (IIconButton pluginItem : pluginItems)
            if (pluginItem.isVisible())
                mButtons.add(pluginItem);
    }

    @Override
    public int getCount() {
        return mButtons.size();
    }

    @Override
    public IIconButton getItem(int i) {
        return mButtons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }
}
