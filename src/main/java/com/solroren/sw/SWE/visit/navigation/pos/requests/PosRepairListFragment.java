/*
 * Shows the repair requests for one piece of equipment at an outlet, taking the equipment ids and
 * labels from the hosting activity's intent, and lets the user filter them by status, open, edit
 * or delete a request, or start a new one. One CursorOrder is built in onCreate and shared with
 * the adapter. Status filter changes, filter resets and onResume re-run it through
 * updateRepairsList with the current mStatus, and a delete requeries it. The clicked position and
 * two dialog-visibility flags go into the instance state so onResume can reopen whichever dialog
 * was showing. Viewing, editing and creating all replace this fragment with a
 * PosRequestRepairFragment on the back stack.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosBreakages;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosRepairs;
import com.solroren.sw.SWE.visit.navigation.pos.db.PosRepairItemModel;
import com.solroren.sw.SWE.visit.navigation.pos.requests.adapters.PosRepairAdapter;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.list.ListAdapter;
import com.solroren.sw.core.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.core.widget.ListViewEmpty;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class PosRepairListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private static final String FILTER_TAG = "PosRepairListFragment.FILTER_TAG";
    /**
     * Id of the only filter this fragment adds; it is the key in the filters array and the case
     * matched in onFilterSelected.
     */
    private static final int FILTER_STATUS_ID = 0;
    /**
     * Status value used as the default, after a reset, and when the chosen filter value is null.
     */
    public static final int ALL_STATUSES = -1;

    public static final String BUNDLE_STATUS_TAG = "BUNDLE_STATUS_TAG";
    public static final String BUNDLE_SELECTED_ITEM_POS = "BUNDLE_SELECTED_ITEM_POS";
    public static final String BUNDLE_CAN_CREATE_DIALOG_VISIBILITY = "BUNDLE_CAN_CREATE_DIALOG_VISIBILITY";
    public static final String BUNDLE_DELETE_DIALOG_VISIBILITY = "BUNDLE_DELETE_DIALOG_VISIBILITY";


    private String mEquipmentName;
    private String mSerialNumber;
    private String mInventoryNumber;
    private long mOutletId;
    private int mPosId;
    private FloatingActionButton mActionButton;

    private CursorOrder mCursorOrder;
    private PosRepairAdapter mAdapter;
    private boolean mIsCantCreateDialogVisible;
    private boolean mIsDeleteDialogVisible;
    /**
     * Adapter position of the row whose context menu was opened last; saved so onResume can
     * rebuild the delete dialog for that row.
     */
    private int mDeletingItemPos;
    private int mStatus = ALL_STATUSES;

    /**
     * When true the add button is hidden and disabled, so no new request can be started from this
     * screen.
     */
    private boolean isWriteOffState;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;

        // The hosting intent must carry extras, because getExtras returns null when there are none
        // and the reads below would then throw.
        Bundle bundle = getActivity().getIntent().getExtras();
        mPosId = bundle.getInt(PosRepairRequestActivity.POS_ID);
        mOutletId = bundle.getLong(PosRepairRequestActivity.OUTLET_ID);
        isWriteOffState = bundle.getBoolean(PosRepairRequestActivity.IS_WRITE_OFF_STATE);
        mEquipmentName = bundle.getString(PosRepairRequestActivity.EQUIPMENT_NAME);
        mSerialNumber = bundle.getString(PosRepairRequestActivity.SERIAL_NUMBER);
        mInventoryNumber = bundle.getString(PosRepairRequestActivity.INVENTORY_NUMBER);

        // Built once per fragment instance; later refreshes change this same order instead of
        // creating a new one, so the adapter's cursor stays the one that gets updated.
        mCursorOrder = DbPosRepairs.getRepairRequestsList(mOutletId, mPosId);

        // Filter status and dialog state are restored only on recreation; a fresh start keeps
        // ALL_STATUSES with no dialog open.
        if (savedInstanceState != null)
        {
            mStatus = savedInstanceState.getInt(BUNDLE_STATUS_TAG);
            mIsCantCreateDialogVisible = savedInstanceState.getBoolean(BUNDLE_CAN_CREATE_DIALOG_VISIBILITY);
            mIsDeleteDialogVisible = savedInstanceState.getBoolean(BUNDLE_DELETE_DIALOG_VISIBILITY);
            mDeletingItemPos = savedInstanceState.getInt(BUNDLE_SELECTED_ITEM_POS);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frg_pos_repair_list, null);
        mFragmentToolbar.setTitle(R.string.label_pos_repairment_requests_caption);

        ListViewEmpty mListView = (ListViewEmpty) view.findViewById(R.id.frg_pos_repair_listview);
        mActionButton = (FloatingActionButton) view.findViewById(R.id.frg_pos_repair_add_request);

        int isVisible = isWriteOffState ? View.GONE : View.VISIBLE;
        mActionButton.setVisibility(isVisible);
        mActionButton.setEnabled(!isWriteOffState);
        mActionButton.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.frg_pos_repair_equipment_name)).setText(mEquipmentName);
        ((TextView) view.findViewById(R.id.frg_pos_repair_serial_no)).setText(mSerialNumber);
        ((TextView) view.findViewById(R.id.frg_pos_repair_inventory_no)).setText(mInventoryNumber);

        // The adapter is kept on the fragment across view recreation, so the cursor is opened only
        // the first time a view is built.
        if (mAdapter == null)
        {
            mAdapter = new PosRepairAdapter(getActivity(), DbBase.open(mCursorOrder));
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The layout was inflated without a parent, so it is attached to the container supplied by
        // the base class here.
        container.addView(view);
    }

    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        SparseArray<Filter> filtersList = super.getFiltersList();

        // The status filter is added only when hasFilters() reports none, which keeps repeated
        // calls from opening another cursor for the list.
        if (!hasFilters())
        {
            // The filter's choices come from a query that getSql builds entirely from resource
            // arrays, with no table behind it.
            ListAdapter adapter = new ListAdapter(getActivity(),
                    DbBase.open(new CursorOrder(new SqlCommand(getSql()))));

            Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_STATUS_ID, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_pos_repairment_requests_status))
                    .setFilterDefaultLabel(getString(R.string.c_svm_label_all))
                    .build();

            filtersList.put(FILTER_STATUS_ID, filter);
        }

        return filtersList;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so changes saved in the request screen are shown when Back returns
        // here.
        updateRepairsList();

        if (mIsCantCreateDialogVisible)
        {
            showCantCreateDialog();
        }

        // The saved position indexes the adapter after the refresh above, which gives the dialog
        // its model again following recreation.
        if (mIsDeleteDialogVisible)
        {
            PosRepairItemModel item = mAdapter.getItem(mDeletingItemPos);
            showDeleteRequestDialog(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt(BUNDLE_STATUS_TAG, mStatus);
        outState.putInt(BUNDLE_SELECTED_ITEM_POS, mDeletingItemPos);
        outState.putBoolean(BUNDLE_CAN_CREATE_DIALOG_VISIBILITY, mIsCantCreateDialogVisible);
        outState.putBoolean(BUNDLE_DELETE_DIALOG_VISIBILITY, mIsDeleteDialogVisible);
    }

    @Override
    public void onFilterSelected(Filter selectedFilter)
    {
        super.onFilterSelected(selectedFilter);


        switch (selectedFilter.getFilterId())
        {
            case FILTER_STATUS_ID:
                // A null value means the selection was cleared, so the status falls back to
                // ALL_STATUSES. Otherwise the chosen row's filterIntId becomes the status: picking
                // the row built from statusIds[1] sets mStatus to statusIds[1].
                mStatus = selectedFilter.getFilterValue() != null ? ((ListItemValueModel)selectedFilter.getFilterValue()).filterIntId : ALL_STATUSES;
                break;
        }

        updateRepairsList();
    }

    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();
        mStatus = ALL_STATUSES;
        updateRepairsList();
    }

    @Override
    public void onClick(View v)
    {
        // A new request opens only when hasUnusedBreakages is true for this equipment. A null
        // model with editing on gives an empty editable request; otherwise an info dialog is shown
        // instead.
        if (DbPosBreakages.hasUnusedBreakages(mPosId))
        {
            loadRequestFragment(null, true);
        }
        else
        {
            showCantCreateDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final PosRepairItemModel model = mAdapter.getItem(position);
        // Stored before any menu action runs, so a delete dialog restored after recreation refers
        // to the same row.
        mDeletingItemPos = position;

        final PopupWindow posContextMenu;
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.frg_pos_request_context_menu, null);

        // The popup is focusable, and the background drawable set below lets it close on a touch
        // outside it.
        posContextMenu = new PopupWindow(
                layout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        posContextMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));

        layout.findViewById(R.id.menu_pos_relocation_request_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                posContextMenu.dismiss();

                loadRequestFragment(model, false);
            }
        });

        layout.findViewById(R.id.menu_pos_relocation_request_edit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                posContextMenu.dismiss();

                loadRequestFragment(model, true);
            }
        });

        layout.findViewById(R.id.menu_pos_relocation_request_delete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                posContextMenu.dismiss();

                showDeleteRequestDialog(model);
            }
        });

        View popupLayout = posContextMenu.getContentView();
        // Always true here, so the edit and delete entries depend only on the model's permission
        // flags.
        boolean mCanEditOutlet = true;

        // Edit is enabled when either the comment or the status may be changed; view always stays
        // enabled.
        popupLayout.findViewById(R.id.menu_pos_relocation_request_edit).setEnabled((model.canEditComment || model.canEditStatus) && mCanEditOutlet);
        popupLayout.findViewById(R.id.menu_pos_relocation_request_delete).setEnabled(model.canDelete && mCanEditOutlet);

        int[] location = {0, 0};
        // The popup is shown at the screen position of the row's menu icon, read into the
        // two-element array.
        view.findViewById(R.id.item_pos_repair_menu).getLocationOnScreen(location);

        posContextMenu.showAtLocation((View) view.findViewById(R.id.item_pos_repair_menu), Gravity.TOP, location[0], location[1]);

    }

    @Override
    protected View getFABView()
    {
        return mActionButton;
    }

    private void updateRepairsList()
    {
        // Re-filters the shared cursor order by outlet, equipment and the current status, which is
        // -1 when no status filter is set.
        DbPosRepairs.updateRepairRequestsList(mCursorOrder, mOutletId, mPosId, mStatus);
    }

    private void loadRequestFragment(PosRepairItemModel model, boolean canEdit)
    {
        // The last argument is a read-only flag, so canEdit is inverted. Adding to the back stack
        // lets Back return to this list, which refreshes in onResume.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_frame_layout, PosRequestRepairFragment.newInstance(model, mPosId, mOutletId, mEquipmentName, mSerialNumber, mInventoryNumber, !canEdit))
                .addToBackStack(null)
                .commit();
    }

    private void showDeleteRequestDialog(final PosRepairItemModel model)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.msg_pos_repairment_requests_delete);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // After the delete, the shared cursor is requeried so the row disappears without
                // building a new adapter.
                DbPosRepairs.deleteRepairRequest(model.mRequestId);
                dialog.dismiss();
                DbBase.requery(mCursorOrder);
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);

        // The flag is cleared however the dialog closes (OK, Cancel or an outside tap), so
        // onResume does not show it again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mIsDeleteDialogVisible = false;
            }
        });

        dialog.show();
        // Set after show so onSaveInstanceState records the dialog as open until it is dismissed.
        mIsDeleteDialogVisible = true;
    }

    private void showCantCreateDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_pos_repairment_requests_no_breakages)
                .setPositiveButton(android.R.string.ok, null)
                .create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mIsCantCreateDialogVisible = false;
            }
        });

        dialog.show();
        mIsCantCreateDialogVisible = true;
    }

    private String getSql()
    {
        StringBuilder sb = new StringBuilder();

        // The two arrays are read in parallel by index, so statusIds needs at least as many
        // entries as statusNames.
        String[] statusNames = getContext().getResources().getStringArray(R.array.label_pos_breakage_status);
        int[] statusIds = getContext().getResources().getIntArray(R.array.label_pos_breakage_status_id);

        // Emits one SELECT per status, joined by UNION ALL, each giving filterIntId, an empty
        // filterStringId and the name as filterValue. For two statuses with ids 1 and 2 this gives
        // "SELECT 1 filterIntId, '' filterStringId, 'A' filterValue UNION ALL SELECT 2 ...".
        for (int i = 0; i < statusNames.length; i++)
        {
            if (i > 0)
            {
                sb.append("UNION ALL ");
            }
            // status names are embedded as SQL literals, so quotes are doubled
            sb.append("SELECT ")
                    .append(statusIds[i]).append(" filterIntId, ")
                    .append(" '' filterStringId, '")
                    .append(statusNames[i].replace("'", "''")).append("' filterValue ");
        }
        // The ORDER BY applies to the whole union, so the filter list is sorted by status id
        // rather than by array order.
        sb.append("ORDER BY filterIntId");

        return sb.toString();
    }
}
