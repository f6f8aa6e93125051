/*
 * Builds the view for one section: table sections go to a QTableView, and other sections become a
 * scroll view over a vertical list of item widgets. The list starts with a tiny focusable view,
 * and items whose control type gives no widget are left out.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SectionViewCreator
{
    private static final int SIZE_1_PX = 1;

    public static View create(Context context, Section section)
    {
        View v;
        if (section.isTable())
            v = createTabularSection(context, section);
        else
            v = createRegularSection(context, section);
        return v;
    }

    protected static View createRegularSection(Context context, Section section)
    {
        ScrollView result = new ScrollView(context);
        View sectionView = createSimpleRegularSection(context, section);

        result.addView(sectionView);
        return result;
    }

    protected static View createSimpleRegularSection(Context context, Section section)
    {
        LinearLayout result = new LinearLayout(context);
        result.setOrientation(LinearLayout.VERTICAL);


        addHiddenFocusHolder(context, result);

        for (SectionItem item : section.getList())
        {
            View view = SectionItemFactory.createView(context, item);
            if (view != null)
                result.addView(view);
        }

        return result;
    }

    /**
     * A 1 by 1 pixel focusable view added ahead of the item widgets, so focus can rest somewhere
     * other than an input.
     */
    private static void addHiddenFocusHolder(Context context, LinearLayout layout)
    {
        // tiny focusable view that can take the focus instead of the inputs
        View v = new View(context);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);

        layout.addView(v, 1, SIZE_1_PX);
    }

    public static View createTabularSection(Context context, Section section)
    {
        View result = new QTableView(context, section);
        
        return result;
    }

}
