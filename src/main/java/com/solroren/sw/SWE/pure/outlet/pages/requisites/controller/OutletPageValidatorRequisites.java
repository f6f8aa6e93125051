/*
 * Checks that the requisites fields of an Outlet are filled in. Fields are tested in a fixed
 * order, and only the first empty one is reported. Its label string is put into the "parameter
 * empty" message passed to setInvalidMessage, and false is returned.
 */
package com.solroren.sw.SWE.pure.outlet.pages.requisites.controller;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.OutletPageValidator;

import java.util.Locale;

/***
 * class OutletPageValidatorRequisites
 *
 * This class implements checkData() method for check current page of OutletPager
 * for correctness and availability of filling out the necessary fields.
 */
public class OutletPageValidatorRequisites extends OutletPageValidator {

    @Override
    public boolean checkData(Outlet outlet) {
        boolean res = true;
        String invalidParameter = null;

        // Because of the else-if chain, order decides what is reported. For example, with both
        // bank code and IPN empty, only the bank code label is used. Each getter must return
        // non-null, since length() is called directly.
        if (outlet.getRR().length() == 0) {
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_requisites_account);
        } else if (outlet.getBankCode().length() == 0) {
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_requisites_bank_code);
        } else if (outlet.getBankName().length() == 0) {
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_requisites_bank_name);
        } else if (outlet.getBankAddress().length() == 0) {
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_requisites_bank_address);
        } else if (outlet.getZkpo().length() == 0) {
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_requisites_erdpou);
        } else if (outlet.getVatN().length() == 0) {
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_requisites_ppdv);
        }else if (outlet.getIpn().length() == 0) {
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_requisites_ipn);
        }


        // invalidParameter stays null only when all seven fields are non-empty, so res stays true.
        if (invalidParameter != null) {
            res = false;
            // The template must contain one string placeholder that takes the label.
            // Locale.ENGLISH only affects how the template is formatted, not which resource
            // strings are loaded.
            setInvalidMessage(String.format(Locale.ENGLISH, SalesWorksApplication.getContext().getString(R.string.label_outlet_paramenter_empty), invalidParameter));
        }
        return res;
    }
}
