/*
 * Edits one employee belonging to an organization and keeps the result in an in-memory
 * EmployeeModel. On creation the model is restored from saved state or loaded by employee ID.
 * onResume copies it into the widgets and attaches listeners, and each later edit calls
 * setupModel, which copies every widget back into the model and refreshes the action bar title.
 * canSave, saveModel and getCantSaveMessage provide the checks and the write used by the base
 * class's save flow. onBackPressed compares the model against a fresh database load and asks
 * before discarding changes.
 */
package com.solroren.sw.builders.ui.organization;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.SWE.widget.CheckboxInputWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.builders.base.CommonActionBarFAct;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.employee.DbEmployees;
import com.solroren.sw.builders.db.organization.DbOrganization;
import com.solroren.sw.builders.ui.photo.EmployeePhotoFragment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.DateOnlyWidget;
import com.solroren.sw.core.widget.InputWidget;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.Calendar;

import ra.retainer.DataRetainer;
import ra.retainer.Retain;

public class EmployeeFragment extends XFragmentWIP implements InputWidget.IOnValueChangeListener, View.OnClickListener,
        SpinnerWidget.OnItemSelectListener, OnDataChangeListener, DateOnlyWidget.OnDateChangedListener, View.OnTouchListener
{
    /**
     * Working copy of the employee. It is written into the outgoing state bundle in
     * onSaveInstanceState and restored in onCreate, so unsaved edits survive recreation; after a
     * restore it is non-null and the database is not read again.
     */
    @Retain
    private DbEmployees.EmployeeModel mModel;

    /**
     * Two alternatives: exactly 50 digits, or an optional single leading plus followed by 0 to 49
     * digits. Example: "+380" fits the second, while "1+2" fits neither.
     */
    private static final String PHONE_FILTER = "^\\d{50}|(^\\+{1})?(\\d){0,49}";
    private InputWidget mInputName;
    private DateOnlyWidget mInputBirthday;
    private SpinnerWidget mSpinnerPosition;
    private SpinnerWidget mSpinnerDepartment;
    private InputWidget mInputCellPhone;
    private InputWidget mInputWorkPhone;
    private InputWidget mInputComment;
    private InputWidget mInputAddress;
    private InputWidget mInputEmail;
    private CheckboxInputWidget mInputMakeDecisions;

    /**
     * Title prefix ending in " - ", to which the employee name is appended both here and in
     * setupModel as the name is edited.
     */
    private String sSWActionBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DataRetainer.restore(this, savedInstanceState, null);
        if (mModel == null)
        {
            // A new model still gets the organization from the current arguments, so the employee
            // is filed under the organization this screen was opened for.
            mModel = DbEmployees.getEmployeeModel(getEmployeeID());
            mModel.mOrganizationID = getOrganizationID();
        }
    }

    @Override
    protected void initActionBar()
    {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) { });

        String organization = DbOrganization.getOrganizationModel(getOrganizationID()).mName;
        String sSWActionBarTitleMain = getString(R.string.bld_organization);
        // An empty employee ID gives an empty name in the title, so it ends in " - " until a name
        // is typed.
        String employeeName = TextUtils.isEmpty(getEmployeeID()) ? "" : DbEmployees.getEmployeeModel(getEmployeeID()).mName;

        // Shape: "<organization label> - <org name> > <employee label> - ", for example "Org - X >
        // Employee - " followed by the name.
        sSWActionBarTitle = sSWActionBarTitleMain + " - " + organization + " > " + getString(R.string.bld_employee) + " - ";
        swActionBar.setCapture(sSWActionBarTitle + employeeName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.bld_frg_employee_details, container, false);

        mInputName = (InputWidget) root.findViewById(R.id.bld_frg_employee_details_employee_name);
        mInputBirthday = (DateOnlyWidget) root.findViewById(R.id.bld_frg_employee_details_birthday);
        // Touch listeners on non-text widgets pass through onTouch, which drops focus from any
        // text field before the widget reacts.
        mInputBirthday.setOnTouchListener(this);
        mInputMakeDecisions = (CheckboxInputWidget) root.findViewById(R.id.bld_frg_employee_details_make_decisions);
        mInputMakeDecisions.setOnTouchListener(this);

        mSpinnerPosition = (SpinnerWidget) root.findViewById(R.id.bld_frg_employee_details_position);
        mSpinnerPosition.initSpinner(DbBase.open(DbEmployees.getPositionsList(getActivity(), false)), DbEmployees.PositionModel.class);
        // Row 0 is only the initial choice; populateData later moves the selection to the model's
        // stored position when it finds that ID.
        mSpinnerPosition.setSelectedPosition(0);
        mSpinnerPosition.setOnTouchListener(this);

        mSpinnerDepartment = (SpinnerWidget) root.findViewById(R.id.bld_frg_employee_details_subdivision);
        mSpinnerDepartment.initSpinner(DbBase.open(DbEmployees.getDepartmentList(getActivity(), false)), DbEmployees.DepartmentModel.class);
        mSpinnerDepartment.setSelectedPosition(0);
        mSpinnerDepartment.setOnTouchListener(this);

        mInputCellPhone = (InputWidget) root.findViewById(R.id.bld_frg_employee_details_phone);
        mInputCellPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        // Both phone fields share PHONE_FILTER, so characters that would break the pattern are
        // filtered out as they are typed.
        mInputCellPhone.setInputFilter(
                new InputFilter[]{new PartialRegexInputFilter(PHONE_FILTER)});

        mInputWorkPhone = (InputWidget) root.findViewById(R.id.bld_frg_employee_details_work_phone);
        mInputWorkPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mInputWorkPhone.setInputFilter(
                new InputFilter[]{new PartialRegexInputFilter(PHONE_FILTER)});

        mInputComment = (InputWidget) root.findViewById(R.id.bld_frg_employee_details_comment);
        mInputAddress = (InputWidget) root.findViewById(R.id.bld_frg_employee_details_address);
        mInputEmail = (InputWidget) root.findViewById(R.id.bld_frg_employee_details_email);
        mInputEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        root.findViewById(R.id.bld_frg_employee_add_photo).setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume()
    {
        populateData();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        DataRetainer.retain(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onValueChanged(View widget, String newValue)
    {
        // Compares the widget's current value with the model field, not newValue, so a change that
        // leaves the value equal to the model causes no resync. IDs not listed leave needToSave
        // false.
        boolean needToSave = false;
        switch (widget.getId())
        {
            case R.id.bld_frg_employee_details_employee_name:
                needToSave = !TextUtils.equals(mModel.mName, mInputName.getValue());
                break;
            case R.id.bld_frg_employee_details_phone:
                needToSave = !TextUtils.equals(mModel.mCellPhone, mInputCellPhone.getValue());
                break;
            case R.id.bld_frg_employee_details_work_phone:
                needToSave = !TextUtils.equals(mModel.mWorkPhone, mInputWorkPhone.getValue());
                break;
            case R.id.bld_frg_employee_details_comment:
                needToSave = !TextUtils.equals(mModel.mComment, mInputComment.getValue());
                break;
            case R.id.bld_frg_employee_details_address:
                needToSave = !TextUtils.equals(mModel.mAddress, mInputAddress.getValue());
                break;
            case R.id.bld_frg_employee_details_email:
                needToSave = !TextUtils.equals(mModel.mEmail, mInputEmail.getValue());
                break;
        }

        if(needToSave)
            setupModel();
    }

    @Override
    public void onItemSelect(SpinnerWidget spinnerWidget, Object o, int i)
    {
        // Spinner, checkbox and date changes always resync the whole model, without the equality
        // check used for text fields.
        setupModel();
    }

    @Override
    public void onDataChange(Object sender, Object object)
    {
        setupModel();
    }

    @Override
    public void onDateChanged(View widget, Calendar newData)
    {
        setupModel();
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = CommonActionBarFAct.createIntent(getActivity(), EmployeePhotoFragment.class);
        // The photo screen reads the employee ID under this exact key.
        intent.putExtra("DESTINATION_ID_KEY", getEmployeeID());
        startActivity(intent);
    }

    @Override
    public void setupModel()
    {
        mModel.mName = mInputName.getValue();
        mModel.mCellPhone = mInputCellPhone.getValue();
        mModel.mWorkPhone = mInputWorkPhone.getValue();
        mModel.mComment = mInputComment.getValue();
        mModel.mAddress = mInputAddress.getValue();
        mModel.mEmail = mInputEmail.getValue();
        // Reads the selected adapter row rather than an ID field of the spinner, so each spinner
        // needs a valid selected row whenever this runs.
        DbEmployees.DepartmentModel departmentModel = (DbEmployees.DepartmentModel) mSpinnerDepartment.getAdapter().getItem(mSpinnerDepartment.getSelectedPosition());
        mModel.mDepartmentID = departmentModel.mDepartmentID;
        DbEmployees.PositionModel positionModel = (DbEmployees.PositionModel) mSpinnerPosition.getAdapter().getItem(mSpinnerPosition.getSelectedPosition());
        mModel.mPositionID = positionModel.mPositionID;
        mModel.mMakeDecisions = mInputMakeDecisions.isChecked();
        // An empty date widget stores null; any set date is converted to a Julian day number, the
        // form that populateData converts back.
        mModel.mBirthDate  = mInputBirthday.getDateTime() != null ? JulianDay.dateToJulianDay(mInputBirthday.getDateTime()) : null;

        // Keeps the action bar title in step with the name being typed.
        swActionBar.setCapture(sSWActionBarTitle + mModel.mName);
    }

    @Override
    public boolean canSave()
    {
        // Saving needs a non-empty name plus non-empty names on the selected position and
        // department rows. A row whose name is empty blocks the save even though it can be
        // selected.
        String name = mInputName.getValue();
        DbEmployees.PositionModel positionModel = (DbEmployees.PositionModel) mSpinnerPosition.getAdapter().getItem(mSpinnerPosition.getSelectedPosition());
        String position = positionModel.mPositionName;
        DbEmployees.DepartmentModel departmentModel = (DbEmployees.DepartmentModel) mSpinnerDepartment.getAdapter().getItem(mSpinnerDepartment.getSelectedPosition());
        String department = departmentModel.mDepartmentName;

        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(position) && !TextUtils.isEmpty(department);
    }

    @Override
    public void saveModel()
    {
        DbEmployees.setEmployeeModel(mModel);
    }

    @Override
    public String getCantSaveMessage()
    {
        // Lists the three required fields, joined by ", ", as three localized labels; it does not
        // report which of them is actually empty.
        return TextUtils.join(", ", new String[] {getString(R.string.bld_name), getString(R.string.bld_position), getString(R.string.bld_department)});
    }

    @Override
    public boolean onBackPressed()
    {
        // Reloads the stored employee and compares it with the edited model using equals. Any
        // difference opens the dialog and returns true; with no differences it returns false.
        DbEmployees.EmployeeModel temp = DbEmployees.getEmployeeModel(getEmployeeID());
        boolean needToSave = !temp.equals(mModel);

        if (needToSave)
        {
            showSaveDialog();
        }
        return needToSave;
    }

    @Override
    protected void showSaveDialog()
    {
        final MessageDialog dialog = new MessageDialog(getActivity(), Html.fromHtml(getString(R.string.bld_msg_exit)), false);
        dialog.setOnButton(R.string.label_yes, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Yes discards the changes: DbEmployees.cancel() runs, then the activity finishes
                // and the dialog is closed. No only closes the dialog and leaves the editing in
                // place.
                DbEmployees.cancel();
                getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(R.string.label_no, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void populateData()
    {
        // Each field is filled first and its listener attached right after, so model-to-widget
        // copying comes before the change callbacks that copy widgets back into the model.
        mInputName.setValue(mModel.mName);
        mInputName.setOnValueChangeListener(this);
        mInputMakeDecisions.setChecked(mModel.mMakeDecisions);
        mInputMakeDecisions.setOnDataChangeListener(this);
        mInputCellPhone.setValue(mModel.mCellPhone);
        mInputCellPhone.setOnValueChangeListener(this);
        mInputWorkPhone.setValue(mModel.mWorkPhone);
        mInputWorkPhone.setOnValueChangeListener(this);
        mInputComment.setValue(mModel.mComment);
        mInputComment.setOnValueChangeListener(this);
        mInputAddress.setValue(mModel.mAddress);
        mInputAddress.setOnValueChangeListener(this);
        mInputEmail.setValue(mModel.mEmail);
        mInputEmail.setOnValueChangeListener(this);
        // With no stored birth date, the date widget keeps its layout state. A non-positive stored
        // value shows today's date.
        if(mModel.mBirthDate != null)
        {
            Calendar calendar = Calendar.getInstance();
            if (mModel.mBirthDate > 0)
                calendar.setTime(JulianDay.julianDayToDate(mModel.mBirthDate));
            else calendar = Calendar.getInstance();
            mInputBirthday.setDateTime(calendar);
        }
        mInputBirthday.setOnDataChanged(this);

        mSpinnerDepartment.setOnItemSelectListener(this);
        // Looks for the row whose ID equals the model's department ID and selects it. If no row
        // matches, the spinner keeps its previous selection, which on first creation is row 0.
        for (int i = 0; i < mSpinnerDepartment.getAdapter().getCount(); ++i)
        {
            DbEmployees.DepartmentModel model = (DbEmployees.DepartmentModel) mSpinnerDepartment.getAdapter().getItem(i);
            if (model.mDepartmentID.equals(mModel.mDepartmentID))
            {
                mSpinnerDepartment.setSelectedPosition(i);

                break;
            }
        }
        mSpinnerPosition.setOnItemSelectListener(this);
        // Same lookup for position; equals is called on the row's ID, so each row needs a non-null
        // ID.
        for (int i = 0; i < mSpinnerPosition.getAdapter().getCount(); ++i)
        {
            DbEmployees.PositionModel model = (DbEmployees.PositionModel) mSpinnerPosition.getAdapter().getItem(i);
            if (model.mPositionID.equals(mModel.mPositionID))
            {
                mSpinnerPosition.setSelectedPosition(i);

                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // drop focus from the currently focused view before the touched widget handles the event
        View curFocus = getActivity().getCurrentFocus();
        if (curFocus != null)
        {
            curFocus.clearFocus();
        }
        // Returning false leaves the touch unconsumed, so the touched widget still handles it
        // normally.
        return false;
    }

}
