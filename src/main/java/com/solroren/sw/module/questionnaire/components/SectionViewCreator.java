/*
 * Builds the Android view for one Section according to its page type. create sends tables, report
 * pages, recommendation pages and all other pages to their own builders, with other pages shown as
 * a scrolling regular view. Table and regular pages return an empty-state view instead when they
 * have nothing to show, and regular pages of an overlapped section get their child views disabled.
 */
package com.solroren.sw.module.questionnaire.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.Utils;
import com.solroren.sw.module.questionnaire.recommendation.RecommendationView;
import com.solroren.sw.module.questionnaire.table_quest.QRegularView;
import com.solroren.sw.module.questionnaire.table_quest.QTableView;
import com.solroren.sw.module.questionnaire.widgets.SectionReportView;
import com.solroren.sw.module.questionnaire.widgets.SectionUrlView;

import java.util.List;

public class SectionViewCreator {
    /**
     * Serves both as the 1x1 size of the hidden focus holder and as the first child index checked
     * for visible content, because the holder is the regular view's first child.
     */
    private static final int SIZE_1_PX = 1;

    public static View create(Context context, Section mSection, QTableView.OnSaveLastDialogDataListener mOnOpenPopupListener,
                              SectionItemData mDataForPopUp, boolean isOverlapped, int mFrom, List<Integer> notReadOnlySections, QTableView.OnSaveLastScrolledPosition mOnScrollListener, int mLastPosition, QTableView.OnClick mOnClick) {
        final View result;
        // Tables go to createTabularSection; report pages become a URL view when marked as web
        // pages and a report view otherwise; recommendation pages get a RecommendationView; every
        // other type, such as item lists, is built as a regular scrolling page.
        if (mSection.isTable()) {
            result = createTabularSection(context, mSection, mOnOpenPopupListener,
                    mDataForPopUp, isOverlapped,
                    mFrom, notReadOnlySections, mOnScrollListener, mLastPosition, mOnClick);
        } else
            if (mSection.isReport())
                if (mSection.isWebPage())
                    result = createUrlSection(context, mSection);
                else
                    result = createReportSection(context, mSection);
            else if(mSection.isRecommendation())
                result = createRecommendationSection(context, mSection);
        else
            result = createRegularSection(context, mSection, mOnOpenPopupListener,
                    mDataForPopUp, isOverlapped);
        return result;
    }

    private static View createRegularSection(Context context, Section mSection, QTableView.OnSaveLastDialogDataListener mOnOpenPopupListener,
                                             SectionItemData mDataForPopUp, boolean isOverlapped) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFocusableInTouchMode(true);
        LinearLayout simpleSectionView = createSimpleRegularSection(context, mSection,
                mOnOpenPopupListener, mDataForPopUp, isOverlapped);
        // An overlapped section is shown with its child views disabled.
        if (isOverlapped)
            Utils.disableViews(simpleSectionView);

        // If no item row is visible, the empty-state layout is returned and the scroll view is
        // thrown away.
        if (showRegularEmptyView(simpleSectionView))
            return LayoutInflater.from(context).inflate(R.layout.svm_questionnaire_empty_view, null);
        else
            scrollView.addView(simpleSectionView);
        return scrollView;
    }

    private static View createRecommendationSection(Context context, Section mSection) {
        return new RecommendationView(context, mSection.getOutletId(), mSection.getResponseId());
    }

    private static LinearLayout createSimpleRegularSection(Context context, Section mSection,
                                                          QTableView.OnSaveLastDialogDataListener mOnOpenPopupListener, SectionItemData mDataForPopUp,
                                                          boolean isOverlapped) {
        QRegularView qRegularView = new QRegularView(context, mSection, mOnOpenPopupListener,
                mDataForPopUp, isOverlapped);
        // The focus holder is added before init, so it becomes the first child, which
        // showRegularEmptyView skips.
        addHiddenFocusHolder(context, qRegularView);
        qRegularView.init();

        return qRegularView;
    }

    private static View createTabularSection(Context context, Section mSection, QTableView.OnSaveLastDialogDataListener mOnOpenPopupListener,
                                             SectionItemData mDataForPopUp, boolean isOverlapped, int mFrom, List<Integer> notReadOnlySections,
                                             QTableView.OnSaveLastScrolledPosition mOnScrollListener, int mLastPosition, QTableView.OnClick mOnClick) {
        QTableView qTableView = new QTableView(context, mSection, mOnOpenPopupListener,
                mDataForPopUp, isOverlapped, mFrom, notReadOnlySections, mOnScrollListener, mLastPosition, mOnClick);

        // A table with no data is replaced by a ListViewEmpty carrying the table no-data icon,
        // message and text color.
        if (!qTableView.hasData()) {
            ListViewEmpty emptyView = new ListViewEmpty(context);
            if (mSection.isTable()) {
                emptyView.setIcon(R.drawable.questionnaire_table_no_data);
                emptyView.setMessage(R.string.questionnaire_table_no_data);
                emptyView.setMessageColor(emptyView.getResources().getColor(com.solroren.sw.corelib.R.color._color_black_250));
            }
            return emptyView;
        }

        return qTableView;
    }

    private static View createReportSection(Context context, Section section) {
        SectionReportView r = new SectionReportView(context);
        r.setReportId(section.getReportId(), section.getStepNumber());
        return r;
    }

    private static View createUrlSection(Context context, Section section) {
        return new SectionUrlView(context, section.getUrl());
    }

    /**
     * Returns true when no child after the first is visible, which includes a layout that holds
     * only the focus holder.
     */
    private static boolean showRegularEmptyView(LinearLayout simpleSectionView) {
        boolean isEmpty = true;

        for (int i = SIZE_1_PX; i < simpleSectionView.getChildCount(); i++) {
            if (simpleSectionView.getChildAt(i).getVisibility() == View.VISIBLE) {
                isEmpty = false;
                break;
            }
        }

        return isEmpty;
    }

    /**
     * Appends an empty 1x1 view that can take focus, also in touch mode.
     */
    private static void addHiddenFocusHolder(Context context, LinearLayout rootLayout) {
        View v = new View(context);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        rootLayout.addView(v, SIZE_1_PX, SIZE_1_PX);
    }
}
