/*
 * Supplies the custom-fields page of the outlet editor: its layout, its caption string and the
 * linear layout that the custom-fields mediator fills with one widget per field.
 */
package com.solroren.sw.SWE.pure.outlet.pages.custom_fields.view;

import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;

public class OutletPageFragmentCustomFields extends OutletPageFragment
{
	/** Linear layout to contain Custom fields */
	public LinearLayout mFieldsContainer;

	@Override
	protected int getViewId() {
		return R.layout.pa_outlet_custom_fields;
	}

	@Override
	protected int getPageNameId() {
		return R.string.label_outlet_menu_outlet_cust_fields;
	}

	@Override
	protected void findControls() {
		mFieldsContainer = (LinearLayout) getView().findViewById(R.id.ll_outlet_custom_fields_container);
	}
}
