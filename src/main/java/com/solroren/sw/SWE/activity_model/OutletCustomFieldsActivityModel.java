/*
 * Screen model that shows and edits the custom fields of one outlet, configured by the intent
 * extras that start() writes and init() reads. The first onStart builds one widget per field, from
 * recovered or regular data, and then enables or disables them by edit permission. Save shows a
 * message, and when it is dismissed the outlet's data is written with updatePrimaryTable and the
 * screen closes. Back clears the outlet's temp table and finishes; when editing is allowed it
 * first asks for confirmation.
 */
package com.solroren.sw.SWE.activity_model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.activity_model.activities.CustomFieldsActivity;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.custom_fields.CustomFieldsItemModel;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.WarningDialog;

import java.util.LinkedList;

public class OutletCustomFieldsActivityModel extends AbsModel {
	/**
	 * These three keys are shared by start(), which writes the extras, and init(), which reads
	 * them.
	 */
	public static final String OUTLET_ID = "outletId";
	public static final String EDIT_MODE = "edit_mode";
	public static final String RECOVERING = "recovering";
	
	private LinearLayout itemsContainer; 
	private long mOutletId;
	private boolean mCanEdit;
	private boolean mRecovering;
	private LinkedList<CustomFieldsItemModel> lListWidgets = new LinkedList<CustomFieldsItemModel>(); 
	private WarningDialog warningClose;

	@Override
	public int getLayoutId() {
		return R.layout.act_custom_fields;
	}
	
	@Override
	public void init(FragmentActivity activity) {
		super.init(activity);
		// Extras are expected to be present; start() always puts all three.
		Bundle extras = getHostActivity().getIntent().getExtras();
		mOutletId = extras.getLong(OUTLET_ID);
		mRecovering = extras.getBoolean(RECOVERING);
        // A missing EDIT_MODE reads as 0, which leaves the screen read-only.
        int outletEditMode = extras.getInt(EDIT_MODE);
        // edit modes 1 and 2 allow changes
        mCanEdit = (outletEditMode == 1) || (outletEditMode == 2);
	}
    
  
	@Override
	public void onInitActionBar() {
		// The adapter receives mCanEdit, so this must run after init has set it.
		getActionBar().initActionBar(new AbsActionBarAdapter(mCanEdit) {
		});
	}

    @Override
    public void onSaveClick() {
        MessageDialog dialog = new MessageDialog(getHostActivity(), 3000,
                R.string.msg_data_save);
        // The database write and finish happen in the dismiss listener, so they run only once the
        // message has closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                DbOutletCustFields.updatePrimaryTable(mOutletId);
                getHostActivity().finish();
            }
        });
        dialog.show();
    }

	@Override
	protected void onBackPressed() {
		if (mCanEdit) {
			// The confirmation dialog is created lazily on the first back press and reused
			// afterwards.
			if (warningClose == null) {
				warningClose = new WarningDialog(getHostActivity(),
						R.string.msg_cancel_outlet) {
					@Override
					public void onOK() {
						// Confirming discards this outlet's temporary field data before closing.
						DbOutletCustFields.clearTempTableByOlId(mOutletId);
						getHostActivity().finish();
						warningClose.dismiss();
					}
				};
			}
			warningClose.show();
		} else {
            // In read-only mode the temp table is cleared and the screen closes without asking.
            DbOutletCustFields.clearTempTableByOlId(mOutletId);
            getHostActivity().finish();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The null check means population runs once per model instance, so repeated onStart calls
		// do not add duplicate widgets.
		if (itemsContainer == null){
			itemsContainer = (LinearLayout) getHostActivity().findViewById(R.id.custom_fields_items_container);
			populateActivity();
			handleViewOrEdit();
		}
	}
	
	private void handleViewOrEdit() {
		// Only direct children of the container are toggled.
		for (int i = 0; i < itemsContainer.getChildCount(); i++) {
			itemsContainer.getChildAt(i).setEnabled(mCanEdit);
		}
	}

	private void populateActivity() {
		 LinkedList<CustomFieldsDataModel> lList = new LinkedList<CustomFieldsDataModel>();
		 if(mRecovering){		
			 // In recovery the second argument is always true, whatever the edit mode.
			 lList = DbOutletCustFields.getRecoveredCustomFields(mOutletId, true);
		 }else{
			 lList = DbOutletCustFields.getCustomFieldsByOutletId(mOutletId, mCanEdit);
		 }

		 for (CustomFieldsDataModel field : lList){
			 lListWidgets.add(new CustomFieldsItemModel(getHostActivity(), field, mOutletId));
			 // getLast returns the model added on the line above, so its widget is the one
			 // attached.
			 itemsContainer.addView(lListWidgets.getLast().getWidget());
		 }
	}

	/**
	 * Launches the custom fields screen with the outlet id, edit mode and recovery flag that init
	 * reads back.
	 */
	public static void start(Context context, long OL_Id, int mEditMode,
			boolean recovery) {
		Intent intent = new Intent(context, CustomFieldsActivity.class);
        intent.putExtra(OUTLET_ID, OL_Id);
        intent.putExtra(EDIT_MODE, mEditMode);
        intent.putExtra(RECOVERING, recovery);
        context.startActivity(intent);
	}

}
