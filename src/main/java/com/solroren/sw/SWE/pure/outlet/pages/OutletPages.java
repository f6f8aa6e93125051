/*
 * Builds the ordered list of outlet editor pages. Each page is an OutletPage that pairs a fragment
 * class with a mediator class and, where given, a validator class. init clears and refills the
 * shared static mOutletPages list, so it must run before the list is read. Run it again whenever
 * the custom-field check could give a different answer. Pages keep the order in which getPages
 * adds them.
 */
package com.solroren.sw.SWE.pure.outlet.pages;

import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.pure.outlet.pages.characteristics.OutletCharacteristicsFragment;
import com.solroren.sw.SWE.pure.outlet.pages.characteristics.view.OutletPageMediatorCharacteristics;
import com.solroren.sw.SWE.pure.outlet.pages.contacts.controller.OutletPagerValidatorContacts;
import com.solroren.sw.SWE.pure.outlet.pages.contacts.view.OutletPageFragmentContacts;
import com.solroren.sw.SWE.pure.outlet.pages.contacts.view.OutletPageMediatorContacts;
import com.solroren.sw.SWE.pure.outlet.pages.custom_fields.view.OutletPageFragmentCustomFields;
import com.solroren.sw.SWE.pure.outlet.pages.custom_fields.view.OutletPageMediatorCustomFields;
import com.solroren.sw.SWE.pure.outlet.pages.general.controller.OutletPageValidatorGeneral;
import com.solroren.sw.SWE.pure.outlet.pages.general.view.OutletPageFragmentGeneral;
import com.solroren.sw.SWE.pure.outlet.pages.general.view.OutletPageMediatorGeneral;
import com.solroren.sw.SWE.pure.outlet.pages.images.OutletPageFragmentPhotos;
import com.solroren.sw.SWE.pure.outlet.pages.images.OutletPageMediatorPhotos;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.OutletPage;
import com.solroren.sw.SWE.pure.outlet.pages.requisites.controller.OutletPageValidatorRequisites;
import com.solroren.sw.SWE.pure.outlet.pages.requisites.view.OutletPageFragmentRequisites;
import com.solroren.sw.SWE.pure.outlet.pages.requisites.view.OutletPageMediatorRequisites;
import com.solroren.sw.SWE.pure.outlet.pages.routes.controller.OutletPageValidatorRoutes;
import com.solroren.sw.SWE.pure.outlet.pages.routes.view.OutletPageFragmentRoutes;
import com.solroren.sw.SWE.pure.outlet.pages.routes.view.OutletPageMediatorRoutes;

import java.util.ArrayList;

public final class OutletPages {

    /**
     * Public, mutable and shared by all callers; it is empty until init runs.
     */
    public static final ArrayList<OutletPage> mOutletPages = new ArrayList<>();

    private static ArrayList<OutletPage> getPages() {
        // A new list is built on each call, so the database check below is repeated every time.
        final ArrayList<OutletPage> pages = new ArrayList();
        pages.add(new OutletPage(OutletPageFragmentGeneral.class, OutletPageMediatorGeneral.class, OutletPageValidatorGeneral.class));
        pages.add(new OutletPage(OutletPageFragmentContacts.class, OutletPageMediatorContacts.class, OutletPagerValidatorContacts.class));
        pages.add(new OutletPage(OutletPageFragmentRoutes.class, OutletPageMediatorRoutes.class, OutletPageValidatorRoutes.class));

        //Add pages by code
        if (DbOutletCustFields.hasCustomFields()) {
            // A null validator class is passed, as for the characteristics page.
            pages.add(new OutletPage(OutletPageFragmentCustomFields.class, OutletPageMediatorCustomFields.class, null));
        }

        pages.add(new OutletPage(OutletPageFragmentRequisites.class, OutletPageMediatorRequisites.class, OutletPageValidatorRequisites.class));
        pages.add(new OutletPage(OutletCharacteristicsFragment.class, OutletPageMediatorCharacteristics.class, null));
        // The photos page uses the two-argument OutletPage constructor and gives no validator
        // argument.
        pages.add(new OutletPage(OutletPageFragmentPhotos.class, OutletPageMediatorPhotos.class));

        return pages;
    }

    public static void init() {
        // Clearing first keeps repeated init calls from duplicating pages.
        mOutletPages.clear();
        mOutletPages.addAll(getPages());
    }
}
