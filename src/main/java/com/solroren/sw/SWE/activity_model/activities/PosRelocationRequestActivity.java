/*
 * Shows the relocation requests of one type (install, deinstall or movement) for an outlet or one
 * piece of equipment, and lets the user add, view, edit or delete them. The launching intent
 * supplies the request type, outlet id, equipment id, name and serial number. onCreateAct reads
 * these, looks up the outlet name, then builds the header, the click handlers and the list in that
 * order. The list comes from a CursorOrder chosen by request type and is requeried on resume and
 * after a delete, so it refreshes when the user returns from a form or removes a row. Tapping a
 * row opens a menu dialog: its view and edit items start the matching form activity with the
 * request id, and its delete item asks for confirmation first.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForDeinstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForInstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForMovement;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestList;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosRepairs;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;

public class PosRelocationRequestActivity extends BaseActionBarFrAct {

    /**
     * Intent extra keys. The same OUTLET_ID, POS_ID and POS_NAME keys are placed on every intent
     * this class starts, and REQUEST_ID and EDIT_MODE are added only when an existing request is
     * opened.
     */
    public static final String EDIT_MODE = "PosRelocationRequestActivity.EDIT_MODEL";
    public static final String OUTLET_ID = "PosRelocationRequestActivity.OUTLET_ID";
    public static final String POS_ID = "PosRelocationRequestActivity.POS_ID";
    public static final String POS_NAME = "PosRelocationRequestActivity.POS_NAME";
    public static final String POS_SERIAL_NUMBER = "PosRelocationRequestActivity.POS_SERIAL_NUMBER";
    public static final String REQUEST_ID = "PosRelocationRequestActivity.REQUEST_ID";
    public static final String REQUEST_TYPE= "PosRelocationRequestActivity.POS_REQUEST_TYPE";
    /**
     * Request type codes carried in the REQUEST_TYPE extra. Every switch in this class has
     * branches only for 0, 1 and 2, so any other value, REQUEST_UNKNOWN included, falls through
     * them.
     */
    public static final int REQUEST_UNKNOWN = -1;
    public static final int REQUEST_INSTALL = 0;
    public static final int REQUEST_DEINSTALL = 1;
    public static final int REQUEST_MOVEMENT = 2;

    private static final Logger LOG = Logger.getLogger(PosRelocationRequestActivity.class);

    /**
     * Query description for the current list, kept so the same query can be requeried after the
     * data changes. It stays null for an unknown request type.
     */
    private CursorOrder mCursorOrder;
    private RelocationRequestAdapter mAdapter;
    private TextView mButtonAdd;
    private TextView mEquipmentNameTextView;
    private TextView mSerialNumberTextView;
    private ListViewEmpty mRequestsList;

    /**
     * Starts as REQUEST_UNKNOWN and is overwritten in onCreateAct. Bundle.getInt returns 0 for an
     * absent key, so a missing extra becomes REQUEST_INSTALL rather than REQUEST_UNKNOWN.
     */
    private int mRequestType = REQUEST_UNKNOWN;
    private long mOutletId;
    private int mPosId;
    private String mPosName;
    private String mSerialNumber;
    private String mOutletName;
    private boolean mReadOnly;


    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        setContentView(R.layout.act_pos_relocation_request);

        Bundle bundle = getIntent().getExtras();
        mRequestType = bundle.getInt(REQUEST_TYPE);
        mOutletId = bundle.getLong(OUTLET_ID);
        mPosId = bundle.getInt(POS_ID);
        mPosName = bundle.getString(POS_NAME);
        mSerialNumber = bundle.getString(POS_SERIAL_NUMBER);

        // The outlet name is read before initView, which shows it in the install header. If the
        // query returns no row, mOutletName stays null and that header text is empty.
        Cursor outletCursor = MainDbProvider.query(DbOutlet.getOutlet(mOutletId));
        if (outletCursor.moveToNext()) {
            mOutletName = outletCursor.getString(outletCursor.getColumnIndex("OLName"));
        }
        // Closed right after the single read, unlike the list cursor, which is handed to the
        // adapter.
        outletCursor.close();

        // Order matters: initControls attaches listeners to views that initView looked up, and
        // initList sets the adapter on the list view found there.
        initView();
        initControls();
        initList();
    }

    @Override
    protected void onInitActionBar() {
        // Stays 0 for a type outside the three known codes, so no caption resource is chosen.
        int capture = 0;
        switch (mRequestType) {
            case REQUEST_INSTALL:
                capture = R.string.label_pos_request_install;
                break;
            case REQUEST_DEINSTALL:
                capture = R.string.label_pos_request_uninstall;
                break;
            case REQUEST_MOVEMENT:
                capture = R.string.label_pos_request_movement;
                break;
        }
        getSWActionBar().setCapture(capture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reload request list
        DbBase.requery(mCursorOrder);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called on every onStart, including when the user comes back from one of the form
        // activities.
        SalesWorksTracker.getInstance().activityStart(this);
    }

    private void initView() {
        mEquipmentNameTextView = findViewById(R.id.act_pos_relocation_request_equipment_name);
        mSerialNumberTextView = findViewById(R.id.act_pos_relocation_request_serial_number);
        mRequestsList = findViewById(R.id.act_pos_relocation_request_list);
        mButtonAdd = findViewById(R.id.act_pos_relocation_request_add);
        // The add button is disabled while DbPosRepairs reports a current repair request for this
        // outlet and equipment, so no new relocation request can be started from here. Existing
        // rows stay clickable.
        if (DbPosRepairs.isActualRepairRequest(mOutletId, mPosId)) {
            findViewById(R.id.act_pos_relocation_request_add).setEnabled(false);
        }
        // Install lists are filtered by outlet, so the outlet header is shown. Deinstall and
        // movement lists concern one piece of equipment, so its name and serial number are shown
        // instead. Headers not made visible keep whatever visibility the layout gives them.
        if (mRequestType == REQUEST_INSTALL) {
            findViewById(R.id.act_pos_relocation_request_head_outlet_name).
                    setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.act_pos_relocation_request_outlet_name)).
                    setText(mOutletName);
        } else if ((REQUEST_DEINSTALL == mRequestType)
                || (REQUEST_MOVEMENT == mRequestType)) {
            findViewById(R.id.act_pos_relocation_request_head_pos).setVisibility(View.VISIBLE);
            mEquipmentNameTextView.setText(mPosName);
            mSerialNumberTextView.setText(mSerialNumber);
        }
    }

    private void initControls() {
        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddRequestActivity();
            }
        });
        // The clicked position is mapped straight to the adapter's item. The dialog gets mReadOnly
        // to decide whether edit and delete are enabled.
        mRequestsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DbPosRequestList.PosRequestListModel model = mAdapter.getItem(position);
                new PosRequestMenuDialog(PosRelocationRequestActivity.this, model, mReadOnly).show();
            }
        });

    }

    private void initList() {
        Cursor cursor;
        // Reset so that an unknown request type leaves it null and skips the adapter setup below.
        mCursorOrder = null;
        switch (mRequestType) {
            case REQUEST_INSTALL:
                // Install lists are filtered by outlet alone, while deinstall and movement lists
                // are filtered by equipment id and outlet.
                mCursorOrder = DbPosRequestList.createRequestForInstallList(mOutletId);
                break;
            case REQUEST_DEINSTALL:
                mCursorOrder = DbPosRequestList.createRequestForDeintallList(mPosId, mOutletId);
                break;
            case REQUEST_MOVEMENT:
                mCursorOrder = DbPosRequestList.createRequestForMovementList(mPosId, mOutletId);
                break;
            default:
                break;
        }
        if (mCursorOrder != null) {
            // The cursor is passed to the adapter and is not closed here, unlike the outlet cursor
            // in onCreateAct.
            cursor = DbBase.open(mCursorOrder);
            mAdapter = new RelocationRequestAdapter(PosRelocationRequestActivity.this, cursor);
            mRequestsList.setAdapter(mAdapter);
        } else {
            // No adapter is set in this case, so the list shows nothing and mAdapter remains null.
            LOG.error("cursorOrder is NULL");
        }
    }

    private void startAddRequestActivity() {
        // Unlike PosRequestMenuDialog.view, this intent gets no REQUEST_ID or EDIT_MODE extra, and
        // the serial number is not passed either.
        Intent intent = new Intent();
        intent.putExtra(OUTLET_ID, mOutletId);
        intent.putExtra(POS_ID, mPosId);
        intent.putExtra(POS_NAME, mPosName);

        // The target form is chosen by request type with the same mapping that
        // PosRequestMenuDialog.view uses.
        switch (mRequestType) {
            case REQUEST_INSTALL:
                intent.setClass(this, PosRequestForInstallActivity.class);
                break;
            case REQUEST_DEINSTALL:
                intent.setClass(this, PosRequestForDeinstallActivity.class);
                break;
            case REQUEST_MOVEMENT:
                intent.setClass(this, PosRequestForMovementActivity.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * Asks for confirmation before deleting. The message string is parsed as HTML, and both
     * buttons close the dialog.
     */
    private void showDeleteRequestDialog(final DbPosRequestList.PosRequestListModel model) {
        final MessageDialog mMessageDialog = new MessageDialog(this,
                Html.fromHtml(getString(R.string.msg_pos_request_relocation_delete)), true);
        mMessageDialog.setTitle(R.string.c_msg_attention);
        mMessageDialog.setOnButton(R.string.label_yes,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletes from the store that matches the list's request type, using only
                        // the row's requestId.
                        switch (mRequestType) {
                            case REQUEST_INSTALL:
                                DbPosRequestForInstall.delete(model.requestId);
                                break;
                            case REQUEST_DEINSTALL:
                                DbPosRequestForDeinstall.delete(model.requestId);
                                break;
                            case REQUEST_MOVEMENT:
                                DbPosRequestForMovement.delete(model.requestId);
                                break;
                        }
                        // The dialog is dismissed first, then the shared mCursorOrder is requeried
                        // so the removed row drops out of the list without restarting the
                        // activity.
                        mMessageDialog.dismiss();

                        // reload request list
                        DbBase.requery(mCursorOrder);
                    }
                });
        mMessageDialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessageDialog.dismiss();
            }
        });
        mMessageDialog.show();
    }

    /**
     * Binds rows of the request cursor to item views. A ViewHolder is kept as the view tag, so
     * each inflated row looks up its child views only once.
     */
    private class RelocationRequestAdapter extends
            DbCollectionAdapter<DbPosRequestList.PosRequestListModel> {

        protected RelocationRequestAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder holder = new ViewHolder();
            // Inflated with a null parent, so no layout params from the list are applied at
            // inflate time.
            View v = LayoutInflater.from(mContext).inflate(
                    R.layout.item_pos_relocation_request_row, null);
            v.setTag(holder);
            holder.warehouseName = v
                    .findViewById(R.id.item_pos_relocation_request_row_warehous_name);
            holder.outletTo = v
                    .findViewById(R.id.item_pos_relocation_request_row_outlet_name);
            holder.equipmentName = v
                    .findViewById(R.id.item_pos_relocation_request_row_equipment_name);
            holder.type = v
                    .findViewById(R.id.item_pos_relocation_request_row_equipment_type);
            holder.expectedDate = v
                    .findViewById(R.id.item_pos_relocation_request_row_expected_date);
            holder.reason = v
                    .findViewById(R.id.item_pos_relocation_request_row_reason);
            holder.comment = v
                    .findViewById(R.id.item_pos_relocation_request_row_comment);
            holder.expectedOutletCode = v
                    .findViewById(R.id.item_pos_relocation_request_row_expected_outlet);

            holder.outletNameVisibility = v
                    .findViewById(R.id.item_pos_relocation_request_row_outlet_name_visibility);
            holder.equipmentNameVisibility = v
                    .findViewById(R.id.item_pos_relocation_request_row_equipment_name_visibility);
            holder.equipmentTypeVisibility = v
                    .findViewById(R.id.item_pos_relocation_request_row_equipment_type_visibility);
            holder.reasonVisibility = v
                    .findViewById(R.id.item_pos_relocation_request_row_reason_visibility);
            holder.commentVisibility = v
                    .findViewById(R.id.item_pos_relocation_request_row_comment_visibility);
            holder.expectedOutletVisibility = v
                    .findViewById(R.id.item_pos_relocation_request_row_expected_outlet_visibility);
            // The reason label is fixed when the row is created. REQUEST_DEINSTALL gets the
            // deinstall label, and every other type, install included, gets the movement label.
            TextView reasonLabel = v.findViewById(R.id.item_pos_relocation_request_row_reason_label);
            reasonLabel.setText(mRequestType == REQUEST_DEINSTALL ? R.string.label_pos_deinstall_reason : R.string.label_pos_movement_reason);
            return v;
        }

        @Override
        protected void bindView(View v, int position) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // The row model is read through the inherited mCollection for this position.
            DbPosRequestList.PosRequestListModel model = mCollection.getItem(position);

            // Warehouse name and expected date are always written. The other fields are written
            // only when non-empty, and updateVisibility then hides the containers of absent
            // fields.
            holder.warehouseName.setText(model.warehouseName);
            holder.expectedDate.setText(model.expectedDate);
            if (!TextUtils.isEmpty(model.outletName)) {
                holder.outletTo.setText(model.outletName);
            }
            if (!TextUtils.isEmpty(model.euqipmentName)) {
                holder.equipmentName.setText(model.euqipmentName);
            }
            if (!TextUtils.isEmpty(model.posTypeName)) {
                holder.type.setText(model.posTypeName);
            }
            if (!TextUtils.isEmpty(model.reason)) {
                holder.reason.setText(model.reason);
            }
            if (!TextUtils.isEmpty(model.comment)) {
                holder.comment.setText(model.comment);
            }
            if (!TextUtils.isEmpty(model.olCodeTo)) {
                holder.expectedOutletCode.setText(model.olCodeTo);
            }
            updateVisibility(holder, model);
        }

        /**
         * The checks differ. The equipment name, type and outlet name containers hide only on
         * null, so an empty string leaves them shown. The comment, reason and expected outlet
         * containers hide on null or empty. For example, a model with outletName "" and comment ""
         * shows the outlet row but hides the comment row.
         */
        private void updateVisibility(ViewHolder holder, DbPosRequestList.PosRequestListModel model) {
            holder.equipmentNameVisibility.setVisibility(model.euqipmentName != null ? View.VISIBLE : View.GONE);
            holder.equipmentTypeVisibility.setVisibility(model.posTypeName != null ? View.VISIBLE : View.GONE);
            holder.outletNameVisibility.setVisibility(model.outletName != null ? View.VISIBLE : View.GONE);
            holder.commentVisibility.setVisibility(TextUtils.isEmpty(model.comment) ? View.GONE : View.VISIBLE);
            holder.reasonVisibility.setVisibility(TextUtils.isEmpty(model.reason) ? View.GONE : View.VISIBLE);
            holder.expectedOutletVisibility.setVisibility(!TextUtils.isEmpty(model.olCodeTo) ? View.VISIBLE : View.GONE);
        }

        /**
         * Cached child views of one row. The TextViews hold the values, and each LinearLayout
         * wraps one optional field so it can be hidden as a block.
         */
        private class ViewHolder {
            TextView warehouseName;
            TextView outletTo;
            TextView equipmentName;
            TextView type;
            TextView expectedDate;
            TextView reason;
            TextView comment;
            TextView expectedOutletCode;
            LinearLayout outletNameVisibility;
            LinearLayout equipmentNameVisibility;
            LinearLayout equipmentTypeVisibility;
            LinearLayout reasonVisibility;
            LinearLayout commentVisibility;
            LinearLayout expectedOutletVisibility;
        }
    }

    /**
     * Action menu for one request row. View is always clickable, while edit and delete get
     * listeners only when the activity is not read-only and the model's canEdit is true.
     */
    private class PosRequestMenuDialog extends BaseDialog implements View.OnClickListener {
        private DbPosRequestList.PosRequestListModel mModel;

        public PosRequestMenuDialog(Context context, DbPosRequestList.PosRequestListModel model, boolean readOnly) {
            super(context);
            setContentView(R.layout.menu_pos_request_action);
            setCancelable(true);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            findViewById(R.id.menu_pos_relocation_request_view).setOnClickListener(this);
            // Disabled items also get no listener here, so they can never reach onClick.
            if (readOnly || !model.canEdit) {
                findViewById(R.id.menu_pos_relocation_request_edit).setEnabled(false);
                findViewById(R.id.menu_pos_relocation_request_delete).setEnabled(false);
            } else {
                findViewById(R.id.menu_pos_relocation_request_edit).setOnClickListener(this);
                findViewById(R.id.menu_pos_relocation_request_delete).setOnClickListener(this);
            }
            // The model is kept for the click handlers, which pass it to the delete dialog or use
            // its requestId.
            mModel = model;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_pos_relocation_request_view:
                    view(false);
                    break;

                case R.id.menu_pos_relocation_request_edit:
                    view(true);
                    break;
                case R.id.menu_pos_relocation_request_delete:
                    showDeleteRequestDialog(mModel);
                    break;
            }
            // Dismissed after any item. For delete, the confirmation dialog has already been shown
            // as a separate dialog and stays open.
            dismiss();
        }

        private void view(boolean canEditable) {
            Intent intent = new Intent();
            intent.putExtra(OUTLET_ID, mOutletId);
            intent.putExtra(POS_ID, mPosId);
            intent.putExtra(POS_NAME, mPosName);
            intent.putExtra(REQUEST_ID, mModel.requestId);
            // View always sends true, while edit sends mReadOnly. With mReadOnly at its default
            // false, view sends EDIT_MODE true and edit sends false.
            intent.putExtra(EDIT_MODE, canEditable ? mReadOnly : true);
            switch (mRequestType) {
                case REQUEST_INSTALL:
                    intent.setClass(PosRelocationRequestActivity.this, PosRequestForInstallActivity.class);
                    break;
                case REQUEST_DEINSTALL:
                    intent.setClass(PosRelocationRequestActivity.this, PosRequestForDeinstallActivity.class);
                    break;
                case REQUEST_MOVEMENT:
                    intent.setClass(PosRelocationRequestActivity.this, PosRequestForMovementActivity.class);
                    break;
            }
            startActivity(intent);
        }
    }
}
