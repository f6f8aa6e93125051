/*
 * Builds page fragments by reflectively instantiating the fragment class stored at a position of
 * the shared OutletPages.mOutletPages list. It also reports that list's size and finds a fragment
 * class's position by scanning the list. Positions are indices into that one list, so a result of
 * getPagePos can be passed back to getOutletPageFragment.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators;

import com.solroren.sw.SWE.pure.outlet.pages.OutletPages;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;

/***
 * class OutletPageFragmentCreator
 *
 * It creates OutletPageFragment instances from OutletPages
 * and counts the pages.
 */
public class OutletPageFragmentCreator {

    public OutletPageFragment getOutletPageFragment(int pos) {
        OutletPageFragment outletPageFragment = null;
        // Any exception during lookup or instantiation is printed and leaves the result null, so
        // callers must handle a null fragment.
        try {
            outletPageFragment = OutletPages.mOutletPages.get(pos).mFragment.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outletPageFragment;
    }

    public int getPageCount() {
        return OutletPages.mOutletPages.size();
    }
    public int getPagePos(Class<? extends OutletPageFragment> pageClass) {
        int res = -1;
        // The `res == -1` test stops the scan at the first matching entry. The result stays -1
        // when no entry registers pageClass.
        for (int i = 0, size = getPageCount(); i < size && res == -1; i++) {
            if (OutletPages.mOutletPages.get(i).mFragment.equals(pageClass))
                res = i;
        }
        return res;
    }
}
