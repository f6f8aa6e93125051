/*
 * Builds the tab list for the outlet info pager and creates each tab's fragment on demand. The
 * constructor decides the tabs: the information tab is always added, the contacts tab depends on a
 * preference, and each other tab is added when its code occurs in the visible-tabs string from
 * DbOutletInfo, with the questionnaire also requiring SalesWorks mode. Created fragments are kept
 * in a weak-reference list indexed by tab. After re-creation, the list is refilled with the
 * fragments that the FragmentManager restored, matched by class and tag. Each new fragment
 * receives the shared arguments bundle carrying the outlet id and the substitute staff id.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.general.PageModel;
import com.solroren.sw.SWE.payment.InvoicesListFragment;
import com.solroren.sw.SWE.visit.journal.DocumentsFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.collections.WeakRefList;
import com.solroren.sw.general.outlets.db.DbOutletInfo;
import com.solroren.sw.logback.Log;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;

public class OutletInfoPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = FragmentPagerAdapter.class.getSimpleName();
    /**
     * Tab codes are looked for as substrings of the visible-tabs string.
     */
    private final static String DOCUMENTS = "2";
    private final static String QUESTIONNAIRE = "3";
    private final static String DEBTS = "4";
    private final static String INVOICES = "5";
    private final static String PAYMENTS = "6";
    private final static String VISIT_COMMENTS = "7";
    private final static String CONTACTS = "8";

    private ArrayList<PageModel> mAllPages = new ArrayList<>();
    private final WeakRefList<Fragment> mFragments = new WeakRefList<>();
    /**
     * A single Bundle shared by every fragment that getItem creates; the same two keys are written
     * into it on each creation.
     */
    private final Bundle args;

    private long mOutletId;
    private String mSubstituteStaffId;

    public OutletInfoPagerAdapter(FragmentManager fm, Context context, long outletId, String substituteStaffId, Bundle arguments) {
        super(fm);
        mOutletId = outletId;
        mSubstituteStaffId = substituteStaffId;
        args = arguments;
        String tabs = DbOutletInfo.getVisibleTabs();
        mAllPages.add(new PageModel(context.getString(R.string.label_information_title), OutletInfoFragment.class));
        if(Preferences.getObj().B_USE_OUTLET_CONTACTS.get()) {
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_contacts_caption), OutletContactsFragment.class));
        }
        if (tabs.contains(DOCUMENTS)) {
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_documents_full), DocumentsFragment.class));
        }
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                && tabs.contains(QUESTIONNAIRE)) {
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_request_menu_questionnaire), QuestionnaireLastVisitFragment.class));
        }

        if (tabs.contains(DEBTS))
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_debts), DebtsFragment.class));

        if (tabs.contains(INVOICES))
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_invoices), InvoicesListFragment.class));

        if (tabs.contains(PAYMENTS))
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_payments), PaymentsListFragment.class));

        if (tabs.contains(VISIT_COMMENTS))
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_visit_comments), VisitCommentsListFragment.class));

        // Must run after mAllPages is filled, because matching compares against each page's class
        // by index.
        restoreWeakRefList(fm);
    }

    private void restoreWeakRefList(FragmentManager fm) {
        for (int i = 0; i < mAllPages.size(); i++) {
            Fragment fragment = findPageFragment(fm, i);
            if (fragment != null)
                mFragments.add(i, fragment);
        }
    }

    private Fragment findPageFragment(FragmentManager fm, int position) {
        for (Fragment fragment : fm.getFragments()) {
            String tag = fragment.getTag();
            // Both the class and the pager tag must match. The tag has to start with
            // "android:switcher:" and end with ":" plus the index, so index 1 matches
            // "android:switcher:<id>:1" but not "…:11".
            if (fragment.getClass() == mAllPages.get(position).mFragmentClass
                    && tag != null && tag.startsWith("android:switcher:") && tag.endsWith(":" + position))
                return fragment;
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {

        // A missing or already collected reference yields null, and a new fragment is created.
        Fragment frg = (position >= 0 && position < mFragments.size()) ? mFragments.get(position) : null;

        if (frg == null) {
            try {
                // The fragment is created by reflection from the page's class; any exception is
                // only logged.
                frg = mAllPages.get(position).mFragmentClass.newInstance();
                args.putLong("BUNDLE_OUTLET", mOutletId);
                args.putString("BUNDLE_SUBSTITUTE_STAFF_ID", mSubstituteStaffId);
                ((BaseOutletInfoFragment) frg).setFromPager(true);

                frg.setArguments(args);
                mFragments.add(position, frg);
            } catch (Exception ex) {
                Log.e(TAG, "Failed to instantiate fragment " + ex.getMessage());
            }
        }
        return frg;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAllPages.get(position).mTitle;
    }

    @Override
    public int getCount() {
        return mAllPages.size();
    }

    /**
     * Refreshes the information tab with the current outlet id whenever the pager asks for item
     * positions; the returned value still comes from the base class.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof OutletInfoFragment) {
            ((OutletInfoFragment) object).refreshPage(mOutletId);
        }
        return super.getItemPosition(object);
    }

    /**
     * Scans the weak-reference list and returns null when that tab's fragment was never created or
     * has been collected.
     */
    public OutletInfoFragment getOutletInfoFragment() {
        for (Fragment frg : mFragments) {
            if (frg.getClass() == OutletInfoFragment.class)
                return (OutletInfoFragment) frg;
        }
        return null;
    }

    public DocumentsFragment getDocumentsFragment() {
        for (Fragment frg : mFragments) {
            if (frg.getClass() == DocumentsFragment.class)
                return (DocumentsFragment) frg;
        }
        return null;
    }
}
