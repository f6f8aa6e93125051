/*
 * Checks the outlet's general-page fields in a fixed order. At the first required value that is
 * missing, it stores a localized message naming that field and returns false. The customer counts
 * as missing when its id is -1 and the subtype when its id is 0. The legal and actual names and
 * addresses count as missing when empty.
 */
package com.solroren.sw.SWE.pure.outlet.pages.general.controller;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.OutletPageValidator;

import java.util.Locale;

public class OutletPageValidatorGeneral extends OutletPageValidator {

    @Override
    public boolean checkData(Outlet outlet) {
        boolean dataValid = true;
        String invalidParameter = null;

        // Only the first failing check in this chain is reported. For example, an outlet with
        // customer id -1 and an empty name gets only the customer label in its message. The string
        // getters are used without a null check, so they must return non-null values.
        if (outlet.getCustId() == -1)
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_general_customer);
        else if (outlet.getSubTypeId() == 0)
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_general_classification_subtype);
        else if (outlet.getName().length() == 0)
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_general_name_legal_name);
        else if (outlet.getAddress().length() == 0)
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_general_name_legal_address);
        else if (outlet.getTraidingName().length() == 0)
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_general_name_actual_name);
        else if (outlet.getDeliveryAddress().length() == 0)
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_general_name_actual_address);

        if (invalidParameter != null) {
            dataValid = false;
            // The field label chosen above fills the single placeholder of the format string, and
            // Locale.ENGLISH fixes the formatting rules whatever the device locale is.
            setInvalidMessage(String.format(Locale.ENGLISH, SalesWorksApplication.getContext().getString(R.string.label_outlet_paramenter_empty), invalidParameter));
        }
        return dataValid;
    }
}
