/*
 * Mediator for the photos page. On init it turns the outlet id into a string, prepares
 * DbOutletImage's working set for it and hands the id to the fragment. Saving commits that working
 * set, and updatePageData does nothing.
 */
package com.solroren.sw.SWE.pure.outlet.pages.images;

import com.solroren.sw.SWE.outlet.photo.db.DbOutletImage;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;

public class OutletPageMediatorPhotos extends OutletPageMediator
{
    private OutletPageFragmentPhotos mOutletPageFragment;
    private String mOutletId;

    @Override
    protected void initMembers()
    {
        super.initMembers();
        mOutletId = Long.toString(mOutlet.getOutletId());
        DbOutletImage.prepareWorkingSet(mOutletId);
        // The cast requires this mediator's fragment to be the photos fragment.
        mOutletPageFragment = (OutletPageFragmentPhotos) mCurrentOutletPageFragment;
        mOutletPageFragment.setOutletId(mOutletId);
    }

    @Override
    public void updatePageData()
    {
    }

    @Override
    public void savePageData()
    {
        DbOutletImage.saveWorkingSet();
    }
}
