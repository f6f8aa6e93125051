package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The document screen's execution date: its field opens the date picker, a day picked there is the order's execution date. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDatePickedTest {

    @Test
    public void dayPickedIsTheExecutionDate() throws Exception {
        FragmentActivity doc = openDocument("docdate");
        MaterialDatePicker<?> picker = openPicker(doc);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1); // tomorrow, in the month the picker opens on or the next
        pickDay(picker.getDialog().getWindow().getDecorView(), day);
        confirm(picker);

        assertEquals(isoDay(day), savedExecutionDate(doc));
    }

    /** In a zone behind UTC the picker opens on the field's day: a day picked, then the picker opened again and confirmed as it opens, keeps that day. */
    @Test
    public void reopenedPickerKeepsTheDayBehindUtc() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            FragmentActivity doc = openDocument("docdatezone");
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, 1);
            MaterialDatePicker<?> picker = openPicker(doc);
            pickDay(picker.getDialog().getWindow().getDecorView(), day);
            confirm(picker);
            confirm(openPicker(doc));

            assertEquals(isoDay(day), savedExecutionDate(doc));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    private static FragmentActivity openDocument(String db) throws Exception {
        Visit.open(db);
        Visit.orderRefs();
        return Visit.start(shadowOf((Activity) Visit.start(Visit.ordering())).getNextStartedActivity());
    }

    private static MaterialDatePicker<?> openPicker(FragmentActivity doc) {
        doc.findViewById(R.id.frg_document_preference_execute_to).performClick();
        Visit.idle();
        return (MaterialDatePicker<?>) doc.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_DATE_PICKER");
    }

    private static void confirm(MaterialDatePicker<?> picker) {
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        Visit.idle();
    }

    /** Saves the document and reads back the execution date stored for its order. */
    private static String savedExecutionDate(FragmentActivity doc) {
        ((Toolbar) doc.findViewById(R.id.fragment_toolbar)).getMenu().performIdentifierAction(R.id.document_pref_menu_action_bar_done, 0);
        Visit.idle();
        long orderNo = shadowOf(doc).getResultIntent().getLongExtra(DocumentPrefFragment.EXTRAS_ORDER_NO, -2);
        return MainDbProvider.queryForString("select date(OrderExecutionDate) from tblOutletOrderH where OrderNo = ?", orderNo);
    }

    private static String isoDay(Calendar day) {
        return String.format("%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    /** Taps the day in the month grid of the picker that holds it (the picker's grids: days of week, then months). */
    private static void pickDay(android.view.View v, Calendar day) {
        if (v instanceof GridView) {
            GridView month = (GridView) v;
            for (int i = 0; i < month.getCount(); i++)
                if (sameDay(month.getItemAtPosition(i), day)) {
                    month.performItemClick(month.getChildAt(i - month.getFirstVisiblePosition()), i, month.getItemIdAtPosition(i));
                    return;
                }
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) pickDay(((android.view.ViewGroup) v).getChildAt(i), day);
    }

    private static boolean sameDay(Object item, Calendar day) {
        if (!(item instanceof Long)) return false;
        Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis((Long) item);
        return c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

}
