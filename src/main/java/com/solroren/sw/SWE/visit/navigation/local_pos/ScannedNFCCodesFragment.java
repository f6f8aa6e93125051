/*
 * Shows the scanned NFC codes for one activity name, order number and document id. newInstance
 * puts these three values into the arguments bundle, onCreate reads them back, and onCreateView
 * uses them to build a database list query and gives that query's items to the list adapter. The
 * query object is kept so that refresh can read the items again, which means refresh depends on
 * onCreateView having run first. The toolbar adds a settings action that opens the system wireless
 * settings, and two helpers switch the progress area between a scanning state and an NFC-disabled
 * state.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class ScannedNFCCodesFragment extends ToolbarFragment {
    public static final String BUNDLE_KEY_ACTIVITY_NAME = "ScannedQRCodesFragment.BUNDLE_KEY_ACTIVITY_NAME";
    public static final String BUNDLE_KEY_ORDER_NO = "ScannedQRCodesFragment.BUNDLE_KEY_ORDER_NO";
    public static final String BUNDLE_KEY_DOCUMENT_ID = "ScannedQRCodesFragment.BUNDLE_KEY_DOCUMENT_ID";
    private String mActivityName;
    private long mOrderNo;
    private String mDocumentId;
    private DbScannedCodes.DbScannedCodesListCmd dbScannedCodesListCmd;
    private ScannedNFCCodesAdapter mAdapter;
    private ProgressBar mProgressBar;
    private TextView mProgressBarInfoLabel;

    /**
     * Create the fragment through this factory, because onCreate reads all three values from
     * getArguments(), which would be null on an instance made with the plain constructor.
     */
    public static ScannedNFCCodesFragment newInstance(String activityName, long orderNo, String docId) {
        final Bundle args = new Bundle();
        final ScannedNFCCodesFragment fragment = new ScannedNFCCodesFragment();
        args.putString(ScannedNFCCodesFragment.BUNDLE_KEY_ACTIVITY_NAME, activityName);
        args.putLong(ScannedNFCCodesFragment.BUNDLE_KEY_ORDER_NO, orderNo);
        args.putString(ScannedNFCCodesFragment.BUNDLE_KEY_DOCUMENT_ID, docId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are flags inherited from ToolbarFragment: a back arrow is shown, and the shared
        // common toolbar menu is not used.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        mActivityName = getArguments().getString(BUNDLE_KEY_ACTIVITY_NAME);
        // getLong returns 0 when the key is missing, so a bundle without an order number gives 0
        // and no error.
        mOrderNo = getArguments().getLong(BUNDLE_KEY_ORDER_NO);
        mDocumentId = getArguments().getString(BUNDLE_KEY_DOCUMENT_ID);

        Logger.log(Event.NFCScannedCodes, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.NFCScannedCodes, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        int groupId = 0;
        int titleRes = R.string.label_scanned_nfc_settings;
        // groupId is also passed as the order value, so the settings item goes into group 0 with
        // order 0.
        MenuItem item = menu.add(groupId, R.id.equipment_menu_action_bar_nfc_settings, groupId, titleRes);
        item.setIcon(R.drawable._ic_ab_settings);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.equipment_menu_action_bar_nfc_settings) {
            // Opens the system wireless settings so the user can turn NFC on. The click is still
            // passed to the base class below.
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
        return super.onMenuItemClick(item);
    }
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_scanned_nfc_tags_title);
        // The view is inflated without a parent and added to the container at the end. With a null
        // parent, the layout params of the XML root are not applied.
        View rootView = inflater.inflate(R.layout.act_scanned_nfc_codes, null);
		mProgressBar = rootView.findViewById(R.id.act_scanned_nfc_progress_bar);
		mProgressBarInfoLabel = rootView.findViewById(R.id.act_scanned_nfc_progress_bar_info_label);
		// The query is stored in a field so that refresh can read its items again without building
		// a new query.
		dbScannedCodesListCmd = DbScannedCodes.createScannedCodesList(mActivityName, null, 1, true, false, mOrderNo, mDocumentId);
		ListView listView = (ListView) rootView.findViewById(R.id.act_scanned_codes_list_new);
		listView.setAdapter(mAdapter = new ScannedNFCCodesAdapter(getActivity(), dbScannedCodesListCmd.getItems()));
		container.addView(rootView);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_scanned_nfc_tags_title;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Source 3 is the external keyboard scanner
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS &&
                ScanCodesController.getSourceForScaning() == 3) {
            Toast.makeText(getActivity(), R.string.biz_activities_external_scanner_is_not_connected,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * INVISIBLE keeps the spinner's space in the layout, so the label does not move when the state
     * changes.
     */
    protected void setProgressBarNfcDisabled() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBarInfoLabel.setText(R.string.label_scanned_nfc_msg_disabled);
    }
    /**
     * This is the opposite of setProgressBarNfcDisabled: the spinner is shown and the label says a
     * scan is in progress.
     */
    protected void setProgressBarInProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBarInfoLabel.setText(R.string.label_scanned_nfc_scanning_in_progress);
    }

    /**
     * Call this only after onCreateView, because mAdapter and dbScannedCodesListCmd are both still
     * null until it runs.
     */
    public void refresh() {
        mAdapter.setItems(dbScannedCodesListCmd.getItems());
    }
}
