/*
 * Forms the base list adapter for relocation requests (installation, uninstallation and movement
 * models). It holds the UI state: ids of expanded rows, selected ids with their statuses, the id
 * of the last opened request and a multi-select flag. The constructor restores this state from a
 * bundle that getAdapterState produced, using the same keys. onClick dispatches on the clicked
 * view's id. It can open details through a listener, toggle a row's expansion, open StatusDialog
 * after checking the model, or start multi-select. Subclasses must override getType, because the
 * details and flag branches call it.
 */
package com.solroren.sw.supervisor.requests.relocation.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.BaseRelocation;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.StatusDialog;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BaseRelocationAdapter<T extends BaseRelocation>
        extends EntityListAdapter<T>
        implements ListAdapter, View.OnClickListener, View.OnLongClickListener {
    /**
     * Bundle keys that are written by getAdapterState and read back by the constructor.
     */
    protected static final String BUNDLE_EXPANDED_ROWS = "BUNDLE_EXPANDED_ROWS";
    protected static final String BUNDLE_SELECTED_ROWS = "BUNDLE_SELECTED_ROWS";
    protected static final String BUNDLE_SELECTED_ITEMS_STATUSES = "BUNDLE_SELECTED_ITEMS_STATUSES";
    protected static final String BUNDLE_SELECTED_ID = "BUNDLE_SELECTED_ID";
    protected final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    private static final String DIALOG_TAG = "FRAGMENT_DIALOG_TAG";
    /**
     * The preference is read once; when it is false, a NEW installation without posId or a NEW
     * movement without olNameTo cannot open the status dialog.
     */
    protected final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();
    protected Context mContext;

    /**
     * Row ids are stored as strings, and both the chevron tag and the item id are converted with
     * String.valueOf before use.
     */
    protected Set<String> mExpandedRows;
    protected Set<String> mSelectedItems;
    /**
     * Maps request ids to statuses for selected items; getSelectedItemsStatusesKeys exposes the
     * keys, and disabling multi-select clears the map.
     */
    protected HashMap<String, Integer> mSelectedItemsStatuses;
    /**
     * An empty string means no request has been opened yet.
     */
    protected String mSelectedRequestId;

    protected OnExpandAllListener mOnExpandAllListener;
    protected OnMultiSelectListener mOnMultiSelectListener;
    protected OnSelectedItemDetailsChangedListener mOnSelectedItemDetailsChangedListener;
    protected OnItemSelectedListener mOnItemSelectedListener;

    protected boolean mIsMultiSelectEnabled;

    /**
     * The base version throws, so a concrete adapter that does not override it fails as soon as a
     * row id or flag is clicked.
     */
    protected DetailsActivity.RequestType getType() {
        throw new RuntimeException("This method should be overridden");
    }

    /**
     * savedState must contain both string arrays, as getAdapterState writes them; if either is
     * null, Arrays.asList throws.
     */
    public BaseRelocationAdapter(@NonNull final Context context,
                                 @NonNull List<T> items,
                                 @Nullable final Bundle savedState,
                                 @NonNull final OnMultiSelectListener onMultiSelectListener,
                                 @NonNull final OnExpandAllListener onExpandAllListener) {
        super(context, items);
        mContext = context;
        mOnMultiSelectListener = onMultiSelectListener;
        mOnExpandAllListener = onExpandAllListener;

        if (savedState != null) {
            final String[] expanded = savedState.getStringArray(BUNDLE_EXPANDED_ROWS);
            mExpandedRows = new HashSet<>(Arrays.asList(expanded));

            final String[] selected = savedState.getStringArray(BUNDLE_SELECTED_ROWS);
            mSelectedItems = new HashSet<>(Arrays.asList(selected));

            mSelectedItemsStatuses = (HashMap<String, Integer>) savedState.getSerializable(BUNDLE_SELECTED_ITEMS_STATUSES);
            mSelectedRequestId = savedState.getString(BUNDLE_SELECTED_ID);
        } else {
            mExpandedRows = new HashSet<>();
            mSelectedItems = new HashSet<>();
            mSelectedItemsStatuses = new HashMap<>();
            mSelectedRequestId = "";
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, -1.
        return -1;
    }

    @Override
    protected View newView(@NonNull ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(@NonNull View view, int i) {

    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.item_request_relocation_confirmation_row_id:
                // The row view's tag must be a BaseRelocation, and the details listener must
                // already be set through setOnSelectedItemDetailsChangedListener. The id is kept
                // so that getAdapterState saves it.
                mSelectedRequestId = ((BaseRelocation) v.getTag()).id;
                Intent intent = new Intent(mContext, DetailsActivity.class);
                intent.putExtra("BUNDLE_REQUEST_ID", mSelectedRequestId);
                intent.putExtra("BUNDLE_REQUEST_TYPE", getType());
                mOnSelectedItemDetailsChangedListener.onSelectedItemDetailsChanged(intent);
                notifyDataSetChanged();
                break;
            case R.id.item_request_relocation_confirmation_row_chevron:
                // The chevron's tag toggles membership in the expanded set; the listener then
                // refreshes the expand-all menu item, which can read getExpandedItemsCound.
                final String modelIdToExpand = String.valueOf(v.getTag());
                if (mExpandedRows.contains(modelIdToExpand)) {
                    mExpandedRows.remove(modelIdToExpand);
                } else {
                    mExpandedRows.add(modelIdToExpand);
                }
                notifyDataSetChanged();
                mOnExpandAllListener.onRefreshExpandAllMenuItem();
                break;
            case R.id.item_request_relocation_confirmation_row_flag:
                // Status changes are possible only in single-select mode; while multi-select is
                // on, a click on the flag does nothing.
                if (!mIsMultiSelectEnabled) {
                    DetailsActivity.RequestType type = getType();

                    // The branch depends on the tag's model type. An exported request shows a
                    // message and never gets the dialog. For example, an installation that is not
                    // exported, with B_BAT_MODE false, a null posId and synchronizedStatusId equal
                    // to INSTALLATION_STATUS_NEW gets a toast; the same request with a posId opens
                    // the dialog.
                    if (v.getTag() instanceof InstallationModel) {
                        InstallationModel model = (InstallationModel) v.getTag();
                        if (model.isExported) {
                            cantChangeStatusDialog();
                        } else if (!mBatMode && model.posId == null && model.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW) {
                            Toast.makeText(mContext, mContext.getString(R.string.label_relocation_request_message_no_equipment), Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog receives this one request's synchronized status and the
                            // flags loaded from the database; mContext must be a FragmentActivity
                            // for the cast and show to work.
                            StatusDialog.newInstance(model.id, model.synchronizedStatusId, type, DbRequestRelocation.getFlagAndDocsData(model.id, type))
                                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);
                        }

                    } else if (v.getTag() instanceof UnInstallationModel) {
                        // Uninstallation has no equipment or receiver precondition, so only the
                        // exported check applies.
                        UnInstallationModel model = (UnInstallationModel) v.getTag();
                        if (model.isExported) {
                            cantChangeStatusDialog();
                        } else {
                            StatusDialog.newInstance(model.id, model.synchronizedStatusId, type, DbRequestRelocation.getFlagAndDocsData(model.id, type))
                                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);
                        }
                    } else if (v.getTag() instanceof MovementModel) {
                        MovementModel model = (MovementModel) v.getTag();
                        if (model.isExported) {
                            cantChangeStatusDialog();
                        } else if (!mBatMode && model.olNameTo == null && model.synchronizedStatusId == RelocationStatusMatrix.getInstance().RELOCATION_STATUS_NEW) {
                            Toast.makeText(mContext, mContext.getString(R.string.label_relocation_request_message_no_receiver_outlet), Toast.LENGTH_SHORT).show();
                        } else {
                            StatusDialog.newInstance(model.id, model.synchronizedStatusId, type, DbRequestRelocation.getFlagAndDocsData(model.id, type))
                                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);
                        }
                    }
                }
                break;
            case R.id.item_request_relocation_confirmation_row_repair_ico:
                // Tapping the icon goes through toggleItem, which starts multi-select the first
                // time.
                toggleItem(v);
                mOnMultiSelectListener.onRefreshSelectMenuItemAndTitle();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(@NonNull View v) {
        // A long press on the row id also enters multi-select; returning true consumes the press,
        // so the normal click does not fire after it.
        switch (v.getId()) {
            case R.id.item_request_relocation_confirmation_row_id:
                toggleItem(v);
                if (mIsMultiSelectEnabled) {
                    mOnMultiSelectListener.onRefreshSelectMenuItemAndTitle();
                }
                return true;
        }
        return false;
    }

    private void cantChangeStatusDialog() {
        final MessageDialog msgDialog = MessageDialog.newInstance(R.string.msg_can_not_change_status);
        // OK only dismisses the message dialog; no state changes.
        msgDialog.setOnOkListener((dialog, which) -> msgDialog.dismiss());
        msgDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);
    }

    public Bundle getAdapterState() {
        Bundle state = new Bundle();
        // The sets are converted to arrays because Bundle holds string arrays rather than sets,
        // while the HashMap is stored as a Serializable.
        state.putStringArray(BUNDLE_EXPANDED_ROWS, mExpandedRows.toArray(new String[mExpandedRows.size()]));
        state.putStringArray(BUNDLE_SELECTED_ROWS, mSelectedItems.toArray(new String[mSelectedItems.size()]));
        state.putSerializable(BUNDLE_SELECTED_ITEMS_STATUSES, mSelectedItemsStatuses);
        state.putString(BUNDLE_SELECTED_ID, mSelectedRequestId);
        return state;
    }

    /**
     * true adds the id of every item in mCollection, and ids that are already present stay single
     * in the set; false clears the set. Either way the list is redrawn.
     */
    public void setAllExpended(boolean isAllExpanded) {
        if (isAllExpanded) {
            for (int i = 0, size = mCollection.size(); i < size; i++) {
                mExpandedRows.add(String.valueOf(mCollection.get(i).id));
            }
        } else {
            mExpandedRows.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * In this class only the first call does anything: it enables multi-select and tells the
     * listener that selection started. The view argument is not used here.
     */
    protected void toggleItem(View v) {
        if (!mIsMultiSelectEnabled) {
            setMultiSelectEnabled(true);
            mOnMultiSelectListener.onStartMultiSelect();
        }
    }

    public void selectAll(boolean check) {
        // empty implementation
    }

    /**
     * Disabling clears the selected ids and their statuses and redraws the list, whereas enabling
     * only sets the flag.
     */
    public void setMultiSelectEnabled(boolean enabled) {
        mIsMultiSelectEnabled = enabled;
        if (!enabled) {
            mSelectedItems.clear();
            mSelectedItemsStatuses.clear();
            notifyDataSetChanged();
        }
    }

    public int getSelectedItemsCount() {
        return mSelectedItems.size();
    }

    public int getExpandedItemsCound() {
        return mExpandedRows.size();
    }

    public Set<String> getSelectedItemsStatusesKeys() {
        // Returns the map's live key view, so later changes to the selection show through it.
        return mSelectedItemsStatuses.keySet();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public void setOnSelectedItemDetailsChangedListener(OnSelectedItemDetailsChangedListener onSelectedItemDetailsChangedListener) {
        mOnSelectedItemDetailsChangedListener = onSelectedItemDetailsChangedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected();
    }

    public interface OnSelectedItemDetailsChangedListener {
        void onSelectedItemDetailsChanged(@NonNull Intent intent);
    }
}
