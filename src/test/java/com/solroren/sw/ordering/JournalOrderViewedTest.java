package com.solroren.sw.ordering;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The journal's long-press menu on a saved order, and its "view": the visit screen shows that order from the old data layer. */
@RunWith(RobolectricTestRunner.class)
public class JournalOrderViewedTest {

    @Test
    public void viewShowsTheSavedOrder() throws Exception {
        Visit.open("journalview");
        Visit.orderRefs();
        Visit.savedOrder(9001);
        com.solroren.dbProviders.MainDbProvider.execSQL("update tblOutletOrderH set Comments = ?, ResponsiblePerson = ? where OrderNo = 9001", "Deliver before noon", "J. Smith");
        // the order's unit choices, as a sync delivers them
        com.solroren.dbProviders.MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue, Status) values('tblOutletOrderH', 'ConsumerUnit', '0', ?, 2)", "Base unit");
        Activity journal = Visit.journal();

        ExpandableListView list = Visit.find(journal.getWindow().getDecorView(), ExpandableListView.class);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Visit.idle();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView view = menu.findViewById(R.id.order_details_view_btn);
        assertTrue("the menu's view item has no text", view.getText().length() > 0);
        view.performClick();
        Intent intent = shadowOf(journal).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(VisitFlipperActivity.class.getName()));

        Activity visit = Visit.start(intent);
        Visit.print(visit);
        String texts = Visit.texts(visit);
        assertTrue("the order's header is not shown", texts.contains("Deliver before noon") && texts.contains("J. Smith"));
    }
}
