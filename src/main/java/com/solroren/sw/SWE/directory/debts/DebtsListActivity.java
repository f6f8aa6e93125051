/*
 * Hosts the debt screens in activity_frame_layout. With no intent extras it shows
 * DebtsListFragment. With extras, loadDebtsForOutlet works out the customer, pay date, outlet and
 * parent company. It then shows DebtsMLListFragment when started from a visit and DebtsFragment
 * otherwise, both under one shared tag. Each back stack change calls lockFiltersPanel, which opens
 * the filter drawer only for a list with filters or for a multi-customer outlet-menu start.
 * onActivityResult forwards a successful DebtsFragment result to that fragment's toolbar reset.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.outlets.DebtsFragment;

public class DebtsListActivity extends BizActivity {
    public static final String OL_ID_KEY = "ID_KEY";
    public static final String CUST_ID_KEY = "CUST_ID_KEY";
    public static final String PAY_DATE_KEY = "PAY_DATE_KEY";
    public static final String STARTED_FROM_OUTLET_MENU_KEY = "STARTED_FROM_OUTLET_MENU_KEY";
    public static final String PCOMP_ID_KEY = "PCOMP_ID_KEY";

    private long mOutletId;
    private String mPCompId;
    private int mCustId;
    private double mPayDate;
    private boolean mIsStartedFromOutletMenu;
    /**
     * Filled only from the customer cursor. When CUST_ID_KEY was passed it stays 0, which keeps
     * the drawer-unlock condition in lockFiltersPanel false.
     */
    private int mCustCount;
    private boolean mStartedFromVisit;
    /**
     * Set only on the non-visit path of loadDebtsForOutlet. onActivityResult uses it and casts it
     * to DebtsFragment.
     */
    private Fragment mDebtsFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        if (getIntent().getExtras() != null) {
            loadDebtsForOutlet();
        } else {
            // The fragment manager may already hold a restored fragment, so a new list fragment is
            // added only when the frame is empty. This prevents stacking duplicates.
            if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
                Fragment debtsFragment = new DebtsListFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_frame_layout, debtsFragment)
                        .commit();
            }
        }

        // The drawer lock is re-evaluated only when the back stack changes, using whichever
        // fragment is then in the frame.
        getSupportFragmentManager().addOnBackStackChangedListener(this::lockFiltersPanel);
    }

    @Override
    protected boolean onBackPress() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The Back event is logged only while the plain debts list is on screen.
        if (fragment instanceof DebtsListFragment)
            Logger.log(Event.DebtsList, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    public void lockFiltersPanel() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The frame can be empty before the first transaction commits; in that case the lock mode
        // is left as it is.
        if (f != null) {
            // && binds tighter than ||, so the drawer unlocks for a list fragment that has
            // filters, or for an outlet-menu start with more than one customer. For example, an
            // outlet-menu start with mCustCount 3 unlocks even when the frame holds a
            // DebtsFragment.
            if (f instanceof DebtsListFragment && ((DebtsListFragment) f).hasFilters() || (mIsStartedFromOutletMenu && mCustCount > 1)) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    private void loadDebtsForOutlet() {
        // Integer.MAX_VALUE marks a missing customer id. Only then is the first customer row read:
        // column 0 is the id and column 2 is the count. An empty cursor leaves both at 0. The
        // try-with-resources block closes the cursor.
        int custId = getIntent().getExtras().getInt(CUST_ID_KEY, Integer.MAX_VALUE);
        if (custId == Integer.MAX_VALUE) {
            try (Cursor cur = DbCustomers.getCustomer()) {
                if (cur.moveToFirst()) {
                    mCustId = cur.getInt(0); //number position
                    mCustCount = cur.getInt(2); //count position
                }
            }
        } else {
            mCustId = custId;
        }

        Bundle bundle = getIntent().getExtras();
        // Defaults to -1 when no pay date was passed.
        mPayDate = bundle.getDouble(PAY_DATE_KEY, -1);
        mIsStartedFromOutletMenu = bundle.getBoolean(STARTED_FROM_OUTLET_MENU_KEY);
        mOutletId = bundle.getLong(OL_ID_KEY);
        mPCompId = bundle.getString(PCOMP_ID_KEY);
        // Only whether the key is present matters; its value is never read.
        boolean isStartedOutletForTiming = bundle.containsKey("BUNDLE_STARTED_OUTLET_FOR_TIMING");

        // A null or empty parent-company id is looked up from the outlet id.
        if (TextUtils.isEmpty(mPCompId)) {
            mPCompId = DbDebts.getOutletParentCompany(mOutletId);
        }

        mStartedFromVisit = bundle.getBoolean("BUNDLE_STARTED_FROM_VISIT", false);

        if (mStartedFromVisit) {
            // The tag check stops a second instance being added when the activity is recreated
            // with its fragments restored.
            if (getSupportFragmentManager().findFragmentByTag("DebtsMLListFragment.Fragment_Tag") == null) {
                DebtsMLListFragment debtsMLListFragment = DebtsMLListFragment.newInstance(mOutletId, mPCompId, mCustId, mPayDate,
                        mCustCount, mIsStartedFromOutletMenu, mStartedFromVisit, isStartedOutletForTiming);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_frame_layout, debtsMLListFragment, "DebtsMLListFragment.Fragment_Tag")
                        .commit();
            }
        } else {
            // Both branches use the same tag, so on this path whatever is found under it becomes
            // mDebtsFragment, including a restored instance.
            mDebtsFragment = getSupportFragmentManager().findFragmentByTag("DebtsMLListFragment.Fragment_Tag");
            // These arguments are used only when a new DebtsFragment has to be created below.
            Bundle b = new Bundle();
            b.putLong("BUNDLE_OUTLET_ID", mOutletId);
            b.putDouble("BUNDLE_PAY_DATE_KEY", mPayDate);
            b.putBoolean("BUNDLE_IN_SEPARATE_FORM_KEY", true);

            if (mDebtsFragment == null) {
                mDebtsFragment = new DebtsFragment();
                mDebtsFragment.setArguments(b);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_frame_layout, mDebtsFragment, "DebtsMLListFragment.Fragment_Tag")
                        .commit();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than DebtsFragment.REQUEST_CODE are ignored.
        switch (requestCode) {
            case DebtsFragment.REQUEST_CODE:
                // The toolbar is reset only on success and only when mDebtsFragment is set.
                if (resultCode == RESULT_OK && mDebtsFragment != null)
                    ((DebtsFragment) mDebtsFragment).resetGrayToolbar();
                break;
        }
    }
}
