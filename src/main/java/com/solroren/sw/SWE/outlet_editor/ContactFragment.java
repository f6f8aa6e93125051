/*
 * Hosts the outlet editor page for contact people, working hours and break times, bound to the
 * shared outlet record mOutlet. Outlet values are loaded into the fields, and each field is
 * enabled or disabled from the edit-requisite map and the edit-permission checks. Typing into a
 * contact field is debounced by a timer, and a time picker sets the four time fields. Both paths
 * end in checkDataAndSave, which writes the outlet only when all nine contact fields are
 * non-empty. Times are stored as Julian-day doubles and converted to and from "HH:mm" text with a
 * fixed day offset.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ContactFragment extends BaseEditOutletFragment implements TextWatcher
{
	/**
	 * Debounce delay: a save runs once no contact field has changed for this long.
	 */
	private final long DELAY_MILLI_SECONDS = 1000;
	/**
	 * Group order values passed to DbRequisitesForEdit when building the map of editable
	 * requisites for this page.
	 */
	private static final Integer[] CONTACT_GROUP_ORDER = {2, 3};

	/**
	 * Replaced on every text change, because a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();

	private EditText ew_director_name;
	private EditText ew_director_phone;
	private EditText ew_director_fax;
	private EditText ew_director_email;
	private EditText ew_manager_name;
	private EditText ew_expert;
	private EditText ew_manager_phone;
	private EditText ew_accountant_name;
	private EditText ew_accountant_phone;
	private Calendar mContractDateCalendar = Calendar.getInstance();

	private EditText mWorkTimeFrom;
	private EditText mWorkTimeTo;
	private EditText mBreakTimeFrom;
	private EditText mBreakTimeTo;

	private Calendar mTimeCalendar = Calendar.getInstance();

	private TimePickerDialog mTimePickerDialog;
	private DateTimeDialog mDateTimeDialog;

	private View.OnClickListener mTimePickerClickListener;
	private static String sTIME_FORMAT = "%02d:%02d";

	private LinearLayout mRootLinear;

	private MaterialDatePicker<Long> mDatePickerDialog;

	private ArrayList<EditText> mEditTextList;
	private EditTextSecureHelper mEditTextSecureHelper;

	/**
	 * Maps a requisite detail name to whether its view may be edited; names absent from the map
	 * leave their view's state untouched.
	 */
	private HashMap<String, Boolean> mRequisitesForEdit;

	/**
	 * Whole days drop out through the modulo 24, so only the hour of the day remains. For example,
	 * 34,200,000 ms is 570 minutes, which gives hour 9.
	 */
	private static int getHours(long millisecond) {
		return (int) (millisecond / 1000 / 60 / 60 % 24);
	}

	/**
	 * Minutes within the hour. For example, 34,200,000 ms is 570 minutes, and 570 % 60 gives 30.
	 */
	private static int getMinutes(long millisecond) {
		return (int) (millisecond / 1000 / 60 % 60);
	}

	public ContactFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps these fields, including the list, helper and requisite map,
		// when the activity is recreated.
		setRetainInstance(true);
		mEditTextList = new ArrayList<>();
		mEditTextSecureHelper = new EditTextSecureHelper();

		// Loaded once per fragment instance and read later by setViewEnabled.
		mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(CONTACT_GROUP_ORDER);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_outlet_contacts, null);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			Logger.log(Event.EditCreateOutletContact, Activity.Open);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// A shown time picker is saved, dismissed, and shown again under the same tag, so it is
		// rebuilt for the new configuration with its selection intact.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		TimePickerDialog dialog = (TimePickerDialog)fm.findFragmentByTag(OutletPagerActivity.DIALOG_TIME_PICKER);
		if (dialog != null) {
			SavedState state = fm.saveFragmentInstanceState(dialog);
			dialog.dismiss();
			// The dismissal must be carried out before show, or the re-show would clash with the
			// pending removal of the fragment under the same tag.
			fm.executePendingTransactions();
			dialog.setInitialSavedState(state);
			dialog.show(fm, OutletPagerActivity.DIALOG_TIME_PICKER);
		}
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void findControls() {
		View view = getView();
		mRootLinear = view.findViewById(R.id.ew_outlet_contacts_root);
		ew_director_name = view.findViewById(R.id.ew_outlet_contracts_director_name);
		ew_director_phone = view.findViewById(R.id.ew_outlet_contracts_director_phone);
		ew_director_fax = view.findViewById(R.id.ew_outlet_contracts_director_fax);
		ew_director_email = view.findViewById(R.id.ew_outlet_contracts_director_email);

		ew_manager_name = view.findViewById(R.id.ew_outlet_contracts_manager_name);
		ew_expert = view.findViewById(R.id.ew_outlet_contracts_manager_expert);
		ew_manager_phone = view.findViewById(R.id.ew_outlet_contracts_manager_phone);
		ew_accountant_name = view.findViewById(R.id.ew_outlet_contracts_accountant_name);
		ew_accountant_phone = view.findViewById(R.id.ew_outlet_contracts_accountant_phone);

		mWorkTimeFrom = view.findViewById(R.id.tw_working_time_from);
		mWorkTimeTo = view.findViewById(R.id.tw_working_time_to);
		mBreakTimeFrom = view.findViewById(R.id.tw_break_from);
		mBreakTimeTo = view.findViewById(R.id.tw_break_to);
	}

	@Override
	protected void hideControls() {
	}

	@Override
	protected void updatePageData() {
		// setText ignores empty or null values, so an empty outlet value leaves whatever the field
		// already shows.
		setText(ew_director_name, mOutlet.getDirector());
		setText(ew_director_phone, mOutlet.getPhone());
		setText(ew_director_fax, mOutlet.getFax());
		setText(ew_director_email, mOutlet.getEmail());

		setText(ew_manager_name, mOutlet.getMarkManager());
		setText(ew_expert, mOutlet.getPurchManager());
		setText(ew_manager_phone, mOutlet.getMarkManagerPhone());
		setText(ew_accountant_name, mOutlet.getAccountant());
		setText(ew_accountant_phone, mOutlet.getAccountantPhone());

		// A contract number of "-" resets the contract date to today's Julian day.
		if(mOutlet.getContractNumber() != null && mOutlet.getContractNumber().equals("-")) {
			mOutlet.setJuliandayContractDate(JulianDay.dateToJulianDay(Calendar.getInstance()));
		}

		setTime(mWorkTimeFrom, mOutlet.getJuliandayOpenTime());
		setTime(mWorkTimeTo, mOutlet.getJuliandayCloseTime());
		setTime(mBreakTimeFrom, mOutlet.getJuliandayBreakTimeFrom());
		setTime(mBreakTimeTo, mOutlet.getJuliandayBreakTimeTo());

		addEditViewsToList(mEditTextList);
		mEditTextSecureHelper.secureEditTexts(mEditTextList);

		// With sync status 9 the enabling pass is skipped and views keep their current state.
		if (mOutlet.getSyncStatus() != 9) {
			for (EOutletRequisitesForEdit oRequisite : EOutletRequisitesForEdit.values()) {
				// Only the Mode, Contract and Contacts groups are applied; requisites in any other
				// group are ignored here.
				switch (oRequisite.getGroupName()) {
					case "Mode": {
						setViewEnabled(oRequisite.getFieldsInGroup("Mode"));
						break;
					}
					case "Contract": {
						setViewEnabled(oRequisite.getFieldsInGroup("Contract"));
						break;
					}
					case "Contacts": {
						setViewEnabled(oRequisite.getFieldsInGroup("Contacts"));
						break;
					}

				}
			}
		}

	}

	private void setViewEnabled(EOutletRequisitesForEdit.Field[] fields) {
		// Computed once for the whole field array, because it queries the database and
		// preferences.
		boolean bIsEditingAllowed = allowOutletEditing();

		for (EOutletRequisitesForEdit.Field field : fields) {
			if (mRequisitesForEdit.containsKey(field.detailName)) {
				View v = mRootLinear.findViewById(field.viewId);
				if (v != null)
					v.setEnabled(bIsEditingAllowed ? mRequisitesForEdit.get(field.detailName) : false);
			}
		}
	}

	private boolean allowOutletEditing() {
		// All three conditions must hold. Bit 2 of the edit mode must be set, so mode 6 passes and
		// mode 4 fails. The user must own the outlet, or GPS must be on while the outlet has no
		// stored coordinates. The mode preference flag must be off.
		return  ((DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) > 0) &&
				(DbMobileModuleUser.isOutletOwner(mOutlet.getOutletId()) || (UserPrefs.getObj().USE_GPS.get() && !DbOutletCoordinates.hasCoordinates(mOutlet.getOutletId()))) &&
				!Preferences.getObj().B_MARS_MODE.get();
	}

	private void addEditViewsToList(ArrayList<EditText> list) {
		list.add(ew_director_name);
		list.add(ew_director_phone);
		list.add(ew_director_fax);
		list.add(ew_director_email);

		list.add(ew_manager_name);
		list.add(ew_expert);
		list.add(ew_manager_phone);

		list.add(ew_accountant_name);
		list.add(ew_accountant_phone);
	}

	private void setText(EditText control, String text) {
		if (!TextUtils.isEmpty(text)) {
			control.setText(text);
		}
	}

	private void setTime(EditText control, double outletTime) {
		// Inverse of convertToJulianday: the offset is subtracted and the day fraction is scaled
		// to milliseconds. For example, 2415018.8958333 leaves 0.3958333 days, which rounds to
		// 34,200,000 ms and shows as "09:30".
		long msTime = Math.round((outletTime - 2415018.5) * 1000 * 86400);
		int hours = getHours(msTime);
		int minutes = getMinutes(msTime);
		control.setText(String.format(sTIME_FORMAT, hours, minutes));
	}

	@Override
	protected void disableViews() {
		int nEditMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());

		// The base class disables the views only when neither bit 2 nor bit 4 is set. Mode 4, for
		// example, keeps them as they are.
		if ((nEditMode & 2) == 0 && (nEditMode & 4) == 0)
			super.disableViews();
	}

	@Override
	protected void setupListeners() {
		ew_director_name.addTextChangedListener(this);
		ew_director_phone.addTextChangedListener(this);
		ew_director_fax.addTextChangedListener(this);
		ew_director_email.addTextChangedListener(this);

		ew_manager_name.addTextChangedListener(this);
		ew_expert.addTextChangedListener(this);
		ew_manager_phone.addTextChangedListener(this);
		ew_accountant_name.addTextChangedListener(this);
		ew_accountant_phone.addTextChangedListener(this);

		// TYPE_NULL stops the soft keyboard from opening, so the time fields change only through
		// the picker.
		mWorkTimeFrom.setInputType(InputType.TYPE_NULL);
		mWorkTimeTo.setInputType(InputType.TYPE_NULL);
		mBreakTimeFrom.setInputType(InputType.TYPE_NULL);
		mBreakTimeTo.setInputType(InputType.TYPE_NULL);

		mTimePickerClickListener = v -> {
			if (v instanceof EditText) {
				showTimePickerDialog((EditText) v);
			}
		};

		mWorkTimeFrom.setOnClickListener(mTimePickerClickListener);
		mWorkTimeTo.setOnClickListener(mTimePickerClickListener);
		mBreakTimeFrom.setOnClickListener(mTimePickerClickListener);
		mBreakTimeTo.setOnClickListener(mTimePickerClickListener);

		// Focus opens the picker as well as a click, so reaching a time field by keyboard
		// navigation also shows it.
		View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
			if (hasFocus && v instanceof EditText) {
				showTimePickerDialog((EditText) v);
			}
		};

		mWorkTimeFrom.setOnFocusChangeListener(focusListener);
		mWorkTimeTo.setOnFocusChangeListener(focusListener);
		mBreakTimeFrom.setOnFocusChangeListener(focusListener);
		mBreakTimeTo.setOnFocusChangeListener(focusListener);
	}

	@Override
	public boolean validateViews() {
		return isTextDataValid();
	}

	@Override
	public void saveData() {
		checkDataAndSave();
	}

	@Override
	public boolean validateData() {
		// Checks the values stored on the outlet rather than the on-screen text, which
		// isTextDataValid checks.
		return  mOutlet.getDirector().length() != 0 &&
				mOutlet.getPhone().length() != 0 &&
				mOutlet.getFax().length() != 0 &&
				mOutlet.getEmail().length() != 0 &&
				mOutlet.getMarkManager().length() != 0 &&
				mOutlet.getPurchManager().length() != 0 &&
				mOutlet.getMarkManagerPhone().length() !=  0 &&
				mOutlet.getAccountant().length() != 0 &&
				mOutlet.getAccountantPhone().length() != 0;
	}

	private void showTimePickerDialog(final EditText view) {
		String strTime = view.getText().toString();
		String[] parts = strTime.split(":");
		// Text that is not exactly two colon-separated parts opens no dialog.
		if (parts.length != 2) {
			return;
		}
		int hour = Integer.valueOf(parts[0]);
		int minute = Integer.valueOf(parts[1]);

		mTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mTimeCalendar.set(Calendar.MINUTE, minute);

		if (Commons.hasHoneycomb()) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// If a picker is already attached under the tag, no new one is shown and the field
			// keeps the existing dialog.
			mTimePickerDialog = (TimePickerDialog) fm.findFragmentByTag(OutletPagerActivity.DIALOG_TIME_PICKER);
			if (mTimePickerDialog == null) {
				mTimePickerDialog = TimePickerDialog.newInstance((view1, hourOfDay, minute1) -> {
					// The chosen time is written back as zero-padded "HH:mm", the same format
					// setTime produces.
					view.setText(String.format(sTIME_FORMAT, hourOfDay, minute1));
					checkDataAndSave();
				}, mTimeCalendar.get(Calendar.HOUR_OF_DAY), mTimeCalendar.get(Calendar.MINUTE));

				fm.executePendingTransactions();
				mTimePickerDialog.show(fm, OutletPagerActivity.DIALOG_TIME_PICKER);
			}
		} else {
			// This path runs when Commons.hasHoneycomb() returns false. Android's Time applies the
			// chosen hour and minute to the current calendar instant, and normalize(true) turns
			// that back into milliseconds for mTimeCalendar.
			mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.ShortTime, mTimeCalendar, calendarResult -> {
				Time time = new Time();
				time.set(mTimeCalendar.getTimeInMillis());
				time.hour = calendarResult.get(Calendar.HOUR_OF_DAY);
				time.minute = calendarResult.get(Calendar.MINUTE);
				mTimeCalendar.setTimeInMillis(time.normalize(true));
				view.setText(String.format(sTIME_FORMAT, calendarResult.get(Calendar.HOUR_OF_DAY), calendarResult.get(Calendar.MINUTE)));
				checkDataAndSave();
			});
			mDateTimeDialog.show();
		}
	}

	private void showDatePickerDialog() {
		mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
				.setTitleText(R.string.select_date)
				.setSelection(Utils.getTimeForSelection(mContractDateCalendar))
				.build();

		// The positive-button selection is passed to onDateSet, which moves it into the contract
		// calendar.
		mDatePickerDialog.addOnPositiveButtonClickListener(selection -> {
			ContactFragment.this.onDateSet(selection);
		});
		mDatePickerDialog.show(getActivity().getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER");
	}

	private boolean isEditTextEmpty(final EditText et) {
		// A null field counts as filled, so a missing view never blocks saving.
		if (null == et) {
			return true;
		}
		if (TextUtils.isEmpty(et.getText())) {
			// post queues the error change on the view's UI thread, so it also works when the
			// check runs from the timer thread.
			et.post(() -> {
				et.setError(getString(R.string.label_outlet_parameter_empty));
				if (et.isFocused()) {
					et.requestFocus();
				}
			});
			// A return of false means the field is empty; the name reads the other way round, so
			// callers treat false as invalid.
			return false;
		} else {
			et.post(() -> et.setError(null));
			return true;
		}
	}

	private boolean isTextDataValid() {
		boolean retVal = true;
		List<EditText> items = new ArrayList<>();
		items.add(ew_director_name);
		items.add(ew_director_phone);
		items.add(ew_director_fax);
		items.add(ew_director_email);

		items.add(ew_manager_name);
		items.add(ew_expert);
		items.add(ew_manager_phone);

		items.add(ew_accountant_name);
		items.add(ew_accountant_phone);

		// There is no early exit, so every empty field gets its error mark in one pass, not only
		// the first one.
		for (EditText item : items)
			if (!isEditTextEmpty(item)) {
				retVal = false;
			}

		return retVal;
	}

	private void checkDataAndSave() {
		// Nothing is written unless all nine contact fields have text, so a partly filled form is
		// never saved.
		if (!isTextDataValid()) {
			return;
		}

		mOutlet.setDirector(ew_director_name.getText().toString());
		mOutlet.setPhone(ew_director_phone.getText().toString());
		mOutlet.setFax(ew_director_fax.getText().toString());
		mOutlet.setEmail(ew_director_email.getText().toString());

		mOutlet.setMarkManager(ew_manager_name.getText().toString());
		mOutlet.setPurchManager(ew_expert.getText().toString());
		mOutlet.setMarkManagerPhone(ew_manager_phone.getText().toString());
		mOutlet.setAccountant(ew_accountant_name.getText().toString());
		mOutlet.setAccountantPhone(ew_accountant_phone.getText().toString());

		// Each time field goes from "HH:mm" to milliseconds since midnight, then to a Julian day,
		// mirroring setTime.
		mOutlet.setJuliandayOpenTime(convertToJulianday(getTimeFromEditText(mWorkTimeFrom)));
		mOutlet.setJuliandayCloseTime(convertToJulianday(getTimeFromEditText(mWorkTimeTo)));
		mOutlet.setJuliandayBreakTimeFrom(convertToJulianday(getTimeFromEditText(mBreakTimeFrom)));
		mOutlet.setJuliandayBreakTimeTo(convertToJulianday(getTimeFromEditText(mBreakTimeTo)));

		mOutlet.save();
	}

	long getTimeFromEditText(EditText edittext) {
		String strTime = edittext.getText().toString();

		String[] parts = strTime.split(":");
		if (parts.length == 2) {
			int hour = Integer.valueOf(parts[0]);
			int minute = Integer.valueOf(parts[1]);
			// For example, "09:30" gives 9*3,600,000 + 30*60,000 = 34,200,000. The largest valid
			// time still fits in an int.
			return  hour * 60 * 60 * 1000 + minute * 60 * 1000;
		} else {
			// Unparseable text maps to midnight, which converts to exactly the day offset.
			return 0;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public double convertToJulianday(long milliseconds) {
		// Milliseconds become a fraction of a day plus the fixed offset, so 34,200,000 ms gives
		// 0.3958333 + 2415018.5.
		return milliseconds / 1000D / 86400D + 2415018.5;
	}

	@Override
	public void afterTextChanged(final Editable s ) {
		//called as soon as the user stops typing for DELAY
		timer.cancel();
		timer = new Timer();
		timer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's own background thread, not the UI thread.
						checkDataAndSave();
					}
				},
				DELAY_MILLI_SECONDS
		);

	}

	public void onDateSet(Long selection) {
		// The picker's selection is read in UTC so the chosen day stays the same. Read in a zone
		// behind UTC, midnight UTC would fall on the previous local day.
		Calendar calendarResult = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendarResult.setTimeInMillis(selection);
		// Only year, month and day are copied into the local calendar; its time of day is left as
		// it was.
		mContractDateCalendar.set(calendarResult.get(Calendar.YEAR),
				calendarResult.get(Calendar.MONTH),
				calendarResult.get(Calendar.DAY_OF_MONTH));
		checkDataAndSave();
	}

	@Override
	public Integer getFragmentName() {
		return R.string.label_outlet_contacts_caption;
	}

}
