/*
 * Moves contacts data both ways between an outlet and the contacts page widgets. updatePageData
 * copies the outlet's names, phones, fax, email, contract number and time ranges into the widgets,
 * then refreshDate shows the contract date. setupListeners gives all thirteen widgets one shared
 * listener, so any accepted edit or date change calls savePageData. That method copies every
 * widget back into the outlet and runs refreshDate again.
 */
package com.solroren.sw.SWE.pure.outlet.pages.contacts.view;

import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;
import com.solroren.sw.SWE.widget.DateTimeButtonWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.Calendar;

public class OutletPageMediatorContacts extends OutletPageMediator {

	@Override
	public void updatePageData() {

		// The cast assumes the current page fragment is the contacts fragment; any other type
		// makes it throw ClassCastException.
		OutletPageFragmentContacts viewFragment = (OutletPageFragmentContacts)mCurrentOutletPageFragment;
		
		viewFragment.ew_director_name.setValue(mOutlet.getDirector());
		viewFragment.ew_director_phone.setValue(mOutlet.getPhone());
		viewFragment.ew_director_fax.setValue(mOutlet.getFax());
		viewFragment.ew_director_email.setValue(mOutlet.getEmail());
		viewFragment.ew_manager_name.setValue(mOutlet.getMarkManager());
		viewFragment.ew_expert.setValue(mOutlet.getPurchManager());
		viewFragment.ew_manager_phone.setValue(mOutlet.getMarkManagerPhone());
		viewFragment.ew_accountant_name.setValue(mOutlet.getAccountant());
		viewFragment.ew_accountant_phone.setValue(mOutlet.getAccountantPhone());

		viewFragment.tr_working_time.setValue(mOutlet.getJuliandayOpenTime(), mOutlet.getJuliandayCloseTime());
		viewFragment.tr_closed.setValue(mOutlet.getJuliandayBreakTimeFrom(), mOutlet.getJuliandayBreakTimeTo());

		viewFragment.ew_contract.setValue(mOutlet.getContractNumber());
		refreshDate();
	}

	@Override
	protected void setupListeners() {
		OutletPageFragmentContacts vFragment = (OutletPageFragmentContacts)mCurrentOutletPageFragment;
		// Every widget shares saveListener, so one accepted change writes the whole page back into
		// the outlet, not just the changed field.
		vFragment.ew_director_name.setOnAcceptListener(saveListener);
		vFragment.ew_director_phone.setOnAcceptListener(saveListener);
		vFragment.ew_director_fax.setOnAcceptListener(saveListener);
		vFragment.ew_director_email.setOnAcceptListener(saveListener);
		vFragment.ew_manager_name.setOnAcceptListener(saveListener);
		vFragment.ew_expert.setOnAcceptListener(saveListener);
		vFragment.ew_manager_phone.setOnAcceptListener(saveListener);
		vFragment.ew_accountant_name.setOnAcceptListener(saveListener);
		vFragment.ew_accountant_phone.setOnAcceptListener(saveListener);
		vFragment.ew_contract.setOnAcceptListener(saveListener);
		vFragment.dt_date.setOnDataChangeListener(saveListener);
		vFragment.tr_working_time.setOnAcceptListener(saveListener);
		vFragment.tr_closed.setOnAcceptListener(saveListener);
	}

	/** Save parameters listener */
	private OnDataChangeListener saveListener = new OnDataChangeListener() {
		@Override
		public void onDataChange (Object issuer, Object info) {
			savePageData();
		}
	};

	@Override
	public void savePageData() {
	    OutletPageFragmentContacts viewFragment = (OutletPageFragmentContacts)mCurrentOutletPageFragment;

	    mOutlet.setDirector(viewFragment.ew_director_name.getValue().toString());
		mOutlet.setPhone(viewFragment.ew_director_phone.getValue().toString());
		mOutlet.setFax(viewFragment.ew_director_fax.getValue().toString());
		mOutlet.setEmail(viewFragment.ew_director_email.getValue().toString());
		mOutlet.setMarkManager(viewFragment.ew_manager_name.getValue().toString());
		mOutlet.setPurchManager(viewFragment.ew_expert.getValue().toString());
		mOutlet.setMarkManagerPhone(viewFragment.ew_manager_phone.getValue().toString());
		mOutlet.setAccountant(viewFragment.ew_accountant_name.getValue().toString());
		mOutlet.setAccountantPhone(viewFragment.ew_accountant_phone.getValue().toString());

		// Date
		String strContractNumber = viewFragment.ew_contract.getValue().toString();
		mOutlet.setContractNumber(strContractNumber);

		// The contract number decides the date. With text, the picked date is kept if its time in
		// milliseconds is positive; otherwise today is used. With no text, -1 is stored to mark no
		// date. For example, entering a number while the picker holds time 0 stores today's Julian
		// day.
		if (strContractNumber.length() > 0)
		{
			if (viewFragment.dt_date.getDateTime().getTimeInMillis() > 0)
				mOutlet.setJuliandayContractDate(JulianDay.dateToJulianDay(viewFragment.dt_date.getDateTime()));
			else
				mOutlet.setJuliandayContractDate(JulianDay.dateToJulianDay(Calendar.getInstance()));

		} else
		{
			mOutlet.setJuliandayContractDate(-1);
		}
		// Re-reads the date just stored, so clearing the contract number empties and disables the
		// date picker, and entering one shows the chosen or current date.
		refreshDate();

		// Working time
		mOutlet.setJuliandayOpenTime(viewFragment.tr_working_time.getFromJulianday());
		mOutlet.setJuliandayCloseTime(viewFragment.tr_working_time.getTillJulianday());

		// Closed time
		mOutlet.setJuliandayBreakTimeFrom(viewFragment.tr_closed.getFromJulianday());
		mOutlet.setJuliandayBreakTimeTo(viewFragment.tr_closed.getTillJulianday());
	}
	/**
	 * Shows the outlet's contract date in the picker and enables the picker only when the edit
	 * mode is 1 or 2 and a date is stored.
	 */
	private void refreshDate() {
		OutletPageFragmentContacts viewFragment = (OutletPageFragmentContacts)this.mCurrentOutletPageFragment;

		// Date
		double ddate = mOutlet.getJuliandayContractDate();
		boolean isNullDate = (ddate == -1);
		
		Calendar date = Calendar.getInstance();
		// The conversion also runs for the -1 mark, but that result is dropped because null is
		// passed to the widget instead.
		date.setTime(JulianDay.julianDayToDate(ddate));
		DateTimeButtonWidget dateWidget = viewFragment.dt_date;
		dateWidget.setDateTime(isNullDate ? null : date);
		
		viewFragment.dt_date.setEnabled(((mDataProxy.getEditMode() == 1) || (mDataProxy.getEditMode() == 2)) && !isNullDate);
	}
}
