/*
 * Shows a non-cancelable alert that lists point-of-sale equipment categories still lacking a
 * status, one "name - quantity" line each, and can mark them all absent in the database for one
 * warehouse. The list and warehouse id arrive as fragment arguments and are kept in saved state
 * across recreation. Completion is reported through a view model scoped to the activity, so the
 * host observes it with onDoneAction using the same activity. Whether a "continue tomorrow" button
 * appears depends on a flag read from the categories while the item labels are built.
 */
package com.solroren.sw.supervisor.inventorization.widget;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization.PosCategoriesWithNoStatusModel;

import java.util.ArrayList;

public class InventoryPosEquipmentStatusDialog extends DialogFragment {

    public static final String TAG = "InventoryPosEquipmentStatusDialog.tag";
    private static final String BUNDLE_POS_EQUIPMENT_WITH_NO_STATUS = "BUNDLE_POS_EQUIPMENT_WITH_NO_STATUS";
    private static final String BUNDLE_POS_EQUIPMENT_WAREHOUSE_ID = "BUNDLE_POS_EQUIPMENT_WAREHOUSE_ID";
    /**
     * Categories shown as dialog items; also the source of mCanContinueTomorrow.
     */
    private ArrayList<PosCategoriesWithNoStatusModel> mEquipmentWithNoStatusList;
    private String mWarehouseId;
    /**
     * Only initValues sets this; it stays false until that runs during onCreateDialog.
     */
    private boolean mCanContinueTomorrow;

    private InventoryStatusDialogCallBackViewModel mActionCallback;

    /**
     * Data goes into arguments rather than fields so the framework can restore it when it
     * recreates the fragment.
     */
    public static InventoryPosEquipmentStatusDialog getInstance(ArrayList<PosCategoriesWithNoStatusModel> equipmentWithNoStatus, String posWarehouseId) {
        InventoryPosEquipmentStatusDialog dialog = new InventoryPosEquipmentStatusDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_POS_EQUIPMENT_WITH_NO_STATUS, equipmentWithNoStatus);
        bundle.putString(BUNDLE_POS_EQUIPMENT_WAREHOUSE_ID, posWarehouseId);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Scoping to the activity makes this the same instance the host activity observes, so
        // mOnDone reaches it even after the dialog is gone.
        mActionCallback = ViewModelProviders.of(getActivity())
                .get(InventoryStatusDialogCallBackViewModel.class);

        // After recreation, the values written by onSaveInstanceState under the same keys take
        // priority over the original arguments.
        if (savedInstanceState != null) {
            mEquipmentWithNoStatusList = (ArrayList<PosCategoriesWithNoStatusModel>) savedInstanceState.getSerializable(BUNDLE_POS_EQUIPMENT_WITH_NO_STATUS);
            mWarehouseId = savedInstanceState.getString(BUNDLE_POS_EQUIPMENT_WAREHOUSE_ID);
        } else {
            mEquipmentWithNoStatusList = (ArrayList<PosCategoriesWithNoStatusModel>) getArguments().getSerializable(BUNDLE_POS_EQUIPMENT_WITH_NO_STATUS);
            mWarehouseId = getArguments().getString(BUNDLE_POS_EQUIPMENT_WAREHOUSE_ID);
        }

        // Set custom title
        LinearLayout layout = new LinearLayout(getContext());
        // Bottom padding is zero so the title sits directly on the item list.
        layout.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                0);

        TextView tv = new TextView(getContext());
        tv.setText(R.string.label_mk_pos_equipment_present_value);
        tv.setTextAppearance(getActivity(), R.style._TextAppearance_Title);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        layout.addView(tv);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        // initValues runs inside this chain and sets mCanContinueTomorrow, so the button choice
        // below must come after it.
        builder.setCustomTitle(layout)
                .setItems(initValues(), null)
                .setPositiveButton(R.string.label_mk_pos_equipment_mark_all, (dialog, which) -> {
                    // The database update runs before observers are told, so they see every
                    // category marked absent.
                    DbInventorization.setAbsentAllPosWithNoStatus(mWarehouseId);
                    dialog.dismiss();
                    mActionCallback.mOnDone.doAction(true);
                })
                .setCancelable(false);

        // With the flag, three buttons show: mark all, continue tomorrow (reports done without
        // changing data) and a neutral cancel; without it, cancel takes the negative slot.
        if (mCanContinueTomorrow) {
            builder.setNegativeButton(R.string.label_mk_pos_equipment_continue_tomorrow, (dialog, which) -> {
                dialog.dismiss();
                mActionCallback.mOnDone.doAction(true);
            });

            builder.setNeutralButton(R.string.button_cancel, (dialog, which) -> {
                dialog.dismiss();
            });
        } else {
            builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                dialog.dismiss();
            });
        }

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(BUNDLE_POS_EQUIPMENT_WITH_NO_STATUS, mEquipmentWithNoStatusList);
        outState.putString(BUNDLE_POS_EQUIPMENT_WAREHOUSE_ID, mWarehouseId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds one label per category, e.g. name "Fridge" with quantity 3 gives "Fridge - 3"; an
     * empty list gives an empty array.
     */
    private String[] initValues() {
        int size = mEquipmentWithNoStatusList.size();
        String[] values = new String[size];
        for (int i = 0; i < size; i++) {
            PosCategoriesWithNoStatusModel currentCategory = mEquipmentWithNoStatusList.get(i);
            StringBuilder sBuilder = new StringBuilder();

            sBuilder.append(currentCategory.mCategoryName);
            sBuilder.append(" - ");
            sBuilder.append(currentCategory.mPosQuantity);

            values[i] = sBuilder.toString();

            // Overwritten on each pass, so the last category's flag decides; an empty list leaves
            // the field unchanged.
            mCanContinueTomorrow = currentCategory.mCanContinueTomorrow;
        }
        return values;
    }

    public static class InventoryStatusDialogCallBackViewModel extends ViewModel {
        private ActionLiveData<Boolean> mOnDone = new ActionLiveData<>();

        /**
         * The observer receives true when the user marks all or continues tomorrow; cancel sends
         * nothing.
         */
        public void onDoneAction(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnDone.observe(owner, observer);
        }
    }
}
