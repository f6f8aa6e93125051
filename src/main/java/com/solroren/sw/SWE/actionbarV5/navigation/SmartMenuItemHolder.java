/*
 * Builds and owns the ordered list of SmartMenuItems for a three-column grid of action icons,
 * sized from the given width and height. The constructor first loads the shared bitmaps through
 * ActBarIcons.init and then adds items row by row. getMenuItem, setEnable and setSelected take a
 * list position, not an item id. Selection is tracked by a single position, with -1 meaning
 * nothing is selected. destroy recycles the bitmaps of every item. Because the enum keeps them in
 * static state, the next init decodes them again.
 */
package com.solroren.sw.SWE.actionbarV5.navigation;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class SmartMenuItemHolder
{
    /**
     * -1 means no item is selected. setSelected and getSelectedItem both check for it.
     */
    private int mSelectedItemPosition = -1;
    private ArrayList<SmartMenuItem> mMenuArray = new ArrayList<SmartMenuItem>();

    public SmartMenuItemHolder(Resources res, float width, float height, boolean filterEn, boolean searchEn,
            boolean sortEn, boolean saveEn, boolean saveAsTemplateEn, boolean isTemplate)
    {
        float x;
        float y;
        // Icon size is a quarter of the width and rows are spaced in eighths of the height. For
        // example, width 400 and height 800 give size 100 and yInc 100.
        int size = (int)(width / 4);
        float yInc = height / 8;
        float xInc = 0;
        // In any non-portrait orientation every column shifts right by twice the width. With width
        // 400 and size 100, the columns land at 875, 1000 and 1125 instead of 75, 200 and 325.
        if (res.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
        {
            xInc = width * 2;
        }
        String label;
        ActBarIcons.init(res, size);
        
            // The first row is at 2.5*yInc, with the left column at 0.75*size, the middle at
            // width/2 and the right at width - 0.75*size, each plus xInc.
            x = (xInc + size * 0.75f);
            y = yInc * 2.5f;
            label = res.getString(ActBarIcons.SORT_ICON.getLabelRes());
            // List positions 0, 1 and 2 hold ids 3, 2 and 1, so a position and an id differ for
            // most items.
            mMenuArray.add(new SmartMenuItem(3, label, ActBarIcons.SORT_ICON.getEnabledId(),
                    ActBarIcons.SORT_ICON.getDisabledId(), ActBarIcons.SORT_ICON.getEnabled(),
                    ActBarIcons.SORT_ICON.getDisabled(), size, x, y, sortEn));

            x = (xInc + width / 2);
            label = res.getString(ActBarIcons.SEARCH_ICON.getLabelRes());
            mMenuArray.add(new SmartMenuItem(2, label, ActBarIcons.SEARCH_ICON.getEnabledId(),
                    ActBarIcons.SEARCH_ICON.getDisabledId(), ActBarIcons.SEARCH_ICON.getEnabled(),
                    ActBarIcons.SEARCH_ICON.getDisabled(), size, x, y, searchEn));

            x = (width - size * 0.75f + xInc);
            label = res.getString(ActBarIcons.FILTER_ICON.getLabelRes());
            mMenuArray.add(new SmartMenuItem(1, label, ActBarIcons.FILTER_ICON.getEnabledId(),
                    ActBarIcons.FILTER_ICON.getDisabledId(), ActBarIcons.FILTER_ICON.getEnabled(),
                    ActBarIcons.FILTER_ICON.getDisabled(), size, x, y, filterEn));

            x = (xInc + size * 0.75f);
            // The second row, at 4*yInc, holds the clean actions. Each one shares the enabled flag
            // of the action above it.
            y = yInc * 4f;
            label = res.getString(ActBarIcons.SORT_CLEAN_ICON.getLabelRes());
            mMenuArray.add(new SmartMenuItem(6, label, ActBarIcons.SORT_CLEAN_ICON.getEnabledId(),
                    ActBarIcons.SORT_CLEAN_ICON.getDisabledId(), ActBarIcons.SORT_CLEAN_ICON.getEnabled(),
                    ActBarIcons.SORT_CLEAN_ICON.getDisabled(), size, x, y, sortEn));

            x = (xInc + width / 2);
            label = res.getString(ActBarIcons.SEARCH_CLEAN_ICON.getLabelRes());
            mMenuArray.add(new SmartMenuItem(5, label, ActBarIcons.SEARCH_CLEAN_ICON.getEnabledId(),
                    ActBarIcons.SEARCH_CLEAN_ICON.getDisabledId(), ActBarIcons.SEARCH_CLEAN_ICON.getEnabled(),
                    ActBarIcons.SEARCH_CLEAN_ICON.getDisabled(), size, x, y, searchEn));

            x = (width - size * 0.75f + xInc);
            label = res.getString(ActBarIcons.FILTER_CLEAN_ICON.getLabelRes());
            mMenuArray.add(new SmartMenuItem(4, label, ActBarIcons.FILTER_CLEAN_ICON.getEnabledId(),
                    ActBarIcons.FILTER_CLEAN_ICON.getDisabledId(), ActBarIcons.FILTER_CLEAN_ICON.getEnabled(),
                    ActBarIcons.FILTER_CLEAN_ICON.getDisabled(), size, x, y, filterEn));

            x = (xInc + size * 0.75f);
            // The third row is at 5.5*yInc. Its left slot is save-as-template for templates and
            // clean-all otherwise.
            y = yInc * 5.5f;
            if (isTemplate)
            {
                // save as a template icon
                label = res.getString(ActBarIcons.SAVE_AS_TEMPLATE_ICON.getLabelRes());
                mMenuArray.add(new SmartMenuItem(9, label, ActBarIcons.SAVE_AS_TEMPLATE_ICON.getEnabledId(),
                        ActBarIcons.SAVE_AS_TEMPLATE_ICON.getDisabledId(), ActBarIcons.SAVE_AS_TEMPLATE_ICON.getEnabled(),
                        ActBarIcons.SAVE_AS_TEMPLATE_ICON.getDisabled(), size, x, y, saveAsTemplateEn));
            }
            else
            {
                // all clean icon
                label = res.getString(ActBarIcons.ALL_CLEAN_ICON.getLabelRes());
                // Clean-all is enabled when any of filter, search or sort is enabled.
                boolean cleanAllEntered = filterEn || searchEn || sortEn;
                mMenuArray.add(new SmartMenuItem(7, label, ActBarIcons.ALL_CLEAN_ICON.getEnabledId(),
                        ActBarIcons.ALL_CLEAN_ICON.getDisabledId(), ActBarIcons.ALL_CLEAN_ICON.getEnabled(),
                        ActBarIcons.ALL_CLEAN_ICON.getDisabled(), size, x, y, cleanAllEntered));
            }
            x = (xInc + width / 2);
            label = res.getString(ActBarIcons.SAVE_AND_SEND_ICON.getLabelRes());
            // Save-and-send is always created disabled. setEnable at its position can turn it on
            // later.
            mMenuArray.add(new SmartMenuItem(8, label, ActBarIcons.SAVE_AND_SEND_ICON.getEnabledId(),
                    ActBarIcons.SAVE_AND_SEND_ICON.getDisabledId(), ActBarIcons.SAVE_AND_SEND_ICON.getEnabled(),
                    ActBarIcons.SAVE_AND_SEND_ICON.getDisabled(), size, x, y, false));

            x = (width - size * 0.75f + xInc);
            label = res.getString(ActBarIcons.SAVE_ICON.getLabelRes());
            mMenuArray.add(new SmartMenuItem(0, label, ActBarIcons.SAVE_ICON.getEnabledId(),
                    ActBarIcons.SAVE_ICON.getDisabledId(), ActBarIcons.SAVE_ICON.getEnabled(),
                    ActBarIcons.SAVE_ICON.getDisabled(), size, x, y, saveEn));
            
            // Templates move clean-all to a fourth row at 7*yInc. The list then holds 10 items
            // instead of 9, and clean-all sits at position 9 instead of position 6.
            if (isTemplate)
            {
                x = (xInc + size * 0.75f);
                y = yInc * 7f;
                // all clean 
                label = res.getString(ActBarIcons.ALL_CLEAN_ICON.getLabelRes());
                boolean cleanAllEntered = filterEn || searchEn || sortEn;
                mMenuArray.add(new SmartMenuItem(7, label, ActBarIcons.ALL_CLEAN_ICON.getEnabledId(),
                        ActBarIcons.ALL_CLEAN_ICON.getDisabledId(), ActBarIcons.ALL_CLEAN_ICON.getEnabled(),
                        ActBarIcons.ALL_CLEAN_ICON.getDisabled(), size, x, y, cleanAllEntered));      
            }

    }

    public SmartMenuItem getMenuItem(int position)
    {
        // An out-of-range position makes ArrayList throw IndexOutOfBoundsException. -1 is not
        // accepted here.
        return mMenuArray.get(position);
    }

    /**
     * Recycles the icons of all menu items.
     */
    public void destroy()
    {
        if (mMenuArray != null)
        {
            for (SmartMenuItem item : mMenuArray)
            {
                item.destroy();
            }
            // Asks the JVM to collect garbage once all bitmaps have been recycled.
            System.gc();
        }
    }

    public void setEnable(int position, boolean flag)
    {
        mMenuArray.get(position).setEnabled(flag);
    }

    public void setSelected(int position)
    {
        // The old item is unmarked before the new one is marked, so at most one item is flagged as
        // selected. Passing -1 only clears the selection.
        if (mSelectedItemPosition != -1)
        {
            mMenuArray.get(mSelectedItemPosition).setSelected(false);
        }
        if (position != -1)
        {
            mMenuArray.get(position).setSelected(true);
        }
        mSelectedItemPosition = position;
    }

    public int size()
    {
        return mMenuArray.size();
    }

    public int getSelectedItemPosition()
    {
        return mSelectedItemPosition;
    }

    public SmartMenuItem getSelectedItem()
    {
        // Returns null when nothing is selected.
        return mSelectedItemPosition != -1 ? mMenuArray.get(mSelectedItemPosition) : null;
    }

    /* Icons */
    private enum ActBarIcons
    {
        SORT_ICON(R.drawable.sw_actionbar_v5_sort_enabled, R.drawable.sw_actionbar_v5_sort_disabled, 
                R.string.label_sw_actionbar_v5_sort),
        SEARCH_ICON(R.drawable.sw_actionbar_v5_search_enabled, R.drawable.sw_actionbar_v5_search_disabled,
                R.string.label_sw_actionbar_v5_search),
        FILTER_ICON(R.drawable.sw_actionbar_v5_filter_enabled, R.drawable.sw_actionbar_v5_filter_disabled,
                R.string.label_sw_actionbar_v5_filter),
        SORT_CLEAN_ICON(R.drawable.sw_actionbar_v5_sort_clean_enabled, R.drawable.sw_actionbar_v5_sort_clean_disabled,
                R.string.label_sw_actionbar_v5_sort_clean),
        SEARCH_CLEAN_ICON(R.drawable.sw_actionbar_v5_search_clean_enabled,
                R.drawable.sw_actionbar_v5_search_clean_disabled, R.string.label_sw_actionbar_v5_search_clean),
        FILTER_CLEAN_ICON(R.drawable.sw_actionbar_v5_filter_clean_enabled,
                R.drawable.sw_actionbar_v5_filter_clean_disabled, R.string.label_sw_actionbar_v5_filter_clean),
        ALL_CLEAN_ICON(R.drawable.sw_actionbar_v5_clean_all_enabled, R.drawable.sw_actionbar_v5_clean_all_disabled,
                R.string.label_sw_actionbar_v5_clean_all),
        SAVE_ICON(R.drawable.sw_actionbar_v5_save_enabled, R.drawable.sw_actionbar_v5_save_disabled,
                R.string.label_sw_actionbar_v5_save),
        SAVE_AND_SEND_ICON(R.drawable.sw_actionbar_v5_save_and_send_enabled,
                R.drawable.sw_actionbar_v5_save_and_send_disabled, R.string.label_sw_actionbar_v5_save_and_send),
        SAVE_AS_TEMPLATE_ICON(R.drawable.sw_actionbar_v5_save_as_template_enabled,
                R.drawable.sw_actionbar_v5_save_as_template_disabled, R.string.label_sw_actionbar_v5_save_as_template);

        /**
         * Enum constants are singletons, so these bitmaps are shared by every holder and item
         * built from them.
         */
        private Bitmap disabled;
        private Bitmap enabled;

        private int enabledRes;
        private int disabledRes;

        private int labelRes;

        public Bitmap getDisabled()
        {
            return disabled;
        }

        public Bitmap getEnabled()
        {
            return enabled;
        }

        public int getDisabledId()
        {
            return disabledRes;
        }

        public int getEnabledId()
        {
            return enabledRes;
        }

        public int getLabelRes()
        {
            return labelRes;
        }

        private ActBarIcons(int enabled, int disabled, int label)
        {
            this.enabledRes = enabled;
            this.disabledRes = disabled;
            this.labelRes = label;
        }

        public static void init(Resources res, int size)
        {
            // The last constant's enabled bitmap stands for the whole set. Every constant is
            // decoded again only when that bitmap is missing or recycled.
            Bitmap last = values()[values().length - 1].enabled;
            
            if (last == null || last.isRecycled())
            {
                for (ActBarIcons item : values())
                {
                    // Each decode replaces the previous reference. Items built earlier keep
                    // whatever bitmap they were given.
                    item.disabled = BitmapFactory.decodeResource(res, item.disabledRes);
                    item.enabled = BitmapFactory.decodeResource(res, item.enabledRes);
                }
            }
        }
    }
}
