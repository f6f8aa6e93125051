/*
 * Supplies the three detail pages for one repair request (document, equipment and location) with
 * their tab titles. It also carries a newly picked status to the document page when the data set
 * is reported changed.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solroren.sw.SWE.R;

public class DetailRequestAdapter extends FragmentStatePagerAdapter {

    private static final int FRAGMENT_DOCUMENT = 0;
    private static final int FRAGMENT_EQUIPMENT = 1;
    private static final int FRAGMENT_LOCATION = 2;
    private final Context mContext;
    /**
     * Maps each position to a page kind; its length is the page count and its order is the tab
     * order, matching TAB_TITLES.
     */
    private final int mFragments[];
    private final String TAB_TITLES[];
    private String mPosRepairId;
    private int mNewStatus;

    public DetailRequestAdapter(FragmentManager fm, Context context, String posRepairId) {
        super(fm);
        mContext = context;
        TAB_TITLES = new String[]{
                mContext.getResources().getString(R.string.label_request_to_repair_document),
                mContext.getResources().getString(R.string.label_request_to_repair_equipment),
                mContext.getResources().getString(R.string.label_request_to_repair_location)};

        mFragments = new int[]{FRAGMENT_DOCUMENT, FRAGMENT_EQUIPMENT, FRAGMENT_LOCATION};
        mPosRepairId = posRepairId;
    }

    @Override
    public Fragment getItem(int position) {
        // The default branch is not reached while mFragments holds only the three kinds above.
        switch (mFragments[position]) {
            case FRAGMENT_DOCUMENT:
                return DocumentRequestFragment.newInstance(mPosRepairId);
            case FRAGMENT_EQUIPMENT:
                return EquipmentRequestFragment.newInstance(mPosRepairId);
            case FRAGMENT_LOCATION:
                return PlacingRequestFragment.newInstance(mPosRepairId);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // ViewPager calls this for each live page on notifyDataSetChanged. The document page is
        // refreshed in place with the last status from setNewStatus, and POSITION_UNCHANGED keeps
        // every page instead of rebuilding it.
        if (object instanceof DocumentRequestFragment) {
            ((DocumentRequestFragment) object).refreshPage(mNewStatus);
        }

        return POSITION_UNCHANGED;
    }

    public void setNewStatus(int newStatus) {
        mNewStatus = newStatus;
    }
}
