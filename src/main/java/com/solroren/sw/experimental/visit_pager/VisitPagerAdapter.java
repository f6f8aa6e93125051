/*
 * Turns the window ids that TransactionsToWindowsList returns for the visit's outlet, transaction
 * type and new-visit flag into pages. Each page is a BaseVisitFragment whose arguments carry the
 * model class that VisitValidator gives for that window id.
 */
package com.solroren.sw.experimental.visit_pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.solroren.sw.SWE.visit.transactions.TransactionsToWindowsList;
import com.solroren.sw.SWE.visit.transactions.VisitValidator;
import com.solroren.sw.SWE.visit.transactions.eTransactions;

import java.util.List;

public class VisitPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds each fragment created for a position, so later getItem calls for that position return
     * the same instance.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    private long mOutletId = -1L;
    private long mRouteId = -1L;
    @SuppressWarnings("FieldCanBeLocal")
    private Boolean mCreateNewVisit = null;
    private boolean mIsVisitRecovering = false;

    private eTransactions mCurrentTransaction;
    private final List<Integer> mWindowsId;

    public static final String MODEL_TYPE_KEY = "MODEL_TYPE_KEY";

    /**
     * The bundle must not be null, and missing keys fall back to 0, 0L or false.
     */
    public VisitPagerAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);

        mCurrentTransaction = eTransactions.fromId(bundle.getInt("visitType"));
        mOutletId = bundle.getLong("visitOutletId");
        mRouteId = bundle.getLong("visitRouteId");
        mCreateNewVisit = bundle.getBoolean("createNewVisit");
        mIsVisitRecovering = bundle.getBoolean("isVisitRecovering", false);

        // The window list, and so the page count, is fixed here at construction.
        mWindowsId = TransactionsToWindowsList.getWindowsList(mOutletId, mCurrentTransaction, -1l, mCreateNewVisit);
    }

    @Override
    public int getCount() {
        return mWindowsId.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frg = mFragments.get(position);

        if (frg == null) {
            Bundle bundle = new Bundle();
            // The position indexes mWindowsId, so it must be below getCount().
            bundle.putSerializable(MODEL_TYPE_KEY,
                    VisitValidator.getModelTypeById(mWindowsId.get(position)));

            frg = new BaseVisitFragment();
            frg.setArguments(bundle);

            mFragments.put(position, frg);
        }

        return frg;
    }
}
