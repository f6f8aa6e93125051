/*
 * Turns a Section into a page view. Table sections become a QTableView, and the rest become a
 * vertical list of item widgets inside a ScrollView. Either kind is replaced by the shared
 * empty-view layout when there is nothing to show. A regular page starts with a hidden 1×1
 * focusable view, followed by one widget for each item the factory could build.
 */
package com.solroren.sw.general.questionnaire.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.table_quest.QTableView;

public class SectionViewCreator
{

    /**
     * Width and height in pixels of the hidden focus holder view.
     */
    private static final int SIZE_1_PX = 1;

    public static View create(Context context, Section section)
    {
        View view;

        if (section.isTable())
        {
            view = createTabularSection(context, section);
        }
        else
        {
            view = createRegularSection(context, section);// create regular type questionnaire page
        }

        return view;
    }

    /**
     * create regular type questionnaire page
     */
    protected static View createRegularSection(Context context, Section section)
    {
        ScrollView scrollView = new ScrollView(context);
        View result = scrollView;

        LinearLayout group = createSimpleRegularSection(context, section);

        // Emptiness is judged after building, so a section whose items all produce null views or
        // non-visible widgets still shows the empty view.
        if (showRegularEmptyView(group))
        {
            View emptyView = LayoutInflater.from(context).inflate(R.layout.svm_questionnaire_empty_view, null);
            result = emptyView;
        }
        else
        {
            scrollView.addView(group);
        }
        return result;
    }

    public static LinearLayout createSimpleRegularSection(Context context, Section section)
    {
        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);

        // Must stay the first child, because showRegularEmptyView skips index 0 when looking for
        // visible items.
        addHiddenFocusHolder(context, group);

        for (SectionItem sectionItem : section.getItemList())
        {
            View itemView = SectionItemFactory.createView(context,
                    sectionItem); // sectionItem = question

            // !!! question widget can be null
            if (itemView != null)
            {
                group.addView(itemView);
            }
        }
        return group;
    }

    private static boolean showRegularEmptyView(LinearLayout group)
    {
        // True unless some child after the focus holder is VISIBLE; both INVISIBLE and GONE
        // children count as empty.
        boolean result = true;
        int childCount = group.getChildCount();

        // first child - is hidden view (see addHiddenFocusHolder())
        // skip it in empty view checking

        for (int childIndex = 1; childIndex < childCount; childIndex++)
        {
            if (group.getChildAt(childIndex).getVisibility() == View.VISIBLE)
            {
                result = false;
                break;
            }
        }

        return result;
    }

    private static void addHiddenFocusHolder(Context context, LinearLayout group)
    {
        View view = new View(context);

        // Being focusable in touch mode lets this tiny view hold focus instead of one of the item
        // widgets.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        group.addView(view, SIZE_1_PX, SIZE_1_PX);
    }

    /**
     * create table topology questionnaire page
     */
    public static View createTabularSection(Context context, Section section)
    {
        QTableView tableView = new QTableView(context, section);
        View view = tableView;

        // When hasData() reports false, the empty-view layout is returned in place of the table.
        if (!tableView.hasData())
        {
            view = LayoutInflater.from(context).inflate(R.layout.svm_questionnaire_empty_view, null);
        }
        return view;
    }
}
