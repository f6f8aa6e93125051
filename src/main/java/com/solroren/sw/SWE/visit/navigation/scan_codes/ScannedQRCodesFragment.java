/*
 * Lets the user scan codes with the camera and stores each new code in the scope given by activity
 * name, order number and document id. The USE_SCAN_METHOD preference picks the scanner: 0 uses the
 * Google ML Kit code scanner, and any other value launches the ZXing scan activity through a
 * result launcher registered in the constructor. onCreate reads the scope from saved state or from
 * the arguments, and on a fresh start it may open the scanner at once. onCreateView builds the
 * list and the add button. Every successful scan ends in onScanned, which rejects duplicates,
 * stores the code, marks it in the local POS data and refreshes the adapter. scanQrCode opens a
 * timing entry, and setEndTiming closes it on each outcome.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.logback.Log;

public class ScannedQRCodesFragment extends ToolbarFragment {
    /**
     * The same keys are used for the arguments and for the saved state, so onCreate reads either
     * source the same way.
     */
    public static final String BUNDLE_KEY_ACTIVITY_NAME = "ScannedQRCodesFragment.BUNDLE_KEY_ACTIVITY_NAME";
    public static final String BUNDLE_KEY_ORDER_NO = "ScannedQRCodesFragment.BUNDLE_KEY_ORDER_NO";
    public static final String BUNDLE_KEY_DOCUMENT_ID = "ScannedQRCodesFragment.BUNDLE_KEY_DOCUMENT_ID";
    public static final String BUNDLE_KEY_SCAN_IMMEDIATELY = "ScannedQRCodesFragment.BUNDLE_KEY_SCAN_IMMEDIATELY";

    private static final String BROWSER_MARKET_LINK = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_APP_LINK = "market://details?id=";
    private static final String ZXING_APP_NAME = "com.google.zxing";
    /**
     * Null when the scan preference was 0 at construction, because only the ZXing path uses it.
     */
    private ActivityResultLauncher<Intent> scanQrResultLauncher;

    private DbScannedCodes.DbScannedCodesListCmd dbScannedCodesListCmd;

    private ScannedCodesAdapter mAdapter;
    private String mActivityName;
    private long mOrderNo;
    private String mDocumentId;
    /**
     * True when the screen was opened to scan straight away. onScanned clears it, so a later
     * cancel no longer closes the activity.
     */
    private boolean mScanImmediately;

    private static final String TAG = "ScannedQRCodesFragment";

    public ScannedQRCodesFragment() {
        // AndroidX requires registerForActivityResult to be called before the fragment is created,
        // so the launcher is set up in the constructor. This means the preference is read at
        // construction time.
        scanQrResultLauncher = initZxingScanner();
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ScanCode.getName();
    }

    /**
     * Passing the scope as arguments lets it survive when the system recreates the fragment.
     */
    public static ScannedQRCodesFragment newInstance(String activityName, long orderNo, String documentId, boolean scanImmediately) {
        Bundle bundle = new Bundle();
        ScannedQRCodesFragment fragment = new ScannedQRCodesFragment();
        bundle.putString(BUNDLE_KEY_ACTIVITY_NAME, activityName);
        bundle.putLong(BUNDLE_KEY_ORDER_NO, orderNo);
        bundle.putString(BUNDLE_KEY_DOCUMENT_ID, documentId);
        bundle.putBoolean(BUNDLE_KEY_SCAN_IMMEDIATELY, scanImmediately);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments. Scanning starts only in the else
        // branch, so a recreated fragment does not open the scanner again.
        if (savedInstanceState != null) {
            mActivityName = savedInstanceState.getString(BUNDLE_KEY_ACTIVITY_NAME);
            mOrderNo = savedInstanceState.getLong(BUNDLE_KEY_ORDER_NO);
            mDocumentId = savedInstanceState.getString(BUNDLE_KEY_DOCUMENT_ID);
            mScanImmediately = savedInstanceState.getBoolean(BUNDLE_KEY_SCAN_IMMEDIATELY);
        } else {
            mActivityName = getArguments().getString(BUNDLE_KEY_ACTIVITY_NAME);
            mOrderNo = getArguments().getLong(BUNDLE_KEY_ORDER_NO);
            mDocumentId = getArguments().getString(BUNDLE_KEY_DOCUMENT_ID);
            mScanImmediately = getArguments().getBoolean(BUNDLE_KEY_SCAN_IMMEDIATELY);
            // The scan starts before onCreateView has run. Its result reaches onScanned through a
            // callback later.
            if (mScanImmediately)
                scanQrCode();
        }
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        Logger.log(Event.QrScannedCodes, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.QrScannedCodes, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, @Nullable Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_local_pos_scanned_codes);

        View view = inflater.inflate(R.layout.act_scanned_codes_new, null);
        ListView listView = (ListView) view.findViewById(R.id.act_scanned_codes_list_new);
        // Same query arguments as the update call in onScanned. An existing command and adapter
        // are reused if the view is created again.
        dbScannedCodesListCmd = dbScannedCodesListCmd == null ?
                DbScannedCodes.createScannedCodesList(mActivityName, null, 0, true, false,
                        mOrderNo, mDocumentId) : dbScannedCodesListCmd;
        mAdapter = mAdapter == null ? new ScannedCodesAdapter(getActivity(), dbScannedCodesListCmd.getItems()) : mAdapter;
        listView.setAdapter(mAdapter);

        // Each tap starts a new scan, which opens a new timing entry.
        view.findViewById(R.id.act_scanned_codes_add_scan_code_new).setOnClickListener(v -> {
            scanQrCode();
        });
        // The view is inflated with no parent, so it is added to the container supplied by the
        // base class.
        container.addView(view);
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    // The ZXing launcher is only registered when ML Kit (scan method 0) is not used
    private ActivityResultLauncher<Intent> initZxingScanner() {
        // Any scan method other than 0 uses this launcher. Its callback ends the timing for every
        // result. For RESULT_OK, null contents show a canceled toast and anything else is passed
        // to onScanned. Other result codes only end the timing.
        return (UserPrefs.getObj().USE_SCAN_METHOD.get().intValue() != 0) ? registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    setEndTiming();
                    if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                        ScanIntentResult scanningResult = ScanIntentResult.parseActivityResult(
                                result.getResultCode(), result.getData());
                        if (scanningResult.getContents() == null) {
                            Toast.makeText(getContext(), getString(R.string.label_request_canceled), Toast.LENGTH_LONG).show();
                        } else {
                            onScanned(scanningResult.getContents());
                        }

                    }
                }) : null;
    }

    private void scanQrCode() {
        Logger.log(Event.QrScannedCodes, Activity.Click);

        // The timing entry starts before the scanner opens. Each ML Kit listener and the ZXing
        // callback closes it through setEndTiming.
        if (mIsTimingEnabled) {
            TimingsController.createBarcodeScanningActivity(
                    String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                    TimingsActivities.BARCODE_SCANNING.getActivityCode()
            );
        }
        if (UserPrefs.getObj().USE_SCAN_METHOD.get().intValue() == 0) {
            // Auto-zoom lets the ML Kit scanner zoom in on small or distant codes.
            GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder()
                    .enableAutoZoom()
                    .build();

            GmsBarcodeScanning.getClient(getActivity(), options)
                    .startScan()
                    .addOnSuccessListener(barcode -> {
                        setEndTiming();
                        Log.d(TAG, "scanBarCode: " + barcode.getRawValue() + ", DisplayValue: "
                                + barcode.getDisplayValue() + ", Format: " + barcode.getFormat() +
                                ", ValueType: " + barcode.getValueType());
                        // The raw value is preferred and the display value is the fallback. If the
                        // raw value is empty and the display value is "12345", then "12345" is
                        // stored. If both are empty, nothing is stored.
                        String util = barcode.getRawValue();
                        if (TextUtils.isEmpty(util)) util = barcode.getDisplayValue();
                        if (!TextUtils.isEmpty(util))
                            onScanned(util);
                    }).addOnCanceledListener(() -> {
                        Log.d(TAG, "scanBarCode: Canceled");
                        setEndTiming();
                        // If the scanner was opened straight away and the user cancels, the host
                        // activity is finished instead of showing the list.
                        if (mScanImmediately)
                            getActivity().finish();
                    }).addOnFailureListener(e -> {
                        setEndTiming();
                        // A failure is only logged. For an MlKitException the error code is added
                        // to the message.
                        Log.e(TAG, "scanBarCode: " + e.getMessage() + (e instanceof MlKitException ? String.valueOf(((MlKitException) e).getErrorCode()) : ""), e);
                    });
        } else {
            // The launcher exists only if the preference was nonzero when the fragment was
            // constructed, so the null check skips the launch when it was 0 then.
            if (scanQrResultLauncher != null)
                scanQrResultLauncher.launch(new ScanContract().createIntent(
                        getContext(), new ScanOptions().
                                setOrientationLocked(false))
                );
        }
    }

    private void setEndTiming() {
        if (mIsTimingEnabled)
            TimingsController.setEndDateTimeForSubActivity(
                    String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                    TimingsActivities.BARCODE_SCANNING.getActivityCode());
    }

    /**
     * Saves the scope and the scan-immediately flag so that onCreate can restore them after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_KEY_ACTIVITY_NAME, mActivityName);
        outState.putLong(BUNDLE_KEY_ORDER_NO, mOrderNo);
        outState.putString(BUNDLE_KEY_DOCUMENT_ID, mDocumentId);
        outState.putBoolean(BUNDLE_KEY_SCAN_IMMEDIATELY, mScanImmediately);
    }

    private void onScanned(String scannedCode) {
        // Uniqueness is checked within the scope. A duplicate shows a toast and is not stored, and
        // in both cases mScanImmediately is cleared.
        if (DbScannedCodes.isQRUnique(scannedCode, mActivityName, mOrderNo, mDocumentId)) {
            DbScannedCodes.addScanCode(scannedCode, mActivityName, 0, mOrderNo, mDocumentId);
            DbLocalPos.setItemExistenceCode(scannedCode);
            dbScannedCodesListCmd.update(mActivityName,
                    null, 0, true, false, mOrderNo, mDocumentId);
            // Re-runs the query and hands the fresh items to the adapter so the new code appears
            // in the list.
            mAdapter.setItems(dbScannedCodesListCmd.getItems());
        } else {
            Toast.makeText(getContext(),
                    R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
        }
        mScanImmediately = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Warns that the external scanner is not connected when the device reports no keyboard and
        // the scan source equals 3.
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS)
            if (ScanCodesController.getSourceForScaning() == 3) {
                Toast.makeText(getActivity(), R.string.biz_activities_external_scanner_is_not_connected,
                        Toast.LENGTH_SHORT).show();
            }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_local_pos_scanned_codes;
    }

    /**
     * Requires onCreateView to have created mAdapter. It is true when at least one code in the
     * scope is listed.
     */
    public boolean isScannedCodes() {
        return mAdapter.getCount() > 0;
    }
}
