/*
 * Lists the relocation requests of one kind (install, deinstall or movement) for the outlet and
 * POS given in the host activity's intent, and opens the matching request screen to add, view or
 * edit one. onCreate reads the intent extras and looks up the outlet name. onCreateView builds the
 * header and title for the type, and onActivityCreated picks the matching query and binds its
 * cursor to the adapter. The request type drives every switch in the class. Deleting goes through
 * a confirmation dialog whose pending id survives recreation through the saved state.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForDeinstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForInstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForMovement;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestList;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosRepairs;
import com.solroren.sw.SWE.visit.navigation.pos.requests.adapters.PosRelocationRequestAdapter;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.core.widget.ListViewEmpty;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

import ra.dbengine.CursorOrder;

public class PosRelocationListFragment extends ToolbarFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Key for the id of a request whose delete confirmation was open when state was saved, so the
     * dialog can be shown again.
     */
    private static final String BUNDLE_KEY_DELETE_REQUEST_ID = "BUNDLE_KEY_DELETE_REQUEST_ID";

    private int mPosId;
    /**
     * onCreate overwrites this from the intent; getInt yields 0, which is REQUEST_INSTALL, when
     * the extra is missing.
     */
    private int mRequestType = PosRelocationRequestActivity.REQUEST_UNKNOWN;
    private long mOutletId;
    private String mOutletName;
    private String mPosName;
    private String mSerialNumber;

    private CursorOrder mCursorOrder;
    private PosRelocationRequestAdapter mAdapter;
    private PopupWindow mPosContextMenu;

    private FloatingActionButton mAddButton;
    private ListViewEmpty mListView;
    /**
     * Non-null only while a delete confirmation is open; the dialog's OK button reads this field
     * rather than its argument.
     */
    private String mDeleteRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // Reads the activity's intent, not fragment arguments, so this fragment takes whatever the
        // activity was started with.
        Bundle extras = getActivity().getIntent().getExtras();
        mRequestType = extras.getInt(PosRelocationRequestActivity.REQUEST_TYPE);
        mOutletId = extras.getLong(PosRelocationRequestActivity.OUTLET_ID);
        mPosId = extras.getInt(PosRelocationRequestActivity.POS_ID);
        mPosName = extras.getString(PosRelocationRequestActivity.POS_NAME);
        mSerialNumber = extras.getString(PosRelocationRequestActivity.POS_SERIAL_NUMBER);

        // get outlet name
        Cursor cursor =  DbBase.open("SELECT OLName FROM tblOutlets WHERE OL_Id = " + mOutletId);
        // If the query returns no row, mOutletName stays null and the install header shows empty
        // text.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mOutletName = cursor.getString(0);
            }
            cursor.close();
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_pos_relocation, null);

        int label = 0;
        // Deinstall and movement share a POS header with the equipment name and serial number;
        // install hides that header and shows only the outlet name. Any other type changes neither
        // header.
        switch (mRequestType) {
        case PosRelocationRequestActivity.REQUEST_DEINSTALL:
        case PosRelocationRequestActivity.REQUEST_MOVEMENT:
            label = mRequestType == PosRelocationRequestActivity.REQUEST_DEINSTALL
                    ? R.string.label_pos_request_uninstall
                    : R.string.label_pos_request_movement;

            view.findViewById(R.id.frg_pos_relocation_header_pos).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_pos_relocation_outlet_name).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.frg_pos_relocation_equipment_name)).setText(mPosName);
            ((TextView) view.findViewById(R.id.frg_pos_relocation_serial_no)).setText(mSerialNumber);
            break;
        case PosRelocationRequestActivity.REQUEST_INSTALL:
            label = R.string.label_pos_request_install;
            ((TextView) view.findViewById(R.id.frg_pos_relocation_outlet_name)).setText(mOutletName);
            view.findViewById(R.id.frg_pos_relocation_header_pos).setVisibility(View.GONE);
            break;
        default:
            break;

        }
        mFragmentToolbar.setTitle(label);

        mListView = (ListViewEmpty) view.findViewById(R.id.frg_pos_relocation_list);

        mAddButton = (FloatingActionButton) view.findViewById(R.id.frg_pos_relocation_add_btn);
        // While the outlet/POS pair has an actual repair request, the add button is both disabled
        // and hidden, so no new request can be started here; existing ones can still be opened
        // from the list.
        boolean isActualRequest = DbPosRepairs.isActualRepairRequest(mOutletId, mPosId);
        mAddButton.setEnabled(!isActualRequest);
        mAddButton.setVisibility(isActualRequest ? View.GONE : View.VISIBLE);
        mAddButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        container.addView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Install requests are listed by outlet only, while deinstall and movement requests are
        // also filtered by POS.
        mCursorOrder = null;
        switch (mRequestType) {
            case PosRelocationRequestActivity.REQUEST_INSTALL:
                mCursorOrder = DbPosRequestList.createRequestForInstallList(mOutletId);
                break;
            case PosRelocationRequestActivity.REQUEST_DEINSTALL:
                mCursorOrder = DbPosRequestList.createRequestForDeintallList(mPosId, mOutletId);
                break;
            case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                mCursorOrder = DbPosRequestList.createRequestForMovementList(mPosId, mOutletId);
                break;
            default:
                break;
        }
        if (mCursorOrder != null) {
            // The adapter takes the cursor opened from mCursorOrder; onResume and deletes refresh
            // it through DbBase.requery on the same order.
            mAdapter = new PosRelocationRequestAdapter(getActivity(), DbBase.open(mCursorOrder), mRequestType);
            mListView.setAdapter(mAdapter);
        }

        // Shows a delete confirmation again if one was open before recreation; only its request id
        // is kept, not the dialog itself.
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
        // Refreshes the list each time this screen returns, for example after a request screen on
        // the back stack has changed a request.
        DbBase.requery(mCursorOrder);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a pending delete is saved; a null or empty id stores nothing.
        if (!TextUtils.isEmpty(mDeleteRequestId)) {
            outState.putString(BUNDLE_KEY_DELETE_REQUEST_ID, mDeleteRequestId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // The add button is the only view wired to this listener, so a click always starts a new
        // editable request (no model, canEdit true).
        loadRequestFragment(null, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DbPosRequestList.PosRequestListModel model = mAdapter.getItem(position);
        // The popup is inflated once and reused; its listeners are set again on every row click
        // because each one captures that row's model.
        if (mPosContextMenu == null) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.frg_pos_request_context_menu, null);
            mPosContextMenu = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPosContextMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));
        }

        View popupLayout = mPosContextMenu.getContentView();
        popupLayout.findViewById(R.id.menu_pos_relocation_request_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosContextMenu.dismiss();
                loadRequestFragment(model, false);
            }
        });

        popupLayout.findViewById(R.id.menu_pos_relocation_request_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosContextMenu.dismiss();
                loadRequestFragment(model, true);
            }
        });

        popupLayout.findViewById(R.id.menu_pos_relocation_request_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPosContextMenu.dismiss();
                showDeleteRequestDialog(model.requestId);
            }
        });

        // Requests whose model is not editable can still be viewed, but edit and delete are
        // disabled.
        popupLayout.findViewById(R.id.menu_pos_relocation_request_edit).setEnabled(model.canEdit);
        popupLayout.findViewById(R.id.menu_pos_relocation_request_delete).setEnabled(model.canEdit);

        // Places the popup at the on-screen coordinates of the row's menu icon.
        int[] location = {0, 0};
        view.findViewById(R.id.item_pos_relocation_request_row_menu).getLocationOnScreen(location);
        mPosContextMenu.showAtLocation((View) view.findViewById(R.id.item_pos_relocation_request_row_menu),
                Gravity.TOP, location[0], location[1]);
    }

    /**
     * Replaces the list with the request screen for mRequestType and adds it to the back stack, so
     * Back returns here and onResume requeries. A null model opens a new request. canEdit is
     * passed inverted as the last argument, so View (false) passes true.
     */
    private void loadRequestFragment(DbPosRequestList.PosRequestListModel model, boolean canEdit) {
        switch (mRequestType) {
            case  PosRelocationRequestActivity.REQUEST_INSTALL:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_frame_layout, PosRequestInstallFragment.newInstance(mOutletId,
                                model == null ? null : model.requestId,
                                !canEdit))
                        .addToBackStack(null)
                        .commit();
                break;
            case PosRelocationRequestActivity.REQUEST_DEINSTALL:
                // Deinstall and movement screens also receive the POS id and name, which the
                // install screen is not given.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_frame_layout, PosRequestUninstallFragment.newInstance(mOutletId,
                                model == null ? null : model.requestId,
                                mPosId,
                                mPosName,
                                !canEdit))
                        .addToBackStack(null)
                        .commit();
                break;
            case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_frame_layout, PosRequestMoveFragment.newInstance(mOutletId,
                                model == null ? null : model.requestId,
                                mPosId,
                                mPosName,
                                !canEdit))
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    private void showDeleteRequestDialog(String requestId) {
        // Stored before showing so that onSaveInstanceState can persist it if the activity is
        // recreated while the dialog is open.
        mDeleteRequestId = requestId;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(Html.fromHtml(getString(R.string.msg_pos_request_relocation_delete)));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each type deletes through its own table class, so the delete must match
                // mRequestType; any other type deletes nothing but still clears the id and
                // requeries.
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
                }
                mDeleteRequestId = null;
                dialog.dismiss();
                // Requeries after the delete so the removed row disappears from the bound cursor.
                DbBase.requery(mCursorOrder);
            }
        });

        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDeleteRequestId = null;
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
