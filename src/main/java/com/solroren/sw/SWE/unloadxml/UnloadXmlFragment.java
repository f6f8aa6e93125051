/*
 * Lets the user pick creation and execution date ranges for orders, then writes the matching
 * orders to XML files on external storage and can pass those files to a share chooser. A click on
 * any of the four date fields records that field in mCurrentDateData and opens a date picker. The
 * picker's positive result comes back through onDateSet, which checks the range and updates that
 * field's calendar and text. Each of the two checkboxes enables its pair of date fields, and the
 * unload controls stay enabled only while at least one checkbox is checked. An unload click checks
 * the storage permission, the storage state and the free space before unloadXmlBuild builds the
 * files, updates the orders and stores the highest unsynced visit and order IDs.
 */
package com.solroren.sw.SWE.unloadxml;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.unloadxml.db.DbOrdersProvider;
import com.solroren.sw.SWE.unloadxml.db.old.FormUnloadXmlOld;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderingSplitter;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class UnloadXmlFragment extends ToolbarFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String BUNDLE_CURRENT_DATE_DATA = "UnloadXmlFragment.BUNDLE_CURRENT_DATE_DATA";
    private static final String DIALOG_TAG_DATE_PICKER = "UnloadXmlFragment.DIALOG_TAG_DATE_PICKER";
    /**
     * Request codes that tell onRequestPermissionsResult whether the pending permission was for a
     * plain unload or for an unload followed by sharing.
     */
    private final static int CODE_PERMISSION_UNLOAD = 1321;
    private final static int CODE_PERMISSION_UNLOAD_SHARE = 1322;
    /**
     * View ID of the date field whose picker is open, or -1 for none. It is saved in the instance
     * state so that a picker restored after recreation still updates the right field in onDateSet.
     */
    private int mCurrentDateData;
    /**
     * The four calendars start at the current moment and are cut to local midnight in
     * onCreateView. onDateSet keeps each pair so that the from date is never after the to date.
     */
    private Calendar mCreatingDateFrom = Calendar.getInstance();
    private Calendar mCreatingDateTo = Calendar.getInstance();
    private Calendar mExecutingDateFrom = Calendar.getInstance();
    private Calendar mExecutingDateTo = Calendar.getInstance();

    private CheckBox mCheckBoxUnloadAll, mCheckBoxUseCreatingDate, mCheckBoxUseExecutingDate;
    private EditText mDateExecutingFromButton;
    private EditText mDateExecutingToButton;
    private EditText mDateCreatingFromButton;
    private EditText mDateCreatingToButton;
    private Button mUnload;
    private Button mUnloadShare;
    /**
     * URIs collected by the latest unloadXmlBuild call and passed to shareXML; each build starts a
     * new list.
     */
    private ArrayList<Uri> mFilesToShareUri;
    private MaterialDatePicker<Long> mDatePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mCurrentDateData = savedInstanceState.getInt(BUNDLE_CURRENT_DATE_DATA);
        } else {
            mCurrentDateData = -1;
        }

        if (getActivity() instanceof UnloadXmlActivity) {
            mShowNavigationBack = true;
        }

        mToolbarUseMode = 2;

        // A picker that was showing before recreation is found again by its tag, and the positive
        // callback is attached here so the selection reaches onDateSet of this instance.
        mDatePickerDialog = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
        }
        Logger.log(Event.UploadOrders, Activity.Create);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_CURRENT_DATE_DATA, mCurrentDateData);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log(Event.UploadOrders, Activity.Open);
    }

    @Override
    public void onCreateView(@NonNull LayoutInflater inflater, @NonNull FrameLayout parent, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_main_menu_upload_orders);

        View rootView = inflater.inflate(R.layout.unload_xml_frg, parent, false);

        mDateCreatingFromButton = rootView.findViewById(R.id.unload_xml_frg_creating_date_from);
        mDateCreatingToButton = rootView.findViewById(R.id.unload_xml_frg_creating_date_to);
        mDateExecutingFromButton = rootView.findViewById(R.id.unload_xml_frg_executing_date_from);
        mDateExecutingToButton = rootView.findViewById(R.id.unload_xml_frg_executing_date_to);
        mDateCreatingFromButton.setOnClickListener(this);
        mDateCreatingToButton.setOnClickListener(this);
        mDateExecutingFromButton.setOnClickListener(this);
        mDateExecutingToButton.setOnClickListener(this);

        // Hours, minutes, seconds and milliseconds are zeroed so that onDateSet compares these
        // calendars by date alone.
        mCreatingDateFrom.set(mCreatingDateFrom.get(Calendar.YEAR), mCreatingDateFrom.get(Calendar.MONTH),
                mCreatingDateFrom.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mCreatingDateTo.set(mCreatingDateTo.get(Calendar.YEAR), mCreatingDateTo.get(Calendar.MONTH),
                mCreatingDateTo.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mExecutingDateFrom.set(mExecutingDateFrom.get(Calendar.YEAR), mExecutingDateFrom.get(Calendar.MONTH),
                mExecutingDateFrom.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mExecutingDateTo.set(mExecutingDateTo.get(Calendar.YEAR), mExecutingDateTo.get(Calendar.MONTH),
                mExecutingDateTo.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mCreatingDateFrom.set(Calendar.MILLISECOND, 0);
        mCreatingDateTo.set(Calendar.MILLISECOND, 0);
        mExecutingDateFrom.set(Calendar.MILLISECOND, 0);
        mExecutingDateTo.set(Calendar.MILLISECOND, 0);
        setDate(mDateCreatingFromButton, mCreatingDateFrom.getTimeInMillis());
        setDate(mDateCreatingToButton, mCreatingDateTo.getTimeInMillis());
        setDate(mDateExecutingFromButton, mExecutingDateFrom.getTimeInMillis());
        setDate(mDateExecutingToButton, mExecutingDateTo.getTimeInMillis());
        mUnload = (Button) rootView.findViewById(R.id.unload_xml_frg_btn_unload);
        mUnload.setOnClickListener(this);
        mUnloadShare = (Button) rootView.findViewById(R.id.unload_xml_frg_btn_unload_and_share);
        mUnloadShare.setOnClickListener(this);
        mCheckBoxUnloadAll = rootView.findViewById(R.id.unload_xml_frg_unload_all);
        mCheckBoxUseCreatingDate = rootView.findViewById(R.id.unload_xml_use_creating_date_check_box);
        mCheckBoxUseExecutingDate = rootView.findViewById(R.id.unload_xml_use_executing_date_check_box);
        // Only the two date checkboxes get this listener, so toggling unload-all never reaches
        // onCheckedChanged.
        mCheckBoxUseCreatingDate.setOnCheckedChangeListener(this);
        mCheckBoxUseExecutingDate.setOnCheckedChangeListener(this);

        parent.addView(rootView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the unload that waited for the permission, with the share flag chosen by the
        // request code; a denied result does nothing here.
        switch (requestCode) {
            case CODE_PERMISSION_UNLOAD: {
                if (Permissions.validatePermission(grantResults)) {
                    unloadXml(false);
                }
                break;
            }
            case CODE_PERMISSION_UNLOAD_SHARE: {
                if (Permissions.validatePermission(grantResults)) {
                    unloadXml(true);
                }
                break;
            }
        }
        // The superclass still receives every result, including request codes this fragment does
        // not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreateToolbarMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
    }

    @Override
    public void onClick(View v) {
        // A new permission object is built on every click, including clicks on date fields, which
        // do not use it.
        Permissions permissions = Permissions.getPermissionsToSDCard();
        switch (v.getId()) {
            case R.id.unload_xml_frg_btn_unload:
                permissions.setToSnackBarView(R.id.unload_xml_frg_holder);
                // When checkPermission returns false, the unload is not run here; it can run later
                // from onRequestPermissionsResult under the matching request code.
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_UNLOAD)) {
                    unloadXml(false);
                }
                break;

            case R.id.unload_xml_frg_btn_unload_and_share:
                permissions.setToSnackBarView(R.id.unload_xml_frg_holder);
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_UNLOAD_SHARE)) {
                    unloadXml(true);
                }
                // falls through to reset the selected date field

            default:
                // Reached for unknown view IDs and after an unload-and-share click; the plain
                // unload case breaks before this, so mCurrentDateData keeps its value there.
                mCurrentDateData = -1;
                break;

            case R.id.unload_xml_frg_creating_date_from:
                // The clicked field's ID is stored so onDateSet knows which calendar to change,
                // and the picker opens preset to that calendar's date.
                mCurrentDateData = v.getId();
                showDatePickerDialog(mCreatingDateFrom);
                break;
            case R.id.unload_xml_frg_creating_date_to:
                mCurrentDateData = v.getId();
                showDatePickerDialog(mCreatingDateTo);
                break;
            case R.id.unload_xml_frg_executing_date_from:
                mCurrentDateData = v.getId();
                showDatePickerDialog(mExecutingDateFrom);
                break;
            case R.id.unload_xml_frg_executing_date_to:
                mCurrentDateData = v.getId();
                showDatePickerDialog(mExecutingDateTo);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Checking a box enables its pair of date fields. The unload controls stay enabled while
        // either box is checked, so unchecking creating date while executing date is checked
        // leaves them enabled.
        switch (compoundButton.getId()) {
            case R.id.unload_xml_use_creating_date_check_box:
                mDateCreatingFromButton.setEnabled(b);
                mDateCreatingToButton.setEnabled(b);
                refreshView(b || mCheckBoxUseExecutingDate.isChecked());
                break;
            case R.id.unload_xml_use_executing_date_check_box:
                mDateExecutingFromButton.setEnabled(b);
                mDateExecutingToButton.setEnabled(b);
                refreshView(b || mCheckBoxUseCreatingDate.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Enables or disables the unload buttons and the unload-all checkbox together. When they are
     * disabled, the icon is greyed and unload-all is cleared.
     */
    private void refreshView(boolean allow) {
        mUnload.setEnabled(allow);
        mUnloadShare.setEnabled(allow);
        mCheckBoxUnloadAll.setEnabled(allow);
        // A new drawable is made from the constant state and mutated before tinting, so the grey
        // filter stays off other users of the same resource. Only mUnload gets this icon.
        Drawable dr = getActivity().getResources().getDrawable(R.drawable._ic_btn_save_xml).getConstantState().newDrawable();
        if (!allow) {
            dr.mutate().setColorFilter(new PorterDuffColorFilter(getActivity().getResources()
                    .getColor(R.color._color_black_250), PorterDuff.Mode.SRC_IN));
            // Clearing unload-all here means it is never left checked while the unload controls
            // are disabled.
            mCheckBoxUnloadAll.setChecked(false);
        }
        mUnload.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
    }

    public void onDateSet(Long selection) {
        // The picker selection is read in UTC, and its year, month and day are copied into a local
        // calendar at midnight. This keeps the chosen day whatever the device's offset: a
        // selection at UTC midnight of 5 March still gives 5 March in a zone several hours behind
        // UTC.
        Calendar newCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        newCalendar.setTimeInMillis(selection);
        Calendar checkedCalendar = Calendar.getInstance();
        checkedCalendar.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        checkedCalendar.set(Calendar.MILLISECOND, 0);
        EditText dateButtonRefresh = null;
        Calendar calendarForRefresh = null;
        // When mCurrentDateData is -1 or any other ID, the default branch leaves every date
        // unchanged.
        switch (mCurrentDateData) {
            case R.id.unload_xml_frg_creating_date_from:
                // Only a from date strictly after the to date, or a to date strictly before the
                // from date, is rejected, so equal dates pass. With To at 10 March, From 10 March
                // is accepted, while From 11 March shows the error dialog and leaves both dates
                // unchanged.
                if (checkedCalendar.after(mCreatingDateTo)) {
                    showDateErrorDialog();
                } else {
                    mCreatingDateFrom.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                            newCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    dateButtonRefresh = mDateCreatingFromButton;
                }
                calendarForRefresh = mCreatingDateFrom;
                break;
            case R.id.unload_xml_frg_creating_date_to:
                if (checkedCalendar.before(mCreatingDateFrom)) {
                    showDateErrorDialog();
                } else {
                    mCreatingDateTo.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                            newCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    dateButtonRefresh = mDateCreatingToButton;
                }
                calendarForRefresh = mCreatingDateTo;
                break;
            case R.id.unload_xml_frg_executing_date_from:
                if (checkedCalendar.after(mExecutingDateTo)) {
                    showDateErrorDialog();
                } else {
                    mExecutingDateFrom.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                            newCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    dateButtonRefresh = mDateExecutingFromButton;
                }
                calendarForRefresh = mExecutingDateFrom;
                break;
            case R.id.unload_xml_frg_executing_date_to:
                if (checkedCalendar.before(mExecutingDateFrom)) {
                    showDateErrorDialog();
                } else {
                    mExecutingDateTo.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                            newCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    dateButtonRefresh = mDateExecutingToButton;
                }
                calendarForRefresh = mExecutingDateTo;
                break;
            default:
                break;
        }
        // calendarForRefresh is set even when the date is rejected, but the field text changes
        // only when dateButtonRefresh was set, which happens only for an accepted date.
        if (dateButtonRefresh != null)
            setDate(dateButtonRefresh, calendarForRefresh.getTimeInMillis());
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_upload_orders;
    }

    /**
     * Writes the date into the field with weekday, abbreviated month and year, formatted for the
     * device's locale.
     */
    private void setDate(TextView dateButton, long date) {
        DateUtils.formatDateTime(getActivity(), date, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        dateButton.setText(DateUtils.formatDateTime(getActivity(), date, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
    }

    private void showDatePickerDialog(Calendar date) {
        // Each call builds a new picker preset through Utils.getTimeForSelection and shows it
        // under DIALOG_TAG_DATE_PICKER, the tag onCreate uses to find it again after recreation.
        mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(date))
                .build();
        mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));

        if (mDatePickerDialog != null && !mDatePickerDialog.isAdded())
            mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    private void showDateErrorDialog() {
        MessageDialog.newInstance(R.string.label_dialog_date_error).show(getFragmentManager(),
                MessageDialog.class.getSimpleName());
    }

    private boolean isSDPresent() {
        // Requires external storage in the mounted state, so read-only media gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private boolean isSpaceAv() {
        // Free space must be strictly above 10 MB, and integer division drops any partial
        // megabyte. With 4096-byte blocks, 2816 available blocks give 11 MB and pass, while 2560
        // blocks give exactly 10 MB and fail.
        final long SIZE_MB = 1048576l;
        final long SIZE_RC_MB = 10l;

        // Free space is measured on the file system that holds FormUnloadXml.getFilesPath().
        StatFs stat = new StatFs(FormUnloadXml.getFilesPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return ((blockSize * availableBlocks) / SIZE_MB > SIZE_RC_MB);
    }

    /**
     * Saves the highest unsynced visit and order IDs under fixed preference keys. It runs only
     * after the files were built and the orders updated without an IOException.
     */
    private void storeMaxVisitAndOrderId() {
        SharedPrefsHlpr.putString("MAX_NOT_SYNC_VISIT_ID", DbOrdersProvider
                .getMaxNotSyncVisitId());

        SharedPrefsHlpr.putString("MAX_NOT_SYNC_ORDER_ID", DbOrdersProvider
                .getMaxNotSyncOrderId());
    }
    
    private void unloadXmlBuild(boolean share) {
        mFilesToShareUri = new ArrayList<>();

        // The old-format dates always come from the creating-date calendars, whether or not that
        // checkbox is checked. The new-format bounds are null for any range whose checkbox is
        // unchecked.
        double creatingDateFromOld = JulianDay.dateToJulianDay(mCreatingDateFrom);
        double creatingDateToOld = JulianDay.dateToJulianDay(mCreatingDateTo);
        Double creatingDateFrom = mCheckBoxUseCreatingDate.isChecked() ?
                JulianDay.dateToJulianDay(mCreatingDateFrom) : null;
        Double creatingDateTo = mCheckBoxUseCreatingDate.isChecked() ?
                JulianDay.dateToJulianDay(mCreatingDateTo) : null;
        Double executingDateFrom = mCheckBoxUseExecutingDate.isChecked() ?
                JulianDay.dateToJulianDay(mExecutingDateFrom) : null;
        Double executingDateTo = mCheckBoxUseExecutingDate.isChecked() ?
                JulianDay.dateToJulianDay(mExecutingDateTo) : null;

        try {
            // With unload-all checked, the date condition is the empty string and the splitter is
            // told to take every order.
            String conditionByDate = mCheckBoxUnloadAll.isChecked() ? "" :
                    DbOrdersProvider.getOrderConditionByDate(creatingDateFrom, creatingDateTo,
                            executingDateFrom, executingDateTo);
            DbOrderingSplitter.splitBeforeXmlUnload(conditionByDate, mCheckBoxUnloadAll.isChecked());
            // The old-format XML is built only when B_MARS_MODE is off, while the new format is
            // built on every call. The URIs from both builds are collected for sharing.
            if (!Preferences.getObj().B_MARS_MODE.get())
                mFilesToShareUri.addAll(FormUnloadXmlOld.buildUnloadXML(creatingDateFromOld, creatingDateToOld,
                        getActivity(), mCheckBoxUnloadAll.isChecked(), getActivity()));
            mFilesToShareUri.addAll(FormUnloadXml.buildUnloadXML(creatingDateFrom, creatingDateTo,
                        executingDateFrom, executingDateTo, mCheckBoxUnloadAll.isChecked(), getActivity(), getView(), share));
            // The orders are updated and the IDs stored only after both builds succeed. An
            // IOException from any step skips the remaining steps and shows a toast, and
            // mFilesToShareUri then holds only the URIs added before the failure.
            DbOrdersProvider.updateOrders(creatingDateFrom, creatingDateTo,
                    executingDateFrom, executingDateTo);
            storeMaxVisitAndOrderId();
        } catch (IOException e) {
            Toast.makeText(getActivity(), R.string.label_toast_unload_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void unloadXml(boolean share) {
        // The storage state is checked before the free space, and each failure shows its own toast
        // with nothing written. The click is logged in every case.
        if (isSDPresent()) {
            if (isSpaceAv()) {
                unloadXmlBuild(share);
                // Sharing uses the list from this build, so after a failed build the list may be
                // empty or partial.
                if (share)
                    shareXML(mFilesToShareUri);
            } else {
                Toast.makeText(getActivity(), R.string.label_toast_unload_sd_error_space, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.label_toast_unload_sd_error, Toast.LENGTH_SHORT).show();
        }

        Logger.log(Event.UploadOrders, Activity.Click);
    }

    public void shareXML(final ArrayList<Uri> sendFiles) {
        // A null or empty list returns without showing a chooser.
        if (sendFiles == null || sendFiles.isEmpty())
            return;

        // All files go in one send intent as an EXTRA_STREAM list, with read access granted on
        // their URIs. The chooser title adds the files path on a second line.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/xml");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendFiles);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        getActivity().startActivity(Intent.createChooser(intent, getString(R.string.label_dialog_share_xml) + "\n" + FormUnloadXml.getFilesPath()));
    }
}
