/*
 * Shows a full-screen dialog that narrows an outlet subtype choice from a group spinner, through a
 * type spinner, to a multi-level subtype list. Changing the group re-queries the types for that
 * group, resets the type to the first item and refreshes the list, while changing the type only
 * refreshes the list. Picking a row without children stores its subtype id and closes the dialog
 * through onBackPressed, which notifies the listener first. A plain back press notifies the
 * listener as well, with the id given at construction left unchanged. The caller reads the result
 * through getSelectedSubType.
 */
package com.solroren.sw.SWE.pure.outlet.pages.general.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.Outlets.OutletGroupsSC;
import com.solroren.sw.SWE.db.units.Outlets.OutletTypesSC;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.adapters.SpinnerSimpleCursorAdapter;

import ra.dbengine.CursorOrder;

public class OutletSubTypeDialog extends BaseDialog {

    private SpinnerWidget mOutletGroups;
    private SpinnerSimpleCursorAdapter mOutletGroupAdapter;

    private SpinnerWidget mOutletTypes;
    private SpinnerSimpleCursorAdapter mOutletTypeAdapter;

    private OnDataChangeListener mDataChangeListener;
    private OnDataChangeListener mDataChangeListenerOutletGroups = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            updateOutletTypes();
        }
    };

    private OnDataChangeListener mDataChangeListenerOutletTypes = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            updateOutletSubTypes();
        }
    };

    /**
     * These are kept in fields so that updateOutletTypes can set the group parameter on the same
     * query object. It then passes the same cursor order to changeCursor that setupOutletTypes
     * opened.
     */
    private OutletGroupsSC mOutletGroupsSC = new OutletGroupsSC();
    private OutletTypesSC mOutletTypesSC = new OutletTypesSC();

    private CursorOrder mCursorOrderOutletTypes = new CursorOrder(mOutletTypesSC);

    private ListView mSubTypes;
    private OutletSubtypesMultiLevelAdapter mSubtypesMultiLevelAdapter;
    private int mSubTypeId;
    private boolean mAutoExpandTree;

    /**
     * mDataChangeListener is used only in onBackPressed, so setting it after construction, once
     * setup has finished, misses no notifications.
     */
    public OutletSubTypeDialog(Context context, int subTypeId, boolean autoExpandTree) {
        super(context);

        mSubTypeId = subTypeId;
        mAutoExpandTree = autoExpandTree;
        setContentView(R.layout.dialog_subtype);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        findControls();
        setupControls();
    }

    private void findControls() {
        mOutletGroups = (SpinnerWidget) findViewById(R.id.dialog_subtype_group);
        mOutletTypes = (SpinnerWidget) findViewById(R.id.dialog_subtype_type);
        mSubTypes = (ListView) findViewById(R.id.dialog_subtype_subtypes);
    }

    /**
     * Order matters here. updateOutletSubTypes, called from setupSubTypes, reads both the group
     * and type adapters, so both must exist before it runs.
     */
    private void setupControls() {
        setupOutletGroups();
        setupOutletTypes();
        setupSubTypes();
    }

    @Override
    public void onBackPressed() {
        // Both a real back press and a leaf pick notify the listener with null arguments. The
        // receiver reads the result through getSelectedSubType.
        if (mDataChangeListener != null)
            mDataChangeListener.onDataChange(null, null);

        dismiss();
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        mDataChangeListener = listener;
    }

    private void setupOutletGroups() {
        // When the alternate-dictionary preference equals 1, the spinner is labelled as channel,
        // otherwise as group. The type spinner switches to segment in the same way.
        mOutletGroups.setLabel(Preferences.getObj().I_APPLY_ALT_DICT_CHANGES.get() == 1 ?
                R.string.label_outlet_channel: R.string.label_outlet_group);
        mOutletGroupAdapter = new SpinnerSimpleCursorAdapter(mOutletGroups.getContext(),
                mOutletGroups.getItemLayoutTepmlateId());
        mOutletGroupAdapter.setCursor(DbEngineProvider.getDbEngine().openCursor(new CursorOrder(mOutletGroupsSC)));
        mOutletGroups.setAdapter(mOutletGroupAdapter);
        mOutletGroups.setOnDataChangeListener(mDataChangeListenerOutletGroups);
        mOutletGroups.setSelectedItemPosition(0);
    }

    private void setupOutletTypes() {
        mOutletTypes.setLabel(Preferences.getObj().I_APPLY_ALT_DICT_CHANGES.get() == 1 ?
                R.string.label_outlet_segment : R.string.label_outlet_type);
        mOutletTypeAdapter = new SpinnerSimpleCursorAdapter(mOutletTypes.getContext(),
                mOutletTypes.getItemLayoutTepmlateId());
        mOutletTypeAdapter.setCursor(DbEngineProvider.getDbEngine().openCursor(mCursorOrderOutletTypes));
        mOutletTypes.setAdapter(mOutletTypeAdapter);
        mOutletTypes.setOnDataChangeListener(mDataChangeListenerOutletTypes);
        mOutletTypes.setSelectedItemPosition(0);
    }

    private void setupSubTypes() {
        mSubtypesMultiLevelAdapter = new OutletSubtypesMultiLevelAdapter(getContext(), mSubTypes, mAutoExpandTree);

        mSubTypes.setAdapter(mSubtypesMultiLevelAdapter);

        updateOutletSubTypes();

        mSubTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a row without children ends the choice. Clicking a row that has children
                // leaves the dialog open and keeps mSubTypeId unchanged.
                if (!mSubtypesMultiLevelAdapter.hasChild(position)) {
                    mSubTypeId = mSubtypesMultiLevelAdapter.getSelectedSubType();
                    onBackPressed();
                }
            }
        });
    }

    private void updateOutletTypes() {
        // The adapter row id of the selected group, narrowed from long to int, becomes the
        // parameter of the types query.
        int groupId = (int) mOutletGroupAdapter.getItemId(mOutletGroups.getSelectedItemPosition());
        mOutletTypesSC.setQueryParams(groupId);
        DbEngineProvider.getDbEngine().changeCursor(mCursorOrderOutletTypes);

        // The type resets to the first row of the re-queried list before the subtypes are
        // refreshed for the new group and type.
        mOutletTypes.setSelectedItemPosition(0);
        updateOutletSubTypes();
    }

    private void updateOutletSubTypes() {
        int groupId = (int) mOutletGroupAdapter.getItemId(mOutletGroups.getSelectedItemPosition());
        int typeId = (int) mOutletTypeAdapter.getItemId(mOutletTypes.getSelectedItemPosition());

        // The current mSubTypeId is passed along with the selected group and type ids.
        mSubtypesMultiLevelAdapter.refreshList(groupId, typeId, mSubTypeId);
    }

    public int getSelectedSubType() {
        return mSubTypeId;
    }
}
