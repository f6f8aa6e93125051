/*
 * Shows a small context menu for one inventoried piece of equipment and turns the chosen action
 * into a database change. newInstance packs the model, card id, olId and inventory type into
 * fragment arguments. onCreate rebuilds them through initFromBundle, and onCreateView then wires
 * the four actions according to the inventory type and the stored result. Each action that changes
 * data goes through DbInventorization and then calls the callback given to setCallback, so that
 * callback has to be set before the user can click.
 */
package com.solroren.sw.SWE.pos.inventorization;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.widget.IOnDataChangeCallback;

public class EquipmentInventorizationContextDialog extends DialogFragment {

    /**
     * Rebuilt from the arguments in initFromBundle, then replaced by the row that
     * DbInventorization.getInitialDataForPOS returns after a present or absent choice.
     */
    private InventorizationModel model;
    private IOnDataChangeCallback callback;
    private long olCardId;
    private long olId;
    /**
     * Read from the arguments in onCreate, which runs before onCreateView, so initViews sees the
     * real value rather than this default 0.
     */
    private short mInventoryType = 0;
    public static final String TAG_INV_ID = "invId";
    public static final String TAG_POS_ID = "posId";
    public static final String TAG_POS_NAME = "posName";
    public static final String TAG_POS_GROUP_ID = "posGruopId";
    public static final String TAG_POS_TYPE_ID = "model";
    public static final String TAG_POS_BRAND_ID = "brandId";
    public static final String TAG_RESULT = "result";
    public static final String TAG_OL_ID = "olId";
    public static final String TAG_SERIAL_NO = "serialNo";
    public static final String TAG_YEAR = "year";
    public static final String TAG_OL_CARD_ID = "olCardId";
    public static final String TAG_INVENTORY_TYPE = "inventory_type";


    /**
     * One listener serves all four menu entries and dispatches on the clicked view's id; initViews
     * attaches it only to the entries that are allowed.
     */
    private OnClickListener onClickListiner = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_inventorization_context_present:
                    // Set POS is present
                    model.result = 1;
                    // Reloads the model from the database with result 1, reason -1 and the final
                    // flag true, replacing the local copy before it is saved as temporary data for
                    // this card and olId; the callback then lets the caller refresh.
                    model = DbInventorization.getInitialDataForPOS(model.invId,
                            model.result, -1, model.posId, true);
                    DbInventorization.saveTempData(model, olCardId, olId);
                    dismiss();
                    callback.onDataChange();
                    break;
                case R.id.dialog_inventorization_context_absent:
                    // Set reason dialog
                    final AbsentAdapter absentAdapter = new AbsentAdapter(getActivity());
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The reason list preselects the position given by mAbsentReason; after a
                    // restore from arguments that is always 0, because the reason is not packed
                    // into the bundle.
                    builder.setSingleChoiceItems(absentAdapter, model.mAbsentReason, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            model.result = 0;
                            // The stored reason is the adapter's item id for the chosen row, not
                            // its position in the list.
                            model.mAbsentReason = (int) absentAdapter.getItemId(which);

                            model = DbInventorization.getInitialDataForPOS(model.invId,
                                    model.result, model.mAbsentReason, model.posId, false);
                            DbInventorization.saveTempData(model, olCardId, olId);
                            dismiss();
                            callback.onDataChange();
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so the reason list closes only when a reason is picked, and
                    // that pick is what writes result 0.
                    builder.setCancelable(false);
                    builder.create().show();
                    // The context menu closes at once while the reason dialog stays on screen; the
                    // reason handler still uses this fragment's model, ids and callback.
                    dismiss();
                    break;
                case R.id.dialog_inventorization_context_edit:
                    dismiss();
                    EditEquipmentDialog editDialog;
                    // Result 2 is set on the model before it is handed to the edit dialog, which
                    // gets the same callback so it can report its own save.
                    model.result = 2;
                    editDialog = EditEquipmentDialog.newInstance(model, olCardId, olId);
                    editDialog.setCallback(callback);
                    editDialog.show(getFragmentManager(), "EquipmentInventorizationContextDialog");
                    break;
                case R.id.dialog_inventorization_context_delete:
                    // Confirmation is offered only when the record belongs to the same visit;
                    // otherwise the menu simply closes.
                    if (DbInventorization.isSameVisit(model.invId, olCardId)) {
                        final MessageDialog deletedMessage = new MessageDialog(getActivity(), 10000);
                        deletedMessage.setMessage(getString(R.string.msg_pos_inventory_pos_deleted));
                        final MessageDialog warningDialog = new MessageDialog(getActivity());
                        warningDialog.setMessage(R.string.msg_pos_inventory_equipment_delete);
                        warningDialog.setOnButton(R.string.label_yes, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Runs only after the user answers yes; the callback fires before
                                // the notice appears, so the caller has already refreshed.
                                DbInventorization.deleteNewPos(model.invId);
                                callback.onDataChange();
                                warningDialog.dismiss();
                                deletedMessage.show();
                            }
                        });
                        warningDialog.setCancelButton(R.string.label_no, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.dismiss();
                            }
                        });
                        warningDialog.show();
                    }
                    // The context menu is dismissed right away; the confirmation dialog is a
                    // separate window and stays open.
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Only the fields this dialog needs are packed; posTypeId, posBrandId and yearProduction are
     * left out when null, so initFromBundle can tell them apart from real values.
     */
    public static EquipmentInventorizationContextDialog newInstance(InventorizationModel model,
                                                                    long olCardId, long olId, short inventory_type) {
        EquipmentInventorizationContextDialog equipmentInventorizationDialog =
                new EquipmentInventorizationContextDialog();

        Bundle bundle = new Bundle();
        bundle.putLong(TAG_OL_CARD_ID, olCardId);
        bundle.putString(TAG_INV_ID, model.invId);
        bundle.putInt(TAG_POS_ID, model.posId);
        bundle.putString(TAG_POS_NAME, model.posName);
        bundle.putString(TAG_POS_GROUP_ID, model.posGroupId);
        if (model.posTypeId != null) {
            bundle.putInt(TAG_POS_TYPE_ID, model.posTypeId);
        }
        if (model.posBrandId != null) {
            bundle.putInt(TAG_POS_BRAND_ID, model.posBrandId);
        }
        bundle.putShort(TAG_INVENTORY_TYPE, inventory_type);
        // Serial and year are stored separately. A missing year is left out and reads back as
        // null.
        bundle.putString(TAG_SERIAL_NO, model.serial);
        if (model.yearProduction != null) {
            bundle.putDouble(TAG_YEAR, model.yearProduction);
        }
        bundle.putShort(TAG_RESULT, model.result);
        bundle.putLong(TAG_OL_ID, olId);

        equipmentInventorizationDialog.setArguments(bundle);
        return equipmentInventorizationDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_inventorization_context, null);
        // The no-title feature has to be requested before the dialog's content view is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromBundle();
    }

    @Override
    public void onStart() {
        // getDialog() is null when the fragment is not shown as a dialog; the width is widened
        // before super.onStart shows the window.
        if (getDialog() != null)
            getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        super.onStart();
    }

    private void initViews(View view) {
        final TextView present = (TextView) view.findViewById(R.id.dialog_inventorization_context_present);
        final TextView absent = (TextView) view.findViewById(R.id.dialog_inventorization_context_absent);
        final TextView edit = (TextView) view.findViewById(R.id.dialog_inventorization_context_edit);
        final TextView delete = (TextView) view.findViewById(R.id.dialog_inventorization_context_delete);

        // Inventory type 2 is the yearly inventory
        final boolean isInventoryYearType = mInventoryType == 2;

        if (isInventoryYearType) {
            present.setVisibility(View.GONE);
            absent.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
        }

        // Result 3 locks present, absent and edit and leaves only delete, enabled when isSameVisit
        // holds for this inventory id and card; any other result opens the three actions (outside
        // yearly inventories) and disables delete. Example: a yearly inventory with result 0 shows
        // only a disabled delete entry.
        if (model.result == 3) {
            if (!isInventoryYearType) {
                present.setEnabled(false);
                absent.setEnabled(false);
                edit.setEnabled(false);
            }

            if (DbInventorization.isSameVisit(model.invId, olCardId)) {
                delete.setOnClickListener(onClickListiner);
            } else {
                delete.setEnabled(false);
            }

        } else {
            if (!isInventoryYearType) {
                present.setOnClickListener(onClickListiner);
                absent.setOnClickListener(onClickListiner);
                edit.setOnClickListener(onClickListiner);
            }

            delete.setEnabled(false);
        }
    }

    private void initFromBundle() {

        model = new InventorizationModel();
        olCardId = getArguments().getLong(TAG_OL_CARD_ID);
        olId = getArguments().getLong(TAG_OL_ID);
        mInventoryType = getArguments().getShort(TAG_INVENTORY_TYPE);
        model.invId = getArguments().getString(TAG_INV_ID);
        model.posId = getArguments().getInt(TAG_POS_ID);
        model.posName = getArguments().getString(TAG_POS_NAME);
        model.posGroupId = getArguments().getString(TAG_POS_GROUP_ID);
        // containsKey restores null for ids that newInstance left out, because getInt alone would
        // return 0.
        model.posTypeId = getArguments().containsKey(TAG_POS_TYPE_ID) ?
                getArguments().getInt(TAG_POS_TYPE_ID) : null;
        model.posBrandId = getArguments().containsKey(TAG_POS_BRAND_ID) ?
                getArguments().getInt(TAG_POS_BRAND_ID) : null;
        model.serial = getArguments().getString(TAG_SERIAL_NO);
        // getDouble returns 0 for a missing key, so a stored year of exactly 0 also reads back as
        // null.
        model.yearProduction = getArguments().getDouble(TAG_YEAR) == 0 ?
                null : getArguments().getDouble(TAG_YEAR);
        model.result = getArguments().getShort(TAG_RESULT);

    }

    /**
     * Held only in this field, not in the arguments; every action that saves data calls it.
     */
    public void setCallback(IOnDataChangeCallback callback) {
        this.callback = callback;
    }

}
