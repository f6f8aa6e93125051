/*
 * Describes the contacts page of the outlet editor for the shared page base: which layout to
 * inflate, which string captions the page, and where its widgets sit. findControls looks up ten
 * text editors, one date button and two time-range buttons in the inflated view. It stores them in
 * public fields, which the contacts mediator then reads and writes directly.
 */
package com.solroren.sw.SWE.pure.outlet.pages.contacts.view;

import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.widget.DateTimeButtonWidget;
import com.solroren.sw.SWE.widget.EditWidget;
import com.solroren.sw.SWE.widget.TimeRangeButtonWidget;

public class OutletPageFragmentContacts extends OutletPageFragment {

	/** Editor group director name */
	public  EditWidget              ew_director_name;

	/** Editor director phone */
	public  EditWidget              ew_director_phone;

	/** Editor director fax */
	public  EditWidget              ew_director_fax;

	/** Editor director email */
	public  EditWidget              ew_director_email;

	/** Editor group manager name */
	public  EditWidget              ew_manager_name;

	/** Editor group manager expert */
	public  EditWidget              ew_expert;

	/** Editor manager phone */
	public  EditWidget              ew_manager_phone;

	/** Editor accountant name */
	public  EditWidget              ew_accountant_name;

	/** Editor accountant phone */
	public  EditWidget              ew_accountant_phone;

	/** Editor contract */
	public  EditWidget              ew_contract;

	/** date */
	public  DateTimeButtonWidget    dt_date;

	/** Time working from till */
	public  TimeRangeButtonWidget   tr_working_time;

	/** Closed time from till */
	public  TimeRangeButtonWidget   tr_closed;

	@Override
	protected int getViewId()
	{
		// Layout inflated for this page; its ids must match the ones looked up in findControls.
		return R.layout.pa_outlet_contacts_params;
	}

	@Override
	protected void findControls()
	{
		// getView() returns the fragment's root only once its view exists, so this must run after
		// inflation. An id missing from the layout leaves the field null, and a widget of another
		// type makes the cast throw.
		View view = getView();
		ew_director_name = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_director_name);
		ew_director_phone = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_director_phone);
		ew_director_fax = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_director_fax);
		ew_director_email = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_director_email);
		ew_manager_name = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_manager_name);
		// The expert editor is bound to the manager-expert id, and the mediator maps it to the
		// outlet's purchasing-manager value.
		ew_expert = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_manager_expert);
		ew_manager_phone = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_manager_phone);
		ew_accountant_name = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_accountant_name);
		ew_accountant_phone = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_accountant_phone);
		ew_contract = (EditWidget) view.findViewById(R.id.ew_outlet_contracts_contract);
		dt_date = (DateTimeButtonWidget) view.findViewById(R.id.dt_outlet_contracts_date);
		tr_working_time = (TimeRangeButtonWidget) view.findViewById(R.id.tr_outlet_contracts_working_time);
		tr_closed = (TimeRangeButtonWidget) view.findViewById(R.id.tr_outlet_contracts_closed);
	}

	@Override
	protected int getPageNameId() {
		return R.string.label_outlet_contacts_caption;
	}
}
