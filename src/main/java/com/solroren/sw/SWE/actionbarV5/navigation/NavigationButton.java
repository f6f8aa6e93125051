/*
 * A RelativeLayout that inflates its own layout holding a save indicator and an area with filter,
 * sort and search indicators. It starts hidden, and initNavigationButton decides from its flags
 * whether the button, the indicator area and each indicator are shown. The set...IndicatorState
 * methods swap an indicator between its on and off image, and setSelectedPage highlights the
 * background of one indicator. setSaveVisibility toggles only the save indicator and keeps the
 * button visible when the indicator area is still shown. All views are looked up once in the
 * constructor, so every later call relies on those ids existing in the inflated layout.
 */
package com.solroren.sw.SWE.actionbarV5.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solroren.sw.SWE.R;

public class NavigationButton extends RelativeLayout
{
    private final View mSaveIndicator;
    /**
     * Its visibility is what setSaveVisibility copies to the whole button when the save indicator
     * is hidden.
     */
    private final View mStatesIndicatorArea;
    private final ImageView mFilterIndicator;
    private final ImageView mSortIndicator;
    private final ImageView mSearchIndicator;

    public NavigationButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.sw_actionbar_v5_navigation_button, this, true);
        // Kept hidden until initNavigationButton or setSaveVisibility finds something to show.
        setVisibility(GONE);
        
        mSaveIndicator = findViewById(R.id.sw_actionbar_v5_navigation_save_indic);
        mStatesIndicatorArea = findViewById(R.id.sw_actionbar_v5_navigation_indicator_area);
        
        mFilterIndicator = (ImageView) findViewById(R.id.sw_actionbar_v5_navigation_filter_indic);
        mSortIndicator = (ImageView) findViewById(R.id.sw_actionbar_v5_navigation_sort_indic);
        mSearchIndicator = (ImageView) findViewById(R.id.sw_actionbar_v5_navigation_search_indic);
    }

    public void initNavigationButton(boolean saveVisibility, boolean filterVisibility, boolean searchVisibility,
            boolean sortVisibility, boolean sortOn)
    {
        
        // Visibility is settled first and the sort image is set afterwards, so the image is
        // updated even when sortVisibility is false and the indicator stays hidden.
        initNavigationButton(saveVisibility, filterVisibility, searchVisibility, sortVisibility);
        setSortIndicatorState(sortOn);
    }
    
    
    public void initNavigationButton(boolean saveVisibility, boolean filterVisibility, boolean searchVisibility,
            boolean sortVisibility)
    {
        // The button shows if any flag is true. For example, only saveVisibility true gives a
        // visible button with the save indicator and no indicator area.
        if (saveVisibility || filterVisibility || sortVisibility ||searchVisibility)
        {
            setVisibility(VISIBLE);
            mSaveIndicator.setVisibility(saveVisibility ? VISIBLE : GONE);

            if (filterVisibility || sortVisibility || searchVisibility)
            {
                mStatesIndicatorArea.setVisibility(VISIBLE);
                mFilterIndicator.setVisibility(filterVisibility ? VISIBLE : GONE);
                mSortIndicator.setVisibility(sortVisibility  ? VISIBLE : GONE);
                mSearchIndicator.setVisibility(searchVisibility  ? VISIBLE : GONE);
            }
            else
            {
                mStatesIndicatorArea.setVisibility(GONE);
            }
        }
        else
        {
            // The individual filter, sort and search views keep whatever visibility they had
            // before; only the area and the button are hidden.
            mStatesIndicatorArea.setVisibility(GONE);
            setVisibility(GONE);
        }
    }

    public void setFilterIndicatorState(boolean enabled)
    {
        mFilterIndicator.setImageResource(enabled ? R.drawable.sw_actionbar_v5_filter_indicator_on
                : R.drawable.sw_actionbar_v5_filter_indicator_off);
    }

    public void setSortIndicatorState(boolean enabled)
    {
        mSortIndicator.setImageResource(enabled ? R.drawable.sw_actionbar_v5_sort_indicator_on
                : R.drawable.sw_actionbar_v5_sort_indicator_off);
    }

    public void setSearchIndicatorState(boolean enabled)
    {
        mSearchIndicator.setImageResource(enabled ? R.drawable.sw_actionbar_v5_search_indicator_on
                : R.drawable.sw_actionbar_v5_search_indicator_off);
    }

    public void setSaveVisibility(boolean visible)
    {
        if (visible)
        {
            mSaveIndicator.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
        else
        {
            mSaveIndicator.setVisibility(GONE);
            // If the indicator area is GONE the whole button goes GONE, and if the area is VISIBLE
            // the button stays visible without the save indicator.
            setVisibility(mStatesIndicatorArea.getVisibility());
        }
    }

    /**
     * Position 1 highlights filter, 2 search and 3 sort, the same numbers SmartMenuItemHolder
     * gives those items as ids. Any other value leaves all three backgrounds as they were.
     */
    public void setSelectedPage(int position)
    {
        if (position == 1)
        {
            mFilterIndicator.setBackgroundResource(R.drawable.sw_actionbar_v5_page_indicator_selector);
            // A color of 0 is fully transparent, which clears the highlight from the indicators
            // that are not selected.
            mSearchIndicator.setBackgroundColor(0);
            mSortIndicator.setBackgroundColor(0);
        }
        else if (position == 2)
        {
            mFilterIndicator.setBackgroundColor(0);
            mSearchIndicator.setBackgroundResource(R.drawable.sw_actionbar_v5_page_indicator_selector);
            mSortIndicator.setBackgroundColor(0);
        }
        else if (position == 3)
        {
            mFilterIndicator.setBackgroundColor(0);
            mSearchIndicator.setBackgroundColor(0);
            mSortIndicator.setBackgroundResource(R.drawable.sw_actionbar_v5_page_indicator_selector);
        }
    }
}
