/*
 * Instantiates the validator class registered at a position of OutletPages.mOutletPages, and
 * reports how many positions exist. The result is null when the page registers no validator or
 * instantiation fails.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators;

import com.solroren.sw.SWE.pure.outlet.pages.OutletPages;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.OutletPageValidator;

/***
 * class OutletPageValidatorCreator
 *
 * It creates page validators from OutletPages.
 */
public class OutletPageValidatorCreator {

    public static OutletPageValidator getOutletPageValidator(int pos) {
        OutletPageValidator outletPageValidator = null;
        try {
            Class<?> validator = OutletPages.mOutletPages.get(pos).mValidator;
            if (validator != null) {
                outletPageValidator = (OutletPageValidator) validator.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outletPageValidator;
    }

    /**
     * Counts every page, including pages whose validator class is null, so a loop from 0 to
     * getCount() - 1 must expect null validators.
     */
    public static int getCount() {
        return OutletPages.mOutletPages.size();
    }
}
