/*
 * Two-way binding between the requisites widgets and the Outlet held by the base mediator.
 * updatePageData copies outlet values into the widgets, and savePageData copies all seven widget
 * values back. setupListeners makes an accept on any widget trigger a full save. All three use
 * mOutlet and mCurrentOutletPageFragment, which initMembers sets when setDataProxy is called.
 */
package com.solroren.sw.SWE.pure.outlet.pages.requisites.view;

import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;
import com.solroren.sw.SWE.widget.OnDataChangeListener;

/***
 * class OutletPageMediatorRequisites
 *
 * This class implements mediator for change UI Outlet data page.
 * It implements updatePageData(), saveListener and savePageData()
 * for state save UI Outlet data page.
 */
public class OutletPageMediatorRequisites extends OutletPageMediator {
    /**
     * A single listener is shared by all seven widgets and ignores issuer and newValue. Accepting
     * any one field therefore rewrites every outlet field from the current widget values.
     */
    private OnDataChangeListener saveListener = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object newValue) {
            savePageData();
        }
    };

    @Override
    public void savePageData() {
        OutletPageFragmentRequisites viewFragment = (OutletPageFragmentRequisites) mCurrentOutletPageFragment;
        // toString() is called on each getValue(), which must therefore be non-null. The
        // widget-to-setter pairs, such as m_ewERDPOU with setZkpo, must match the getter pairs in
        // updatePageData.
        mOutlet.setRR(viewFragment.m_ewAccount.getValue().toString());
        mOutlet.setBankCode(viewFragment.m_ewBankCode.getValue().toString());
        mOutlet.setBankName(viewFragment.m_ewBankName.getValue().toString());
        mOutlet.setBankAddress(viewFragment.m_ewBankAddress.getValue().toString());
        mOutlet.setZkpo(viewFragment.m_ewERDPOU.getValue().toString());
        mOutlet.setVatN(viewFragment.m_ewPPDV.getValue().toString());
        mOutlet.setIpn(viewFragment.m_ewIPN.getValue().toString());
    }

    @Override
    public void updatePageData() {
        OutletPageFragmentRequisites viewFragment = (OutletPageFragmentRequisites) mCurrentOutletPageFragment;
        // Same pairing as savePageData, in the reverse direction, so a save right after an update
        // writes back the same strings.
        viewFragment.m_ewAccount.setValue(mOutlet.getRR());
        viewFragment.m_ewBankCode.setValue(mOutlet.getBankCode());
        viewFragment.m_ewBankName.setValue(mOutlet.getBankName());
        viewFragment.m_ewBankAddress.setValue(mOutlet.getBankAddress());
        viewFragment.m_ewERDPOU.setValue(mOutlet.getZkpo());
        viewFragment.m_ewPPDV.setValue(mOutlet.getVatN());
        viewFragment.m_ewIPN.setValue(mOutlet.getIpn());
    }
    @Override
    protected void setupListeners() {
        // The base setupView calls this last, after disableViews. Listeners are attached even in
        // edit modes 0 and 3, where the widgets have just been disabled.
        OutletPageFragmentRequisites viewFragment = (OutletPageFragmentRequisites) mCurrentOutletPageFragment;
        viewFragment.m_ewAccount.setOnAcceptListener(saveListener);
        viewFragment.m_ewBankCode.setOnAcceptListener(saveListener);
        viewFragment.m_ewBankName.setOnAcceptListener(saveListener);
        viewFragment.m_ewBankAddress.setOnAcceptListener(saveListener);
        viewFragment.m_ewERDPOU.setOnAcceptListener(saveListener);
        viewFragment.m_ewPPDV.setOnAcceptListener(saveListener);
        viewFragment.m_ewIPN.setOnAcceptListener(saveListener);
    }
}
