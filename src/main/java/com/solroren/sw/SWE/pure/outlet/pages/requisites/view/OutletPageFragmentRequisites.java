/*
 * Requisites page: it inflates the requisites layout and keeps public references to its seven edit
 * widgets. OutletPageMediatorRequisites reads and writes these widgets directly, so field names
 * here are part of that contract.
 */
package com.solroren.sw.SWE.pure.outlet.pages.requisites.view;

import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.widget.EditWidget;

/***
 * class OutletPageFragmentRequisites
 *
 * This class is the page that displays the requisites fields of OutletPager.
 * It extends OutletPageFragment
 * and implements getViewId() and findControls(),
 * for get pages and links at necessary fields.
 */
public class OutletPageFragmentRequisites extends OutletPageFragment {
    /**
     * These fields stay null until findControls runs from onCreateView. Mediator code that
     * dereferences them must run after the view exists.
     */
    public EditWidget m_ewAccount;
    public EditWidget m_ewBankCode;
    public EditWidget m_ewBankName;
    public EditWidget m_ewBankAddress;
    public EditWidget m_ewERDPOU;
    public EditWidget m_ewPPDV;
    public EditWidget m_ewIPN;

    @Override
    protected int getViewId() {
        return R.layout.pa_outlet_requisites;
    }

    @Override
    protected void findControls() {
        // Called during onCreateView, so this returns the view cached by the base class rather
        // than the fragment's attached view.
        View v = getView();

        // Each cast assumes the layout declares this id as an EditWidget. An id missing from the
        // layout leaves its field null.
        m_ewAccount = (EditWidget) v.findViewById(R.id.ew_outlet_requisites_rr);
        m_ewBankCode = (EditWidget) v.findViewById(R.id.ew_outlet_requisites_bank_code);
        m_ewBankName = (EditWidget) v.findViewById(R.id.ew_outlet_requisites_bank_name);
        m_ewBankAddress = (EditWidget) v.findViewById(R.id.ew_outlet_requisites_bank_address);
        m_ewERDPOU = (EditWidget) v.findViewById(R.id.ew_outlet_requisites_erdpou);
        m_ewPPDV = (EditWidget) v.findViewById(R.id.ew_outlet_requisites_ppdv);
        m_ewIPN = (EditWidget) v.findViewById(R.id.ew_outlet_requisites_ipn);
    }

    @Override
    protected int getPageNameId() {
        // Read by OutletPageMediator.getPageName to resolve the page caption.
        return R.string.label_outlet_requisites_caption;
    }
}
