/*
 * Lists a point of sale's existing relocation requests of one kind (install, uninstall or move)
 * and lets the user open, edit, delete or add them. onCreate reads the request type, outlet, POS
 * data and review flag from the hosting activity's intent extras. onCreateView picks the title and
 * header by type. onActivityCreated builds that type's query and loads its rows into the adapter,
 * and onResume reloads from the same query so changes made in a request screen show on return.
 * Tapping a row opens a popup menu; view, edit and add replace this fragment with the type's
 * request fragment on the back stack. Delete asks for confirmation, and the pending id survives
 * recreation through saved state. REQUEST_REPAIR gets no title, query or request screen here, so
 * it gets no adapter.
 */
package com.solroren.sw.general.pos.requests;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.pos.requests.PosRequestListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.db.DbPosRepairs;
import com.solroren.sw.general.pos.requests.adapters.PosRelocationRequestAdapter;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForDeinstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForInstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForMovement;
import com.solroren.sw.general.pos.requests.db.DbPosRequestList;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public class PosRelocationListFragment extends ToolbarFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String BUNDLE_KEY_DELETE_REQUEST_ID = "BUNDLE_KEY_DELETE_REQUEST_ID";
    /**
     * Matches REQUEST_UNKNOWN until onCreate reads the extra; a missing extra reads as 0, which is
     * REQUEST_INSTALL.
     */
    private int mRequestType = -1;

    private long mOutletId;
    private String mOutletName;
    private boolean mIsReviewMode;

    private int mPosId;
    private String mPosName;
    private String mSerialNumber;

    private ListViewEmpty mListView;
    private PosRelocationRequestAdapter mAdapter;
    private PopupWindow mPosContextMenu;
    private FloatingActionButton mAddButton;
    private int mTitleId;
    /**
     * Stays null for REQUEST_REPAIR, and then no adapter is created.
     */
    private String mSql;
    /**
     * Set only while the delete confirmation is open and cleared by either of its buttons;
     * onSaveInstanceState keeps it so the dialog can be shown again after recreation.
     */
    private String mDeleteRequestId;
    /**
     * Read once, when the fragment object is constructed.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // Values come from the activity's launching intent rather than fragment arguments, because
        // the activity creates this fragment without arguments; that intent must carry extras, or
        // this bundle is null.
        Bundle bundle = getActivity().getIntent().getExtras();
        mRequestType = bundle.getInt(PosRelocationRequestActivity.REQUEST_TYPE);
        mOutletId = bundle.getLong(PosRelocationRequestActivity.OUTLET_ID);
        mIsReviewMode = bundle.getBoolean(PosRelocationRequestActivity.REVIEW_MODE);

        // Only the uninstall and move screens show these POS values, but mPosId is also used in
        // the repair check for the add button.
        mPosId = bundle.getInt(PosRelocationRequestActivity.POS_ID);
        mPosName = bundle.getString(PosRelocationRequestActivity.POS_NAME);
        mSerialNumber = bundle.getString(PosRelocationRequestActivity.POS_SERIAL_NUMBER);

        mOutletName = DbPosRequestList.getOlName(mOutletId);

        Logger.log(Event.PosRelocationList, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRelocationList, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_pos_relocation, null);

        mTitleId = 0;
        // Install shows the outlet name and hides the POS header; uninstall and move show the POS
        // name and serial number and hide the outlet name. Repair leaves the title id at 0.
        switch (mRequestType) {
            case PosRelocationRequestActivity.REQUEST_INSTALL:
                mTitleId = R.string.label_pos_request_install;

                TextView outletTextView = (TextView) view.findViewById(R.id.frg_pos_relocation_outlet_name);
                outletTextView.setText(mOutletName);

                view.findViewById(R.id.frg_pos_relocation_header_pos).setVisibility(View.GONE);
                break;

            case PosRelocationRequestActivity.REQUEST_DEINSTALL:
            case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                mTitleId = mRequestType == PosRelocationRequestActivity.REQUEST_DEINSTALL ?
                        R.string.label_pos_request_uninstall :
                        R.string.label_pos_request_movement;

                view.findViewById(R.id.frg_pos_relocation_header_pos).setVisibility(View.VISIBLE);
                view.findViewById(R.id.frg_pos_relocation_outlet_name).setVisibility(View.GONE);

                TextView textView = (TextView) view.findViewById(R.id.frg_pos_relocation_equipment_name);
                textView.setText(mPosName);

                textView = (TextView) view.findViewById(R.id.frg_pos_relocation_serial_no);
                textView.setText(mSerialNumber);
                break;

            case PosRelocationRequestActivity.REQUEST_REPAIR:
                break;
        }

        mFragmentToolbar.setTitle(mTitleId);

        mListView = (ListViewEmpty) view.findViewById(R.id.frg_pos_relocation_list);
        mAddButton = (FloatingActionButton) view.findViewById(R.id.frg_pos_relocation_add_btn);

        // True when the outlet and POS already have a current repair request, and then the add
        // button is both disabled and hidden.
        boolean isEnabled = DbPosRepairs.hasActualRepairRequest(mOutletId, mPosId);
        mAddButton.setEnabled(!isEnabled);
        // Hidden also in review mode, or in BAT mode unless DbPosEquipment.isBatTMR() is true.
        // Example: BAT mode on and isBatTMR false hides the button even with no repair request.
        mAddButton.setVisibility((isEnabled || mIsReviewMode || (mBatMode && !DbPosEquipment.isBatTMR()))
                ? View.GONE : View.VISIBLE);
        mAddButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        container.addView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSql = null;
        switch (mRequestType) {
            case PosRelocationRequestActivity.REQUEST_INSTALL:
                mSql = DbPosRequestList.createRequestForInstallList(mOutletId);
                break;

            case PosRelocationRequestActivity.REQUEST_DEINSTALL:
                mSql = DbPosRequestList.createRequestForDeinstallList(mPosId, mOutletId);
                break;

            case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                mSql = DbPosRequestList.createRequestForMovementList(mPosId, mOutletId);
                break;

            case PosRelocationRequestActivity.REQUEST_REPAIR:
                break;
        }
        // Without an adapter the list has no rows, so onItemClick, which reads mAdapter, cannot
        // fire.
        if (mSql != null) {
            mAdapter = new PosRelocationRequestAdapter(getActivity(),
                    DbPosRequestList.getPosRequestList(mSql),
                    mRequestType);
            mListView.setAdapter(mAdapter);
        }

        // Shows the delete confirmation again with the id saved in onSaveInstanceState.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(BUNDLE_KEY_DELETE_REQUEST_ID))) {
            showDeleteRequestDialog(savedInstanceState.getString(BUNDLE_KEY_DELETE_REQUEST_ID));
        }
    }

    @Override
    protected View getFABView() {
        return mAddButton;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so on first display the rows are loaded twice. After
        // returning from a request screen on the back stack it picks up any saved or deleted
        // requests.
        if (mAdapter != null) {
            mAdapter.setItems(DbPosRequestList.getPosRequestList(mSql));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (!TextUtils.isEmpty(mDeleteRequestId)) {
            outState.putString(BUNDLE_KEY_DELETE_REQUEST_ID, mDeleteRequestId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // The add button opens an empty, editable request: there is no model, so a null request id
        // is passed.
        loadRequestFragment(null, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        final PosRequestListModel model = mAdapter.getItem(position);

        // The popup is built once and reused for every row.
        if (mPosContextMenu == null) {
            final View contextMenuView =
                    LayoutInflater.from(getActivity()).inflate(R.layout.frg_pos_request_context_menu, null);
            mPosContextMenu = new PopupWindow(contextMenuView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);
            mPosContextMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));
        }

        // Listeners are set again on each tap so that they capture the model of the row just
        // tapped.
        final View contextMenuView = mPosContextMenu.getContentView();
        contextMenuView.findViewById(R.id.menu_pos_relocation_request_view).setOnClickListener(v -> {
            mPosContextMenu.dismiss();
            loadRequestFragment(model, false);
        });

        contextMenuView.findViewById(R.id.menu_pos_relocation_request_edit).setOnClickListener(v -> {
            mPosContextMenu.dismiss();
            loadRequestFragment(model, true);
        });

        contextMenuView.findViewById(R.id.menu_pos_relocation_request_delete).setOnClickListener(v -> {
            mPosContextMenu.dismiss();
            showDeleteRequestDialog(model.requestId);
        });

        // Edit and delete follow the row's canEdit flag, while view is always enabled.
        contextMenuView.findViewById(R.id.menu_pos_relocation_request_edit).setEnabled(model.canEdit);
        contextMenuView.findViewById(R.id.menu_pos_relocation_request_delete).setEnabled(model.canEdit);

        // Places the popup at the on-screen coordinates of the tapped row's menu icon.
        int[] location = new int[]{0, 0};
        view.findViewById(R.id.item_pos_relocation_request_row_menu).getLocationOnScreen(location);
        mPosContextMenu.showAtLocation((View) view.findViewById(R.id.item_pos_relocation_request_row_menu),
                Gravity.TOP,
                location[0],
                location[1]);
    }

    @Override
    public Integer getFragmentNameId() {
        return mTitleId;
    }

    /**
     * Passes the request id (null for a new request) and a read-only flag equal to !isEdit.
     * Uninstall and move also get the POS id and name. The transaction goes on the back stack, so
     * back returns here and onResume reloads the list.
     */
    private void loadRequestFragment (PosRequestListModel model, boolean isEdit) {
        Logger.log(Event.PosRelocationList, Activity.Click);
        switch (mRequestType) {
            case PosRelocationRequestActivity.REQUEST_INSTALL:
                requireActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_frame_layout, PosRequestInstallFragment.newInstance(mOutletId,
                                (model == null ? null : model.requestId),
                                !isEdit)
                        )
                        .addToBackStack(null)
                        .commit();
                break;

            case PosRelocationRequestActivity.REQUEST_DEINSTALL:
                requireActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_frame_layout, PosRequestUninstallFragment.newInstance(mOutletId,
                                (model == null ? null : model.requestId),
                                mPosId,
                                mPosName,
                                 !isEdit)
                        )
                        .addToBackStack(null)
                        .commit();
                break;

            case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                requireActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_frame_layout, PosRequestMoveFragment.newInstance(mOutletId,
                                (model == null ? null : model.requestId),
                                mPosId,
                                mPosName,
                                !isEdit)
                        )
                        .addToBackStack(null)
                        .commit();
                break;

            case PosRelocationRequestActivity.REQUEST_REPAIR:
                break;
        }
    }

    private void showDeleteRequestDialog(String requestId) {
        // Stored before the dialog is shown so that a configuration change while it is open can
        // restore it; the OK handler reads this field rather than the parameter.
        mDeleteRequestId = requestId;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.label_outlet_task_confirmation);
        builder.setMessage(Html.fromHtml(getString(R.string.msg_pos_request_relocation_delete)));
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            // Deletes the type's own request record, then the shared request content by the same
            // id, and then reloads the list with the stored query.
            switch (mRequestType) {
                case PosRelocationRequestActivity.REQUEST_INSTALL:
                    DbPosRequestForInstall.delete(mDeleteRequestId);
                    break;
                case PosRelocationRequestActivity.REQUEST_DEINSTALL:
                    DbPosRequestForDeinstall.delete(mDeleteRequestId);
                    break;
                case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                    DbPosRequestForMovement.delete(mDeleteRequestId);
                    break;
                case PosRelocationRequestActivity.REQUEST_REPAIR:
                    break;
            }
            DbPosRequestList.deleteRequestContent(mDeleteRequestId);

            mDeleteRequestId = null;
            dialog.dismiss();
            mAdapter.setItems(DbPosRequestList.getPosRequestList(mSql));
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            mDeleteRequestId = null;
            dialog.dismiss();
        });
        builder.show();
    }

}
