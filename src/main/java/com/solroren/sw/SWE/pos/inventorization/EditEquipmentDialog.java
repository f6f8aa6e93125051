/*
 * Dialog fragment for adding one equipment inventory record for an outlet, or for editing an
 * existing one. The factory methods pack either a "new" flag or the record's fields into the
 * arguments; onCreate turns them into an InventorizationModel, and onCreateView binds the views.
 * Each onResume fills three spinners from database cursors: groups in mTypeSpinner, types of the
 * selected group in mModelSpinner, and brands. It then restores the saved selections. Yes
 * validates the input, writes the model through DbInventorization.saveTempData and calls the
 * callback. No restores the content working set, and the content button backs that set up before
 * opening ContentActivity for this record.
 */
package com.solroren.sw.SWE.pos.inventorization;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.ContentActivity;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.db.DbContent;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.widget.DateTimeButtonWidget;
import com.solroren.sw.SWE.widget.IOnDataChangeCallback;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.db.DbEngineProvider;

import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class EditEquipmentDialog extends DialogFragment {

    /**
     * Only the new-record factory stores this flag. When it is absent, getBoolean returns false,
     * so initFromBundle takes the edit branch.
     */
    private static final String TAG_NEW = "new";
    private static final Logger LOG = Logger.getLogger(EditEquipmentDialog.class);

    private SpinnerWidget mTypeSpinner;
    private SpinnerWidget mModelSpinner;
    private SpinnerWidget mBrandSpinner;
    private CheckBox label;
    private EditText serialNo;
    private TextView mSerialNoLabel;
    private DateTimeButtonWidget productionDate;

    /**
     * Working copy built from the arguments. On Yes it is overwritten from the widgets and then
     * saved.
     */
    private InventorizationModel mModel;

    /**
     * Comma-separated list of allowed serial lengths for the selected type. Null means any length
     * is accepted.
     */
    private String allowedSerialLengths;
    private long olCardId;
    private long olId;
    private IOnDataChangeCallback callback;


    private View.OnClickListener onClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()){
                case R.id.dialog_inventorization_edit_equipment_yes:
                    StringBuilder builder = new StringBuilder();
                    // checkDataFilling appends the text of the first failed check to this builder,
                    // and that text is shown as the message.
                    if (!checkDataFilling(builder)){
                        MessageDialog dialog = new MessageDialog(getActivity());
                        dialog.setTitle(getString(R.string.label_pos_required_fields));
                        dialog.setMessage(builder.toString());
                        dialog.show();
                    } else {
                        // The ids are read from the adapters at the selected positions.
                        // checkDataFilling has already ensured that all three positions are at
                        // least 0.
                        mModel.posGroupId = getGroupIdByPosition(mTypeSpinner.getSelectedPosition());
                        mModel.posTypeId = getTypeIdByPosition(mModelSpinner.getSelectedPosition());
                        mModel.posBrandId = getBrandIdByPosition(mBrandSpinner.getSelectedPosition());

                        // Serial and production date are kept only while the label box is checked.
                        // Otherwise both are cleared to null.
                        if (label.isChecked()) {
                            mModel.serial = serialNo.getText().toString();
                            mModel.yearProduction = JulianDay.dateToJulianDay(productionDate.getDateTime());
                        } else {
                            mModel.serial = null;
                            mModel.yearProduction = null;
                        }

                        // This check runs after the model fields were updated. On failure, break
                        // leaves the switch without saving, and the dialog stays open.
                        if (!checkSerialLength()) {
                            MessageDialog dialog = new MessageDialog(getActivity());
                            dialog.setMessage(getString(R.string.msg_pos_inventory_not_filled_wrong_serial_length) + " " + allowedSerialLengths);
                            dialog.show();
                            break;
                        }

                        DbInventorization.saveTempData(mModel, olCardId, olId);

                        if (callback != null) {
                            callback.onDataChange();
                        }

                        dismiss();
                    }
                    break;
                case R.id.dialog_inventorization_edit_equipment_no:
                    // Undoes content changes made through the content screen since the last
                    // backup, then closes without saving.
                    DbContentFiles.restoreWorkingSet();
                    dismiss();
                    break;
                case R.id.dialog_inventorization_edit_content:
                    // The working set is backed up first so that a later No can restore it.
                    DbContentFiles.backupWorkingSet();
                    Intent intent = new Intent(getActivity(), ContentActivity.class);
                    // Content is attached to this record's invId, which is a fresh GUID for a new
                    // record.
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.invId);
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.Equipment.getValue());
                    startActivity(intent);
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            labelDependentFieldHandler(isChecked);
        }
    };

    /**
     * Selecting another group clears the type selection and reloads the type list for that group.
     */
    SpinnerWidget.OnItemSelectListener onItemGroupSelectListener = new SpinnerWidget.OnItemSelectListener() {
        @Override
        public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition) {
            resetSpinners();
            initTypeSpinner();
        }
    };

    /**
     * Selecting another type reloads the allowed serial lengths for that type.
     */
    SpinnerWidget.OnItemSelectListener onItemTypeSelectListener = new SpinnerWidget.OnItemSelectListener() {
        @Override
        public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition) {
            initAllowedSerialLength(selectedPosition);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the platform can recreate them. All data
     * arrives through the arguments.
     */
    public EditEquipmentDialog() {}

    /**
     * Use this factory method to create a new instance of EditEquipmentDialog
     *
     * @param olCardId ID of current outlet card
     * @param ol_id ID of current outlet
     *
     * @return An instance of EditEquipmentDialog.
     */
    public static EditEquipmentDialog newInstance(long olCardId, long ol_id) {
        EditEquipmentDialog dialog = new EditEquipmentDialog();
        Bundle args = new Bundle();
        // Marks a new record. initFromBundle then gives it a fresh GUID, posId -1 and result 3.
        args.putBoolean(TAG_NEW, true);
        args.putLong("olCardId", olCardId);
        args.putLong("olId", ol_id);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Use this factory method to create a new instance of EditEquipmentDialog
     *
     * @param model InventorizationModel
     * @param olCardId ID of current outlet card
     * @param olId ID of current outlet
     *
     * @return An instance of EditEquipmentDialog.
     */
    public static EditEquipmentDialog newInstance(InventorizationModel model, long olCardId, long olId) {
        EditEquipmentDialog dialog = new EditEquipmentDialog();
        Bundle args = new Bundle();
        args.putLong("olCardId", olCardId);
        args.putString("invId", model.invId);
        args.putInt("posId", model.posId);
        args.putString("posName", model.posName);
        // The same key string must be used when it is read back in initFromBundle.
        args.putString("posGruopId", model.posGroupId);
        // Optional fields are stored only when non-null, so initFromBundle can use containsKey to
        // tell a missing value from 0.
        if(model.posTypeId != null) args.putInt("model", model.posTypeId);
        if(model.posBrandId != null) args.putInt("brandId", model.posBrandId);
        if(model.serial != null) args.putString("serialNo", model.serial);
        // A missing year reads back as 0.0, and initFromBundle maps 0 to null. A stored year of
        // exactly 0 therefore also becomes null.
        if(model.yearProduction != null) args.putDouble("year", model.yearProduction);
        args.putShort("result", model.result);
        args.putLong("olId", olId);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_inventorization_edit_equipment, null);
        // Not cancelable, so the dialog closes only through Yes, No or a successful save.
        setCancelable(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model must exist before onCreateView, because initViews reads mModel.
        initFromBundle();
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the return from ContentActivity. Each run reloads all
        // spinner cursors and reselects the stored values before the listeners are attached.
        init();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The selection listeners are removed while paused and attached again by init() on resume.
        // The brand spinner never gets one.
        mTypeSpinner.setOnItemSelectListener(null);
        mModelSpinner.setOnItemSelectListener(null);
        super.onPause();
    }

    private void initViews(View v) {

        TextView name = (TextView) v.findViewById(R.id.dialog_inventorization_edit_equipment_name);
        name.setText(mModel.posName != null ? mModel.posName : getString(R.string.label_pos_inventory_new_pos));

        mTypeSpinner = (SpinnerWidget) v.findViewById(R.id.dialog_inventorization_edit_equipment_type);
        mModelSpinner = (SpinnerWidget) v.findViewById(R.id.dialog_inventorization_edit_equipment_model);
        mBrandSpinner = (SpinnerWidget) v.findViewById(R.id.dialog_inventorization_edit_equipment_brand);
        label = (CheckBox) v.findViewById(R.id.dialog_inventorization_edit_equipment_shield);
        serialNo = (EditText) v.findViewById(R.id.dialog_inventorization_edit_equipment_serial_no);
        mSerialNoLabel = (TextView)v.findViewById(R.id.dialog_inventorization_edit_equipment_serial_no_label);
        productionDate = (DateTimeButtonWidget) v.getRootView().findViewById(R.id.dialog_inventorization_edit_equipment_production_date);

        // The label box starts checked when either a serial number or a production year is
        // present.
        boolean hasLabel = !(mModel.serial == null && mModel.yearProduction == null);

        label.setChecked(hasLabel);
        label.setOnCheckedChangeListener(onCheckedChangeListener);
        // setChecked ran before the listener was attached, so the listener did not fire and the
        // field state has to be set here directly.
        labelDependentFieldHandler(hasLabel);
    }

    private void init() {
        initGroupSpinner();
        selectGroupSpinnerDbValue();

        initTypeSpinner();

        initBrandSpinner();

        selectTypeSpinnerDbValue();
        selectBrandSpinnerDbValue();

        getView().findViewById(R.id.dialog_inventorization_edit_equipment_yes).setOnClickListener(onClickListener);
        getView().findViewById(R.id.dialog_inventorization_edit_equipment_no).setOnClickListener(onClickListener);
        getView().findViewById(R.id.dialog_inventorization_edit_content).setOnClickListener(onClickListener);

        mTypeSpinner.setOnItemSelectListener(onItemGroupSelectListener);
        mModelSpinner.setOnItemSelectListener(onItemTypeSelectListener);
    }

    /**
     * Checked: enables the serial and date fields and fills them from the model, using today's
     * date when no year is stored. Unchecked: clears and disables both fields and moves focus to
     * the serial label.
     */
    private void labelDependentFieldHandler(boolean isLable) {
        if(isLable) {
            serialNo.setEnabled(true);
            productionDate.findViewById(R.id.dialog_inventorization_edit_equipment_production_date).setEnabled(true);
            serialNo.setText(mModel.serial);
            GregorianCalendar gc;
            if (mModel.yearProduction != null) {
                gc = new GregorianCalendar();
                gc.setTime(JulianDay.julianDayToDate(mModel.yearProduction));
            } else {
                gc = new GregorianCalendar();
                gc.setTime(new Date());
            }
            productionDate.setDateTime(gc);
        }else{
            serialNo.setText("");
            productionDate.setDateTime(null);
            serialNo.setEnabled(false);
            productionDate.setEnabled(false);
            mSerialNoLabel.requestFocus();
        }
    }

    /**
     * Checks run in this order: all three spinners selected, then the photo rule for the outlet,
     * then serial and date when the label is checked. Only the first failure's text is appended,
     * and true is returned only when every check passes.
     */
    private boolean checkDataFilling(StringBuilder builder){
        boolean result = false;

        if (mTypeSpinner.getSelectedPosition() >= 0 && mModelSpinner.getSelectedPosition() >= 0 && mBrandSpinner.getSelectedPosition() >= 0){
            if (DbInventorization.isPhotoObligatory(olId) && !DbContent.isContentFileExisting(mModel.invId)) {
                builder.append(getString(R.string.mesg_local_pos_photo_obligatory));
            } else {
                // An empty serial or a date whose millis equal -1 counts as not filled.
                if (label.isChecked() && (serialNo.getText().toString().equals("") || productionDate.getDateTime().getTimeInMillis() == -1)) {
                    builder.append(getString(R.string.label_local_pos_serial_no));
                } else {
                    result = true;
                }
            }
        } else {
            builder.append(getString(R.string.label_local_pos_type_name)).append(", ").append(getString(R.string.label_pos_type)).append(", ").append(getString(R.string.label_local_pos_brand_name));
        }

        return result;
    }

    /**
     * Example: with "8, 10" the spaces are removed and the split gives ["8","10"]; a 10-character
     * serial passes and a 9-character one fails. Entries that are not numbers are logged and
     * skipped.
     */
    private boolean checkSerialLength() {
        if (!label.isChecked() || allowedSerialLengths == null)
            return true;
        boolean result = false;
        int l = serialNo.getText().toString().length();
        String[] allowLens = allowedSerialLengths.replace(" ", "").split(",");
        for (String length : allowLens) {
            try {
                if (l == Integer.parseInt(length)) {
                    result = true;
                }
            } catch (NumberFormatException e) {
                LOG.warn("Incorrect serial lengths string");
            }
        }
        return result;
    }

    /**
     * Only the type selection is cleared; the brand selection is left unchanged.
     */
    private void resetSpinners(){
        mModelSpinner.setSelectedPosition(-1);
    }

    private void initGroupSpinner(){
        // Groups are filtered by the outlet id.
        mTypeSpinner.initSpinner(DbEngineProvider.getDbEngine().openCursor(DbInventorization.DbSpinners.createGroupList(olId)), DbInventorization.DbSpinners.GroupModel.class);
    }

    private void initTypeSpinner(){
        // Types load only when a group is selected. Otherwise the type spinner may have no
        // adapter, which selectTypeSpinnerDbValue checks for.
        if(mTypeSpinner.getSelectedPosition() >= 0){
            mModelSpinner.initSpinner(DbEngineProvider.getDbEngine().openCursor(DbInventorization.DbSpinners.createTypeList(((DbInventorization.DbSpinners.GroupModel)mTypeSpinner.getAdapter().getItem(mTypeSpinner.getSelectedPosition())).groupId)), DbInventorization.DbSpinners.TypeModel.class);
        }
    }

    private void initBrandSpinner(){
        mBrandSpinner.initSpinner(DbEngineProvider.getDbEngine().openCursor(DbInventorization.DbSpinners.createBrandList()), DbInventorization.DbSpinners.BrandModel.class);
    }

    /**
     * Linear scan in which the last matching position wins. When there is no match, -1 is passed,
     * which leaves the spinner with no selection.
     */
    private void selectGroupSpinnerDbValue(){
        if(mModel.posGroupId != null) {
            int selectedPosition = -1;
            for(int i = 0; i < mTypeSpinner.getAdapter().getCount(); i++){
                if(getGroupIdByPosition(i).equals(mModel.posGroupId)) {
                    selectedPosition = i;
                }
            }
            mTypeSpinner.setSelectedPosition(selectedPosition);
        }
    }

    private String getGroupIdByPosition(int position){
        return ((DbInventorization.DbSpinners.GroupModel)mTypeSpinner.getAdapter().getItem(position)).groupId;
    }

    private void selectTypeSpinnerDbValue(){
        if(mModelSpinner.getAdapter() != null && mModel.posTypeId != null){
            int selectedPosition = -1;
            for(int i = 0; i < mModelSpinner.getAdapter().getCount(); i++){
                // posTypeId is unboxed here; the null check above keeps this from failing.
                if(getTypeIdByPosition(i) == mModel.posTypeId) {
                    selectedPosition = i;
                }
            }
            mModelSpinner.setSelectedPosition(selectedPosition);
            // Allowed lengths are loaded only when the stored type was found in the list.
            if (selectedPosition >= 0) {
                initAllowedSerialLength(selectedPosition);
            }
        }
    }

    private int getTypeIdByPosition(int position){
        return ((DbInventorization.DbSpinners.TypeModel)mModelSpinner.getAdapter().getItem(position)).typeId;
    }

    private void selectBrandSpinnerDbValue(){
        if(mModel.posBrandId != null){
            int selectedPosition = -1;
            for(int i = 0; i < mBrandSpinner.getAdapter().getCount(); i++){
                if(getBrandIdByPosition(i) == mModel.posBrandId) {
                    selectedPosition = i;
                }
            }
            mBrandSpinner.setSelectedPosition(selectedPosition);
        }
    }

    private int getBrandIdByPosition(int position){
        return ((DbInventorization.DbSpinners.BrandModel)mBrandSpinner.getAdapter().getItem(position)).brandId;
    }

    private void initAllowedSerialLength(int typeSpinnerPosition) {
        // The position in mModelSpinner is turned into a type id, and the allowed lengths for that
        // id are fetched.
        allowedSerialLengths = DbInventorization.getAllowedLengthsForSerial(getTypeIdByPosition(typeSpinnerPosition));
    }

    private void initFromBundle(){
        mModel = new InventorizationModel();
        olCardId = getArguments().getLong("olCardId");
        olId = getArguments().getLong("olId");

        if (!getArguments().getBoolean(TAG_NEW)) {
            mModel.invId = getArguments().getString("invId");

            // The existing invId is kept only when DbInventorization.isSameVisit confirms it for
            // this outlet card. Otherwise the record gets a fresh GUID.
            mModel.invId = mModel.invId != null &&
                           DbInventorization.isSameVisit(mModel.invId, olCardId) ?
                                                        mModel.invId : Commons.makeNewGuidForDB();
            mModel.posId = getArguments().getInt("posId");
            mModel.posName = getArguments().getString("posName");
            mModel.posGroupId = getArguments().getString("posGruopId");
            // containsKey tells a missing value apart from 0, so an unset type or brand stays
            // null.
            mModel.posTypeId = getArguments().containsKey("model") ? getArguments().getInt("model") : null;
            mModel.posBrandId = getArguments().containsKey("brandId") ? getArguments().getInt("brandId") : null;
            mModel.serial = getArguments().getString("serialNo");
            mModel.yearProduction = getArguments().getDouble("year") == 0 ? null : getArguments().getDouble("year");
            mModel.result = getArguments().getShort("result");
        } else {
            mModel.invId = Commons.makeNewGuidForDB();
            mModel.posId = -1;
            mModel.result = 3;
        }
    }

    public void setCallback(IOnDataChangeCallback callback) {
        this.callback = callback;
    }
}
