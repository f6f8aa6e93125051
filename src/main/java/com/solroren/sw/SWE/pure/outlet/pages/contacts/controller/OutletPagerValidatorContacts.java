/*
 * Checks the contacts data of an outlet before it is accepted. Nine text fields are tested in a
 * fixed order, and only the first empty one is reported. Its label is built from resource strings,
 * and checkData passes a formatted message to setInvalidMessage and returns false. When every
 * tested field has text it returns true and sets no message.
 */
package com.solroren.sw.SWE.pure.outlet.pages.contacts.controller;

import android.content.res.Resources;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.OutletPageValidator;

import java.util.Locale;

public class OutletPagerValidatorContacts extends OutletPageValidator {
	@Override
	public boolean checkData(Outlet out) {

		boolean isDataValid = true;
		String invalidParameter = null;
		
		Resources resources = SalesWorksApplication.getContext().getResources();
		// Holds a single space, so each label reads as field, group word and group name joined by
		// spaces.
		String slash = " ";
		
		// Order matters: the chain stops at the first empty field, so with both director and phone
		// empty only the director name is reported. Each getter must return a non-null string,
		// since length() is called on it directly. The contract number, contract date and time
		// ranges are not checked here.
		if (out.getDirector().length() == 0) {
			invalidParameter = resources.getString(R.string.label_outlet_contacts_name) + slash
					+ resources.getString(R.string.label_outlet_contacts_by_group) + slash
					+ resources.getString(R.string.label_outlet_contacts_group_director);
		} else if (out.getPhone().length() == 0) {
			invalidParameter = resources.getString(R.string.label_outlet_contacts_phone) + slash
					+ resources.getString(R.string.label_outlet_contacts_by_group) + slash
					+ resources.getString(R.string.label_outlet_contacts_group_director);
		} else if (out.getFax().length() == 0) {
			invalidParameter = resources.getString(R.string.label_outlet_contacts_fax) + slash
					+ resources.getString(R.string.label_outlet_contacts_by_group) + slash
					+ resources.getString(R.string.label_outlet_contacts_group_director);
		} else if (out.getEmail().length() == 0) {
			invalidParameter = resources.getString(R.string.label_outlet_contacts_email) + slash
					+ resources.getString(R.string.label_outlet_contacts_by_group) + slash
					+ resources.getString(R.string.label_outlet_contacts_group_director);
		} else if (out.getMarkManager().length() == 0) {
			invalidParameter = resources.getString(R.string.label_outlet_contacts_name) + slash
					+ resources.getString(R.string.label_outlet_contacts_by_group) + slash
					+ resources.getString(R.string.label_outlet_contacts_group_manager);
		}
		else if (out.getPurchManager().length() == 0) {
			// Unlike the other branches, the purchasing-manager field is named by the expert label
			// alone, with no group suffix.
			invalidParameter = resources.getString(R.string.label_outlet_contacts_expert);
		} else if (out.getMarkManagerPhone().length() == 0) {
			invalidParameter = resources.getString(R.string.label_outlet_contacts_phone) + slash
					+ resources.getString(R.string.label_outlet_contacts_by_group) + slash
					+ resources.getString(R.string.label_outlet_contacts_group_manager);
		} else if (out.getAccountant().length() == 0) {
			invalidParameter = resources.getString(R.string.label_outlet_contacts_name) + slash
					+ resources.getString(R.string.label_outlet_contacts_by_group) + slash
					+ resources.getString(R.string.label_outlet_contacts_group_accountant);
		} else if (out.getAccountantPhone().length() == 0) {
			invalidParameter = resources.getString(R.string.label_outlet_contacts_phone) + slash
					+ resources.getString(R.string.label_outlet_contacts_by_group) + slash
					+ resources.getString(R.string.label_outlet_contacts_group_accountant);
		}

		if (invalidParameter != null) {
			isDataValid = false;
			// The empty-parameter resource string serves as the format pattern, with the built
			// label as its argument. Locale.ENGLISH fixes the formatting locale whatever the
			// device setting.
			setInvalidMessage(String.format(Locale.ENGLISH,
					resources.getString(R.string.label_outlet_paramenter_empty),
					invalidParameter));
		}
		
		return isDataValid;
	}
}
