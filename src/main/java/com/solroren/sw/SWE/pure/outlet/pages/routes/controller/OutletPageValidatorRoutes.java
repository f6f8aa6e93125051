/*
 * Validates an outlet for the routes page. The only check is the geography id: when it is empty,
 * the check fails and a localized message naming that field is stored with setInvalidMessage.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes.controller;

import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.OutletPageValidator;

import java.util.Locale;

public class OutletPageValidatorRoutes extends OutletPageValidator {

    @Override
    public boolean checkData(Outlet outlet) {
        boolean dataValid = true;
        // Holds the label of the empty field; it stays null while every checked field is filled,
        // which is what keeps dataValid true.
        String invalidParameter = null;

        if (TextUtils.isEmpty(outlet.getGeographyId())) {
            invalidParameter = SalesWorksApplication.getContext().getString(R.string.label_outlet_routes_geography);
        }

        if (invalidParameter != null) {
            dataValid = false;
            // The format string takes the field label as its single argument, and formatting uses
            // Locale.ENGLISH whatever the device locale.
            setInvalidMessage(String.format(Locale.ENGLISH, SalesWorksApplication.getContext().getString(R.string.label_outlet_paramenter_empty), invalidParameter));
        }

        return dataValid;
    }
}
