/*
 * Lays out a table section's items vertically, one view per item created by SectionItemFactory,
 * with this view passed in as the popup listener. Saved popup data is forwarded to the table's
 * listener. When init runs with saved dialog data, it looks for that dialog's fragment by tag. If
 * the fragment is still shown, the picker is reattached to the widget at the saved position; if
 * not, the saved data is reset. init must be called after construction, and the context must be a
 * FragmentActivity.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.components.SectionItemFactory;
import com.solroren.sw.module.questionnaire.widgets.DateInputWidget;
import com.solroren.sw.module.questionnaire.widgets.DateTimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;
import com.solroren.sw.module.questionnaire.widgets.TimeInputWidget;

import java.util.List;

public class QRegularView extends LinearLayout implements OnSaveLastPopUpDataListener
{
    private Section section;
    private boolean isReview;
    private QTableView.OnSaveLastDialogDataListener onSaveLastDialogDataListener;
    /**
     * Describes the last date or time dialog opened from this section, given by its tag and item
     * position; init sets it to null when that dialog no longer exists.
     */
    private SectionItemData sectionItemData;

    public QRegularView(Context context, Section section,
                        QTableView.OnSaveLastDialogDataListener onSaveLastDialogDataListener,
                        SectionItemData sectionItemData, boolean isReview) {
        super(context);
        this.section = section;
        this.onSaveLastDialogDataListener = onSaveLastDialogDataListener;
        this.sectionItemData = sectionItemData;
        this.isReview = isReview;
        this.setOrientation(VERTICAL);
    }

    @Override
    public void onSaveLastPopUpData(SectionItemData data) {
        // Passes popup data from the item widgets up to the table-level listener unchanged.
        onSaveLastDialogDataListener.onSaveLastDialogData(data);
    }

    public void init() {
        DialogFragment fragment = null;
        // When the tagged fragment is gone, both the listener and this view drop the saved data,
        // so nothing below tries to rebind.
        if (sectionItemData != null) {
            fragment = (DialogFragment) ((FragmentActivity) getContext())
                    .getSupportFragmentManager().findFragmentByTag(sectionItemData.getDialogTag());
            if (fragment == null) {
                onSaveLastDialogDataListener.onResetLastDialogData();
                sectionItemData = null;
            }
        }
        List<SectionItem> itemsList = section.getItemList();
        if (itemsList != null) {
            // The index i counts every item, including ones with no view, so it matches the
            // item-list position stored in sectionItemData.
            for (int i = 0; i < itemsList.size(); i++) {
                final SectionItem item = itemsList.get(i);
                View view = SectionItemFactory.createView(getContext(), item, this, i, isReview);
                if (view != null) {
                    this.addView(view);
                }
                if (view != null && sectionItemData != null && i == sectionItemData.getViewGroupPosition()) {
                    // The view at the saved position is expected to be a date, time or date-time
                    // widget, handled through the common DateTimeInputWidget type.
                    DateTimeInputWidget viewWithPopup = (view instanceof DateInputWidget)
                            ? (DateInputWidget) view
                            : (view instanceof TimeInputWidget) ? (TimeInputWidget) view : (DateTimeInputWidget) view;
                    // The dialog must match both the tag and the fragment class: a date picker
                    // gets a positive-button listener feeding onDateSet, and a time picker gets
                    // the widget's time-set listener.
                    if (fragment instanceof MaterialDatePicker &&
                            sectionItemData.getDialogTag().equals("DIALOG_TAG_DATE_PICKER")) {
                        ((MaterialDatePicker<Long>) fragment).addOnPositiveButtonClickListener(viewWithPopup::onDateSet);
                    } else if (fragment instanceof TimePickerDialog &&
                            sectionItemData.getDialogTag().equals("DIALOG_TAG_TIME_PICKER")) {
                        TimePickerDialog timePickerDialog = (TimePickerDialog) fragment;
                        timePickerDialog.setOnTimeSetListener(viewWithPopup.getTimeSetListener());
                    }
                }
            }
        }
    }
}
