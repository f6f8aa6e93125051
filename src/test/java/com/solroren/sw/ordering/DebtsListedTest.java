package com.solroren.sw.ordering;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;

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
        MainDbProvider.execSQL("update tblOutlets set Status = 2 where OL_Id = ?", Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblOutletDebts(OL_Id, Cust_id, PComp_Id, Debt, CanSale) values(?, ?, ?, 150.5, 1)", Visit.OL_ID, Visit.CUST_ID, "P1");
        MainDbProvider.execSQL("insert into tblOutletDebtsDetails(OL_Id, Cust_Id, Pcomp_id, Debt, DebtDet_Id, Invoice_No, DebtType_id, Date, PlanPayDate, InvoiceSum)"
                + " values(?, ?, ?, 150.5, 1, 77, 1, date('now', '-10 day'), date('now', '-1 day'), 150.5)", Visit.OL_ID, Visit.CUST_ID, "P1");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(-15, 0), (-16, 0)");
        Activity debts = Visit.start(new Intent(RuntimeEnvironment.getApplication(), DebtsListActivity.class));
        String screen = Visit.texts(debts);

        assertTrue(screen, screen.contains("Corner shop") && screen.contains("150"));
    }
}
