/*
 * Seeds an outlet's debt through SQL, opens DebtsListActivity and searches the text of the whole
 * screen, gathered by Visit.texts. Preferences -15 and -16 are set to 0 in every test. The
 * parent-company tests also set 385, and 609 in the filter test, then call Preferences.reset
 * before starting the screen. The first test uses its own per-customer debt; the other two build
 * it through parentCompanyDebt, whose invoice dates are passed as SQL expressions.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;
import com.solroren.sw.SWE.directory.debts.DebtsListFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debts directory, opened from the directories board, lists the outlets that owe. */
@RunWith(RobolectricTestRunner.class)
public class DebtsListedTest {

    @Test
    public void outletWithDebtIsListed() throws Exception {
        Visit.open("debts");
        // The outlet's Status is set to 2 and its customer owes 150.5, on invoice 77 dated 10 days
        // ago and due yesterday.
        MainDbProvider.execSQL("update tblOutlets set Status = 2 where OL_Id = ?", Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblOutletDebts(OL_Id, Cust_id, PComp_Id, Debt, CanSale) values(?, ?, ?, 150.5, 1)", Visit.OL_ID, Visit.CUST_ID, "P1");
        MainDbProvider.execSQL("insert into tblOutletDebtsDetails(OL_Id, Cust_Id, Pcomp_id, Debt, DebtDet_Id, Invoice_No, DebtType_id, Date, PlanPayDate, InvoiceSum)"
                + " values(?, ?, ?, 150.5, 1, 77, 1, date('now', '-10 day'), date('now', '-1 day'), 150.5)", Visit.OL_ID, Visit.CUST_ID, "P1");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(-15, 0), (-16, 0)");
        Activity debts = Visit.start(new Intent(RuntimeEnvironment.getApplication(), DebtsListActivity.class));
        String screen = Visit.texts(debts);

        // The check matches "150" in any format, and on failure the message shows the screen's
        // text.
        assertTrue(screen, screen.contains("Corner shop") && screen.contains("150"));
    }

    @Test
    public void payDateFilterCleanedListsEveryDebt() throws Exception {
        parentCompanyDebt("julianday('now', '-10 day')", "julianday('now', '+5 day')");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(-15, 0), (-16, 0), (385, 1), (609, 1)"); // by parent company, as a tree: the pay date filter
        com.solroren.sw.corelib.db.binders.Preferences.reset();
        androidx.fragment.app.FragmentActivity debts = Visit.start(new Intent(RuntimeEnvironment.getApplication(), DebtsListActivity.class));
        DebtsListFragment list = (DebtsListFragment) debts.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The pay date filter is the list's filter at index 1.
        CustomFilter payDate = Visit.filter(list, 1);
        payDate.setFilterValueFromCalendar(java.util.Calendar.getInstance()); // paid by today: the debt due in 5 days goes
        list.onFilterSelected(payDate);
        // Waits after each filter change, so the list has been refilled before its text is read.
        Visit.idle();
        // The only invoice falls due in 5 days, so a filter on today hides it along with its
        // parent company.
        assertFalse(Visit.texts(debts).contains("Head office"));
        payDate.setFilterValue(null); // as the filter's Clean button leaves it
        list.onFilterSelected(payDate);
        Visit.idle();
        String screen = Visit.texts(debts);

        // Once the filter is cleaned, the same debt is listed again, with its amount shown as
        // 150.50.
        assertTrue(screen, screen.contains("Head office") && screen.contains("150.50"));
    }

    @Test
    public void parentCompanyDebtIsTheCustomersOwn() throws Exception {
        parentCompanyDebt("date('now', '-10 day')", "date('now', '-1 day')");
        // A second invoice of 99 for another customer (CUST_ID + 1) under the same parent company
        // P1.
        MainDbProvider.execSQL("insert into tblOutletDebtsDetails(OL_Id, Cust_Id, Pcomp_id, Debt, DebtDet_Id, Invoice_No, DebtType_id, Date, PlanPayDate, InvoiceSum)"
                + " values(?, ?, ?, 99, 2, 78, 1, date('now', '-10 day'), date('now', '-1 day'), 99)", Visit.OL_ID, Visit.CUST_ID + 1, "P1"); // another customer's invoice
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(-15, 0), (-16, 0), (385, 1)"); // debts by parent company
        com.solroren.sw.corelib.db.binders.Preferences.reset();
        Activity debts = Visit.start(new Intent(RuntimeEnvironment.getApplication(), DebtsListActivity.class));
        String screen = Visit.texts(debts);

        // The parent company must show 150.50 and not 249.50 (150.50 + 99), so only the outlet's
        // own customer's invoice counts.
        assertTrue(screen, screen.contains("Head office") && screen.contains("150.50") && !screen.contains("249.50"));
    }

    /** The outlet belongs to parent company P1, "Head office", and its customer owes it 150.50 on one invoice of the given dates. */
    private static void parentCompanyDebt(String date, String planPayDate) {
        Visit.open("debts");
        MainDbProvider.execSQL("update tblOutlets set Status = 2, ParentComp_Id = ? where OL_Id = ?", "P1", Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblParentCompanies(PComp_Id, PComp_Name, KeyAccount) values(?, ?, 0)", "P1", "Head office");
        MainDbProvider.execSQL("insert into tblOutletDebts(OL_Id, Cust_id, PComp_Id, Debt, CanSale) values(?, ?, ?, 150.5, 1)", Visit.OL_ID, Visit.CUST_ID, "P1");
        // date and planPayDate are joined into the SQL text, not bound, so callers pass
        // expressions such as date('now', '-1 day') or julianday('now', '+5 day').
        MainDbProvider.execSQL("insert into tblOutletDebtsDetails(OL_Id, Cust_Id, Pcomp_id, Debt, DebtDet_Id, Invoice_No, DebtType_id, Date, PlanPayDate, InvoiceSum)"
                + " values(?, ?, ?, 150.5, 1, 77, 1, " + date + ", " + planPayDate + ", 150.5)", Visit.OL_ID, Visit.CUST_ID, "P1");
    }
}
