/*
 * Creates page mediators, and reports their class names, from the mediator class registered at a
 * position of OutletPages.mOutletPages. Both static methods print any exception and return null
 * instead of throwing.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators;

import com.solroren.sw.SWE.pure.outlet.pages.OutletPages;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;

/***
 * class OutletPageMediatorCreator
 *
 * It creates page mediators from OutletPages.
 */
public class OutletPageMediatorCreator {

    public static OutletPageMediator getOutletPageMediator(int pos) {
        OutletPageMediator outletPageMediator = null;
        try {
            Class<?> mediator = OutletPages.mOutletPages.get(pos).mMediator;
            // A page may register no mediator class. It then gets null without any exception being
            // raised.
            if (mediator != null) {
                // If the registered class is not an OutletPageMediator, the cast throws
                // ClassCastException, which the catch below turns into a null result.
                outletPageMediator = (OutletPageMediator) mediator.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outletPageMediator;
    }

    public static String getName(int pos) {
        String name = null;

        try {
            Class<?> mediatorClass = OutletPages.mOutletPages.get(pos).mMediator;
            // Unlike getOutletPageMediator, a null mediator class is not checked here. The
            // resulting NullPointerException is caught, and null is returned.
            name = mediatorClass.getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
}
