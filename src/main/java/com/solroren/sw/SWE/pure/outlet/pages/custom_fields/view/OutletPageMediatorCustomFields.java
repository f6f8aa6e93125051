/*
 * Shows an outlet's custom fields as widgets on the custom-fields page. updatePageData reads the
 * fields for the outlet's id from the database and wraps each one in an item model. Each model's
 * widget is added to the fragment container and kept in mListWidgets, then disableViews disables
 * them in edit modes 0 and 3. savePageData only passes the outlet id to the database unit's
 * updatePrimaryTable.
 */
package com.solroren.sw.SWE.pure.outlet.pages.custom_fields.view;

import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.custom_fields.CustomFieldsItemModel;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;

import java.util.LinkedList;

public class OutletPageMediatorCustomFields extends OutletPageMediator {

    /** List of widgets */
    private LinkedList<CustomFieldsItemModel> mListWidgets;

    public OutletPageMediatorCustomFields() {
        super();
        mListWidgets = new LinkedList<>();
    }

    @Override
	public void updatePageData() {
        // create a widget for each custom field of the outlet
        for (CustomFieldsDataModel aListFields : DbOutletCustFields.getCustomFieldsByOutletId(mOutlet.getOutletId(), true)) {
            mListWidgets.add(new CustomFieldsItemModel(mCurrentOutletPageFragment.getActivity(),
                    aListFields, mOutlet.getOutletId()));
            ((OutletPageFragmentCustomFields) mCurrentOutletPageFragment).
                    mFieldsContainer.addView(mListWidgets.getLast().getWidget());
        }
        disableViews();
    }

    @Override
	public void savePageData() {
        DbOutletCustFields.updatePrimaryTable(mOutlet.getOutletId());
    }

    @Override
    protected void disableViews() {
        int editMode = mDataProxy.getEditMode();
        // Only edit modes 0 and 3 disable the widgets; in any other mode they keep the state they
        // were created with.
        if (editMode == 0 || editMode == 3) {
            for(CustomFieldsItemModel view : mListWidgets)
                view.getWidget().setEnabled(false);
        }
    }
}
