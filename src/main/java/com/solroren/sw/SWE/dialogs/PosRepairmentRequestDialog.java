/*
 * Shows a dialog for creating or editing a repair request for one POS at one outlet, laid out from
 * R.layout.dialog_pos_repairment_request. The POS and outlet ids and the descriptive labels come
 * from the host activity's intent extras, while an existing request, given as a RequestRowModel,
 * supplies the current values; a null model means a new request. The model, serial number and
 * release date corrections are editable only when the dialog is not read-only and the status is 0.
 * Breakages are edited in a nested PosBreakagesDialog whose result comes back through
 * mBreakagesListener. OK saves through DbPosRepairs.saveRepairRequest only when isDataChanged
 * reports a change, and then dismisses.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.PosRequestListActivityModel.RequestRowModel;
import com.solroren.sw.SWE.db.units.POS.DbPosBreakages;
import com.solroren.sw.SWE.db.units.POS.DbPosRepairs;
import com.solroren.sw.SWE.dialogs.PosBreakagesDialog.IOnApplyNewBreakages;
import com.solroren.sw.SWE.utils.PosBreakageStatusUtility;
import com.solroren.sw.SWE.widget.DateTimeButtonWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.core.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.core.widget.CheckBoxWidget;
import com.solroren.sw.core.widget.InputWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class PosRepairmentRequestDialog extends BaseDialog implements OnClickListener {

    /**
     * Text a request carries when no release date correction is set; such a value is not parsed,
     * and the date widget keeps its epoch default.
     */
    private static final String EMPTY_DATE = "--.--.----";

    /**
     * dd.MM.yyyy is used for the displayed dates and for parsing the stored correction; the
     * yyyy-MM-dd form below is what gets passed to saveRepairRequest.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_2 = new SimpleDateFormat("yyyy-MM-dd");

    private final long mOutletId;
    private final int mPosId;
    private final boolean mReadOnly;
    private final RequestRowModel mRequestRowModel;

    private View mOkButton;

    // Comment
    private InputWidget mCommentView;
    // Serial number correction
    private InputWidget mSerialNumberCorrection;
    //Model correction
    private InputWidget mModelCorrectionView;
    //SP comment
    private InputWidget mSPComment;
    // Release date correction
    private DateTimeButtonWidget mReleaseDatePropertyWidget;

    /**
     * Maps a status code to its display text. Its values fill the spinner in iteration order, so a
     * spinner position converts back to a code only through PosBreakageStatusUtility with this
     * same map.
     */
    private LinkedHashMap<Integer, String> mStatusMap;
    private SpinnerWidget mStatusSpinner;
    private CheckBoxWidget mIsRepeated;
    private ArrayList<CheckBoxListValueModel> mBreakagesList;
    private PosBreakagesDialog mBreakagesDialog;
    /**
     * Set by the breakage and date listeners; isDataChanged counts either flag as a change without
     * comparing old and new values.
     */
    private boolean mIsBreakagesListChanged = false;
    private boolean mIsReleaseDatePropertyWidgetChanged = false;
    /**
     * Status of the request being shown, or 0 for a new one. Status 0 makes the correction fields
     * editable and shows the repeated checkbox; status 4 on a writable dialog selects the simple
     * status map and enables the spinner.
     */
    private int mStatus = 0;

    /**
     * Receives the list applied in PosBreakagesDialog, replacing the current list and marking it
     * changed. The OK button's enabled state is recomputed only by the cancel listener set in
     * showBreakagesDialog.
     */
    private final IOnApplyNewBreakages mBreakagesListener = new IOnApplyNewBreakages() {
        @Override
        public void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> newBreakages) {
            mBreakagesList = newBreakages;
            mIsBreakagesListChanged = true;
        }
    };

    public PosRepairmentRequestDialog(FragmentActivity context, RequestRowModel requestRowModel,
            boolean readonly) {
        super(context);
        setContentView(R.layout.dialog_pos_repairment_request);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(false);

        // Reads the extras of the hosting activity's intent, so the dialog expects pos_id,
        // outlet_id and the three label strings there; Bundle returns 0 for a missing id and null
        // for a missing string.
        final Bundle bundle = context.getIntent().getExtras();
        mPosId            = bundle.getInt("pos_id");
        mOutletId         = bundle.getLong("outlet_id");
        String posName         = bundle.getString("equipment_name");
        String serialNumberStr = bundle.getString("serial_number");
        String inventoryNumber = bundle.getString("inventory_number");
        mReadOnly = readonly;
        mRequestRowModel = requestRowModel;

        // -1 stands for a new request when loading breakages; the result is cast to ArrayList, so
        // getBreakageList must return one or the cast throws.
        long requestId = mRequestRowModel == null ? -1 : mRequestRowModel.RequestId.get();
        mBreakagesList = (ArrayList<CheckBoxListValueModel>) DbPosBreakages.getBreakageList(
                mPosId, requestId);
        mStatus = mRequestRowModel == null ? 0 : mRequestRowModel.Status.get();

        // Order matters: the init methods read mStatus, mRequestRowModel and mBreakagesList set
        // above, and initButtons calls updateOkButtonEnable, which iterates mBreakagesList.
        initButtons();
        initComment();
        initModelCorrection();
        initSerialNumberCorrection();
        initSPComment();
        initReleaseDateCorrection();
        initStaticLabels(posName,inventoryNumber,serialNumberStr);
        initStatusSpinner();
        initIsRepeated();
    }

    /**
     * Manage clicks on buttons
     *
     * @return Nothing
     */
    @Override
    public void onClick(View v) {
        // OK saves if the dialog is writable and something changed, then dismisses in either case;
        // Cancel dismisses without saving; the breakages button opens the nested dialog and leaves
        // this one open.
        switch (v.getId()) {
            case R.id.dialog_pos_repairment_request_button_ok:
                clickOkButton();
                dismiss();
                break;

            case R.id.dialog_pos_repairment_request_button_cancel:
                dismiss();
                break;

            case R.id.dialog_pos_repairment_request_button_breakages:
                showBreakagesDialog();
                break;

            default:
                break;
        }
    }
    
    /**
     * Initialize OK, Cancel and breakages buttons and subscribe to click
     * on them
     *
     * @return Nothing
     */
    private void initButtons() {
        // OK is enabled only when at least one loaded breakage is checked, so it starts disabled
        // if the list loaded above has none checked.
        mOkButton = findViewById(R.id.dialog_pos_repairment_request_button_ok);
        mOkButton.setOnClickListener(this);
        updateOkButtonEnable();
        findViewById(R.id.dialog_pos_repairment_request_button_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_pos_repairment_request_button_breakages).setOnClickListener(this);
    }

    
    /**
     * Initializes the model correction
     *
     * @return Nothing
     */
    private void initModelCorrection() {
        // A null model leaves mStatus at 0, so a new request gets an editable field unless the
        // whole dialog is read-only.
        final boolean editable = !mReadOnly &&  mStatus == 0;

        mModelCorrectionView = (InputWidget) 
                findViewById(R.id.dialog_pos_repairment_request_model_correction);
        mModelCorrectionView.setEnabled(editable);
        mModelCorrectionView.setViewSingleLine(false);

        if (mRequestRowModel != null) {
            mModelCorrectionView.setValue(mRequestRowModel.ModelCorrection.get());
        }
    }
    
    /**
     * Initializes the SP comment
     *
     * @return Nothing
     */
    private void initSPComment() {

        mSPComment = (InputWidget) findViewById(R.id.dialog_pos_repairment_request_sp_comment);
        // Always disabled: the SP comment is only displayed from the model, and it is not among
        // the values passed to saveRepairRequest.
        mSPComment.setEnabled(false);
        mSPComment.setViewSingleLine(false);

        if (mRequestRowModel != null) {
            mSPComment.setValue(mRequestRowModel.SPComment.get());
        }
    }

    /**
     * Initializes the serial number correction
     *
     * @return Nothing
     */
    private void initSerialNumberCorrection() {
        // Uses the same rule as the model correction: writable dialog and status 0.
        final boolean editable = !mReadOnly &&  mStatus == 0;

        mSerialNumberCorrection = (InputWidget) 
                findViewById(R.id.dialog_pos_repairment_request_serial_number_correction);
        mSerialNumberCorrection.setEnabled(editable);
        mSerialNumberCorrection.setViewSingleLine(false);

        if (mRequestRowModel != null) {
            mSerialNumberCorrection.setValue(mRequestRowModel.SerialNumberCorrection.get());
        }
    }

    /**
     * Initializes the "release date correction" field.
     *
     * @return Nothing
     */
    private void initReleaseDateCorrection() {
        this.mReleaseDatePropertyWidget = (DateTimeButtonWidget)
                findViewById(R.id.dialog_pos_repairment_request_release_date_correction);
        mReleaseDatePropertyWidget.setLabel(
                getContext().getString(R.string.label_pos_repairment_requests_release_date_correction));
        mReleaseDatePropertyWidget.setOnDataChangeListener(new OnDataChangeListener() {

            @Override
            public void onDataChange(Object issuer, Object info) {
                mIsReleaseDatePropertyWidgetChanged = true;
            }
        });
        // Starts at epoch time 0 and keeps it when there is no model, when the stored text equals
        // EMPTY_DATE, or when it fails to parse as dd.MM.yyyy; otherwise it is set to the parsed
        // day.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(0);
        if (mRequestRowModel != null) {
            String sReleaseDateCorrection = mRequestRowModel.ReleaseDateCorrection.get();
            if (!sReleaseDateCorrection.equals(EMPTY_DATE)) {
                try {
                    Date date = SIMPLE_DATE_FORMAT.parse(sReleaseDateCorrection);
                    c.setTime(date);
                } catch (ParseException e) {
                    c.setTimeInMillis(0);
                }
            }
        }
        mReleaseDatePropertyWidget.setDateTime(c);
        final boolean editable =  (!mReadOnly && mStatus==0);
        mReleaseDatePropertyWidget.setEnabled(editable);
    }

    /**
     * Initializes comment and sets whether it can be edited.
     *
     * @return Nothing
     */
    private void initComment() {
        mCommentView = (InputWidget) findViewById(R.id.dialog_pos_repairment_request_comment);
        // The comment follows a different rule from the corrections: a writable dialog allows
        // editing for any new request, or for an existing one whose CanEditComment is true.
        // Clickable and focusable are switched along with enabled.
        final boolean editable = !mReadOnly &&
                (mRequestRowModel == null || mRequestRowModel.CanEditComment.get());
        mCommentView.setEnabled(editable);
        mCommentView.setClickable(editable);
        mCommentView.setFocusable(editable);
        mCommentView.setViewSingleLine(false);

        if (mRequestRowModel != null) {
            String value = mRequestRowModel.Comment.get();
            mCommentView.setValue(value);
        }
    }

    /**
     * Initializes static labels by setting values in the corresponding
     * {@link TextView}s.
     *
     * @return Nothing
     */
    private void initStaticLabels(String equipmentName,String inventoryNumber, String serialNumber) {
        String numberStr;
        // Defaults for a new request: today's date in dd.MM.yyyy and the EMPTY_DATE-style text for
        // the repair date; the request number view keeps whatever the layout holds.
        String dateStr = SIMPLE_DATE_FORMAT.format(Calendar.getInstance().getTime());
        String repairmentDateStr = "--.--.----";

        // Request number
        if (mRequestRowModel != null) {
            numberStr = mRequestRowModel.RequestId.get().toString();
            ((TextView) findViewById(R.id.dialog_pos_repairment_request_number)).setText(numberStr);

            dateStr = mRequestRowModel.CreationDate.get();
            repairmentDateStr = mRequestRowModel.RepairmentDate.get();
        }

        ((TextView) findViewById(R.id.dialog_pos_repairment_request_date)).setText(dateStr);
        ((TextView) findViewById(R.id.dialog_pos_repairment_request_repaired)).setText(repairmentDateStr);
        ((TextView) findViewById(R.id.dialog_pos_repairment_request_name)).setText(equipmentName);
        ((TextView) findViewById(R.id.dialog_pos_repairment_request_inventory)).setText(inventoryNumber);
        ((TextView) findViewById(R.id.dialog_pos_repairment_request_serial)).setText(serialNumber);
    }

    /**
     * Initializes status spinner, fills it with options and sets its current value.
     *
     * @return Nothing
     */
    private void initStatusSpinner() {
        this.mStatusSpinner = (SpinnerWidget)
                findViewById(R.id.dialog_pos_repairment_request_status_spinner);
        // True only for a writable dialog on a status-4 request. That case gets the simple status
        // map and is the only one in which the spinner is enabled; all others show the full map
        // disabled.
        final boolean isReadOnly = !mReadOnly && mStatus == 4;

        if (isReadOnly) {
            mStatusMap = PosBreakageStatusUtility.getSimpleBreakagesStatusMap(getContext());
        } else {
            mStatusMap = PosBreakageStatusUtility.getFullBreakagesStatusMap(getContext());
        }

        mStatusSpinner.setItemSource(new ArrayList<Object>(mStatusMap.values()));
        // The initial position is found by looking up mStatus in the chosen map, so positions only
        // have meaning against mStatusMap.
        mStatusSpinner.setSelectedItemPosition(PosBreakageStatusUtility.getBreakagePosByStatus(mStatus, mStatusMap));

        mStatusSpinner.setEnabled(isReadOnly);
    }

    /**
     * Initialize is repeated and view depending in status.
     *
     * @return Nothing
     */
    private void initIsRepeated() {
        mIsRepeated = (CheckBoxWidget) findViewById(R.id.dialog_pos_repairment_request_status_is_repeated);
        // The checkbox is display-only and always disabled. It is shown and set only for status 0;
        // for any other status it stays hidden.
        boolean isChecked = mRequestRowModel != null && mRequestRowModel.IsRepeated.get();
        int visibility = View.GONE;
        if (mStatus == 0) {
            visibility = View.VISIBLE;
            mIsRepeated.setChecked(isChecked);
        }
        mIsRepeated.setVisibility(visibility);
        mIsRepeated.setEnabled(false);
    }

    /**
     * Check the correctness of list of breakages (a at least one checked element).
     *
     * @return a boolean value. True - list is correct, False - list is incorrect.
     */
    private boolean isListCorrect() {
        boolean isCorrect = false;
        // Returns true on the first checked entry; an empty list gives false, which leaves OK
        // disabled.
        for (CheckBoxListValueModel rowModel : mBreakagesList) {
            if (rowModel.mChecked) {
                isCorrect = true;
                break;
            }
        }
        return isCorrect;
    }

    /**
     * Shows {@link PosBreakagesDialog} to edit the list of breakages.
     *
     * @return Nothing
     */
    private void showBreakagesDialog() {
        // The nested dialog is read-only when this one is, or when the existing request has
        // CanDelete false. It receives the current list object, and OK's enabled state is
        // recomputed only when it is cancelled.
        mBreakagesDialog = new PosBreakagesDialog(
                getContext(), mBreakagesList, mBreakagesListener,
                mReadOnly || (mRequestRowModel != null && !mRequestRowModel.CanDelete.get()));
        mBreakagesDialog.setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                updateOkButtonEnable();
            }
        });
        mBreakagesDialog.show();
    }
    
    /**
     * Manage click on OK button - if data has been modified then
     * corresponding request is saved into db
     *
     * @return Nothing
     */
    private void clickOkButton() {
        // Nothing is written for a read-only dialog or when isDataChanged finds no difference;
        // onClick still dismisses afterwards.
        if (mReadOnly || !isDataChanged()) {
            return;
        }
    // A new request is saved with id -1 and status 0; an existing one is saved with its own id and
    // the status now selected in the spinner.
    long requestId = -1;
    int status = 0;

        if (mRequestRowModel != null) {
            requestId = mRequestRowModel.RequestId.get();
            status = PosBreakageStatusUtility.getBreakageStatusByPos(mStatusSpinner.getSelectedItemPosition(), mStatusMap);        
        }
        // A selected status of 5 gives an update status of 9; every other status, including 0 for
        // a new request, gives 2.
        final int updStatus = status == 5? 9 : 2;
        // The text fields are trimmed before saving, and the release date is sent in yyyy-MM-dd
        // form, including the epoch default when it was never set.
        DbPosRepairs.saveRepairRequest(mOutletId, mPosId, requestId, mCommentView.getValue().trim(), status, mBreakagesList, 
                mModelCorrectionView.getValue().trim(), mSerialNumberCorrection.getValue().trim(),
                SIMPLE_DATE_FORMAT_2.format(mReleaseDatePropertyWidget.getDateTime().getTime()),
                updStatus);
        
    }

    private void updateOkButtonEnable() {
        mOkButton.setEnabled(isListCorrect());
    }

    /**
     * Check is data changed.
     *
     * @return a boolean value. True - if data has been changed, False - if not.
     */
    private boolean isDataChanged() {
        // A null model makes the second clause true at once, so the later clauses that read the
        // model are reached only for an existing request. For an existing request, the method
        // compares the trimmed field text with the model. When the stored status is 4, it also
        // compares the status selected in the spinner with the stored one. The breakage and date
        // flags count as changes whenever their listeners fired.
        return mIsBreakagesListChanged
                || (mRequestRowModel == null || !mRequestRowModel.ModelCorrection.get().equals(mModelCorrectionView.getValue().trim()))
                || (mRequestRowModel != null 
                && !mRequestRowModel.SerialNumberCorrection.get().equals(mSerialNumberCorrection.getValue().trim())) 
                || (mRequestRowModel != null && !mRequestRowModel.Comment.get().equals(
                        mCommentView.getValue().trim()))
                || ((mRequestRowModel == null || mRequestRowModel.Status.get() == 4)
                        && (PosBreakageStatusUtility.getBreakageStatusByPos(
                                mStatusSpinner.getSelectedItemPosition(), 
                                mStatusMap) != mRequestRowModel.Status.get()))
                || mIsReleaseDatePropertyWidgetChanged;
    }

}
