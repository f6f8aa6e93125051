/*
 * Lists the print forms of one order, lets the user pick forms, and prints them on the active
 * printer. onCreate reads the forms from a cursor into a PrintFormAdapter. Printing starts from
 * the adapter's print callback or from a multi-select action mode. Both paths are gated by
 * mIsDeviceSet, which updateView recomputes on every resume. Non-Other printers first show
 * CountDialogFragment, whose result updates the adapter items before preformPrint runs each
 * selected form's script through ScriptEngine and hands the output to PrinterManager. For Other
 * printers the produced HTML is rendered in an off-screen WebView and sent to the Android
 * PrintManager. Bluetooth and connectivity receivers live from onResume to onPause.
 */
package com.solroren.sw.SWE.print.form.activity.print;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.print.form.activity.print.model.PrintFormModel;
import com.solroren.sw.SWE.print.form.activity.print.provider.PrintFormsContentProvider;
import com.solroren.sw.SWE.print.form.activity.print.view.component.PrintFormAdapter;
import com.solroren.sw.SWE.print.form.activity.settings.provider.BluetoothDeviceListProvider;
import com.solroren.sw.SWE.print.form.printer.PrinterManager;
import com.solroren.sw.SWE.print.form.script.ScriptEngine;
import com.solroren.sw.SWE.settings.PrintSettingsFragment;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.supervisor.inventorization.utils.InputFilterMinMax;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own action-mode callback, the adapter's selection listener, the receiver of the
 * count dialog's result and the listener told when the wrapped WebView print adapter finishes.
 */
public class PrintFormFragment extends ToolbarFragment implements ActionMode.Callback, PrintFormAdapter.OnItemSelectedListener, CountDialogListener, PrintDocumentAdapterWrapper.PrintDocumentAdapterFinished {
    private static final String TAG = "PrintFormFragment";

    /**
     * Used both as fragment argument keys and as saved-state keys, so onCreate reads the same
     * names from either bundle.
     */
    public static final String ORDER_NO = "orderNo";
    public static final String TAX_ROW_ID = "taxRowId";
    private static final String TAG_COPY_COUNT = "TAG_COPY_COUNT";
    private static final String TAG_POSITION_COUNT = "TAG_POSITION_COUNT";
    private static final String BUNDLE_IS_MULTI_SELECT = "BUNDLE_IS_MULTI_SELECT";
    private static final String BUNDLE_ADAPTER_STATE = "BUNDLE_ADAPTER_STATE";
    private static final String BUNDLE_IS_LANDSCAPE_ORIENTATION = "BUNDLE_IS_LANDSCAPE_ORIENTATION";
    /**
     * Keys of the parameter map passed to ScriptEngine.performScript. Every value is a String
     * except _IS_ROLL_, which holds the roll-printing preference value as returned by get().
     */
    private static final String JS_KEY_ORDER_NO = "_ORDER_NO_";
    private static final String JS_KEY_TAX_ROW_ID = "_TAX_ROW_ID_";
    private static final String JS_KEY_POSITIONS_ = "_POSITIONS_";
    private static final String JS_KEY_IS_ROLL = "_IS_ROLL_";
    private static final String JS_KEY_COPY_COUNT = "_COPY_COUNT_";
    private RecyclerView mRecyclerView;
    private PrintFormAdapter mAdapter;
    private ActionMode mActionMode;
    private MenuItem mMultiSelectMenuItem;
    /**
     * Recomputed by updateView on each resume. While false, every print request only shows the
     * select-printer snackbar.
     */
    private boolean mIsDeviceSet = false;
    private long mOrderNo;
    private long mTaxRowId;
    /**
     * Seeds the count dialog's fields and survives recreation through onSaveInstanceState.
     */
    private int mCopyCount = 1;
    private int mPositionCount = 50;
    private boolean mIsMultiSelect;
    /**
     * Overwritten by each script run in preformPrint and read in doWebViewPrint to choose A4
     * landscape or portrait.
     */
    private boolean mIsLandscapeOrientation;
    private LinearLayout mLayout;
    private WebView mWebView;
    /**
     * Set when the system print job is created and read by onPrintAdapterFinished to tell a
     * cancelled job from a completed one.
     */
    private PrintJob mPrintJob;
    private TimeCounterProgressDialogFragmentExt mProgressDialog;
    private PrintFormsContentProvider mPrintFormContentProvider;
    private Printer mActiveDevice;

    /**
     * The bundle should carry ORDER_NO and TAX_ROW_ID. onCreate reads them with getLong, so a
     * missing key yields 0.
     */
    public static PrintFormFragment newInstance(Bundle args) {
        PrintFormFragment fragment = new PrintFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        // Saved state wins over the arguments after recreation. The nested adapter bundle is
        // passed to the adapter so its selection can be restored.
        Bundle savedState = null;
        if (savedInstanceState != null) {
            mOrderNo = savedInstanceState.getLong(ORDER_NO);
            mTaxRowId = savedInstanceState.getLong(TAX_ROW_ID);
            mCopyCount = savedInstanceState.getInt(TAG_COPY_COUNT);
            mPositionCount = savedInstanceState.getInt(TAG_POSITION_COUNT);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_IS_MULTI_SELECT);
            mIsLandscapeOrientation = savedInstanceState.getBoolean(BUNDLE_IS_LANDSCAPE_ORIENTATION);
            savedState = savedInstanceState.getBundle(BUNDLE_ADAPTER_STATE);
        } else {
            // On first creation the arguments bundle must be present, because getArguments() is
            // dereferenced without a check.
            mOrderNo = getArguments().getLong(ORDER_NO);
            mTaxRowId = getArguments().getLong(TAX_ROW_ID);
        }

        mPrintFormContentProvider = new PrintFormsContentProvider();
        ArrayList<PrintFormModel> items = new ArrayList<>();
        // The cursor is closed by try-with-resources. Columns are read by position 0 to 6 in the
        // PrintFormModel constructor's order, and columns 1 and 4 become booleans by testing for
        // nonzero. An empty cursor gives a count of 0, so the loop adds nothing and the list stays
        // empty.
        try (Cursor cursor = mPrintFormContentProvider.initPrintCursor(mOrderNo)) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                PrintFormModel item = new PrintFormModel(
                        cursor.getInt(0),
                        cursor.getInt(1) != 0,
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getInt(4) != 0,
                        cursor.getInt(5),
                        cursor.getInt(6)
                );
                items.add(item);
                cursor.moveToNext();
            }
        }
        // The adapter's own print action. Without a usable device it shows the snackbar. For an
        // Other printer it calls updateItemsForPrint() with no arguments and prints straight away.
        // For any other printer it opens the count dialog, whose result arrives in
        // onFinishCountDialog.
        mAdapter = new PrintFormAdapter(items, this, () -> {
            if (!mIsDeviceSet) {
                showSnackBar();
            } else {
                if (SettingsDb.getPrint().getActive().printer == EPrinters.Other) {
                    mAdapter.updateItemsForPrint();
                    preformPrint();
                } else {
                    showCountAlertDialog();
                }
            }
        }, savedState);

        Logger.log(Event.PrintForm, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent and added to the frame. The RecyclerView is
        // built in code and added to the same frame afterwards.
        View v = inflater.inflate(R.layout.frg_print_form, null);
        frameLayout.addView(v);
        mLayout = v.findViewById(R.id.frg_print_form_layout);
        mFragmentToolbar.setTitle(R.string.label_print_form);
        mRecyclerView = new RecyclerView(getActivity());
        FlowLayout.LayoutParams parameters = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRecyclerView.setLayoutParams(parameters);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider direction follows the inflated layout's orientation.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), mLayout.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mAdapter.setOnItemSelectedListener(this);
        mRecyclerView.setAdapter(mAdapter);
        frameLayout.addView(mRecyclerView);

        // Re-enters the action mode when it was live at save time. onSaveInstanceState stores
        // mActionMode != null under this flag.
        if (mIsMultiSelect) {
            startMultiSelect();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_print_form_print;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PrintForm, Activity.Open);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Removes the base toolbar's search, sort and filter items and adds an always-visible
        // settings item, which onMenuItemClick routes to the print settings page.
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
        MenuItem settingsItem = menu.add(0, R.id.frg_documents_settings, 0, R.string.label_main_menu_settings)
                .setIcon(R.drawable._ic_ab_settings);
        settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.frg_documents_settings) {
            SettingsBoardActivity.showSettingsPage(getActivity(), PrintSettingsFragment.class);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(ORDER_NO, mOrderNo);
        outState.putLong(TAX_ROW_ID, mTaxRowId);
        outState.putInt(TAG_COPY_COUNT, mCopyCount);
        outState.putInt(TAG_POSITION_COUNT, mPositionCount);
        // Stores whether an action mode is actually running rather than the restored field, so a
        // finished mode is not reopened.
        outState.putBoolean(BUNDLE_IS_MULTI_SELECT, mActionMode != null);
        outState.putBoolean(BUNDLE_IS_LANDSCAPE_ORIENTATION, mIsLandscapeOrientation);
        outState.putBundle(BUNDLE_ADAPTER_STATE, mAdapter.getAdapterState());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the active printer on every resume, so a printer chosen on the settings page
        // applies when the user returns.
        updateView();
        if (getActivity() != null) {
            // From Android 13 a runtime-registered receiver takes an export flag. Older versions
            // use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), Context.RECEIVER_EXPORTED);
                getActivity().registerReceiver(mInternetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                getActivity().registerReceiver(mInternetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
        GamificationVisiter gamificationVisiter = GamificationVisiter.getInstance();
        gamificationVisiter.setNotificationMode(1);
        gamificationVisiter.saveCurrentActivity(ETransportActivity.act_DocumentsPrinting.getName());
        gamificationVisiter.saveLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each receiver is registered only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(mBluetoothReceiver);
        getActivity().unregisterReceiver(mInternetReceiver);
    }

    /**
     * Takes mIsDeviceSet from the active printer's type. NONE gives false. BLUETOOTH depends on
     * whether its address is currently available. WIFI gives true. Any other type leaves the
     * previous value unchanged. For example, a Bluetooth printer that is out of reach yields
     * false, so the next print tap shows the snackbar.
     */
    private void updateView() {
        mActiveDevice = SettingsDb.getPrint().getActive();
        if (mActiveDevice.type == DeviceType.NONE) {
            mIsDeviceSet = false;
            showAddDeviceLayout();
        } else {
            if (mActiveDevice.type == DeviceType.BLUETOOTH) {
                if (!BluetoothDeviceListProvider.isDeviceAvailable(mActiveDevice.address)) {
                    mIsDeviceSet = false;
                } else {
                    mIsDeviceSet = true;
                }
            } else if (mActiveDevice.type == DeviceType.WIFI) {
                mIsDeviceSet = true;
            }
        }
    }

    private void showAddDeviceLayout() {
    }

    @Override
    public void onItemSelected() {
        // Deselecting the last item ends the action mode and resets multi-select. Otherwise the
        // title is updated to the new selection count.
        if (mAdapter.getSelectedItemsCount() == 0) {
            mActionMode.finish();
            destroyActionMode();
        } else {
            refreshSelectMenuItemAndTitle();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The action mode carries a single always-shown print item, handled in
        // onActionItemClicked.
        mMultiSelectMenuItem = menu.add(0, R.id.print, 0, R.string.label_print_form_print)
                .setIcon(R.drawable._ic_documents_print_white);
        MenuItemCompat.setShowAsAction(mMultiSelectMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    /**
     * The same gating as the adapter callback. For an Other printer this path calls preformPrint
     * without first calling updateItemsForPrint.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.print) {
            if (!mIsDeviceSet) {
                showSnackBar();
            } else {
                if (SettingsDb.getPrint().getActive().printer == EPrinters.Other) {
                    preformPrint();
                } else {
                    showCountAlertDialog();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra defaults to -1, which matches no Bluetooth state, so such
                // intents are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    if (mActiveDevice != null) {
                        if (mActiveDevice.type == DeviceType.BLUETOOTH) {
                            showAddDeviceLayout();
                        }
                    }
                }
            }
        }
    };

    private final BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No active network, or one not connected, affects only Wi-Fi printers. A connected
            // Wi-Fi network triggers updateView. A connection of any other type calls
            // showAddDeviceLayout whatever the device type.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                if (mActiveDevice != null) {
                    if (mActiveDevice.type == DeviceType.WIFI) {
                        showAddDeviceLayout();
                    }
                }
            } else {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    updateView();
                } else {
                    showAddDeviceLayout();
                }
            }
        }
    };

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        destroyActionMode();
    }

    /**
     * Resets the print item and sets the action-mode title to the selection count, for example "3"
     * when three forms are checked.
     */
    public void refreshSelectMenuItemAndTitle() {
        int selectCount = mAdapter.getSelectedItemsCount();
        mMultiSelectMenuItem.setIcon(R.drawable._ic_documents_print_white);
        mMultiSelectMenuItem.setTitle(R.string.label_print_form_print);

        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(selectCount));
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hides both toolbars, switches the adapter to multi-select and starts a support action mode
     * with this fragment as callback. The cast requires the host to be an AppCompatActivity.
     */
    public void startMultiSelect() {
        mFragmentToolbar.setVisibility(View.INVISIBLE);
        mFragTollbarGroup.setVisibility(View.INVISIBLE);
        mAdapter.setMultiSelectEnabled(true);
        mAdapter.notifyDataSetChanged();
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    }

    /**
     * Runs both from onDestroyActionMode and directly after finish(), so it only resets fields and
     * views and can run twice in a row.
     */
    private void destroyActionMode() {
        mActionMode = null;
        mMultiSelectMenuItem = null;
        mAdapter.setMultiSelectEnabled(false);
        mFragmentToolbar.setVisibility(View.VISIBLE);
        updateInetToolbarFrGroupVisibility();
    }

    /**
     * Shows the progress dialog, then runs one script per selected form and collects outcomes.
     * Each script run marks either success or error, so a non-empty selection always sets one of
     * the two flags. Printing proceeds when at least one script succeeded. For example, if form A
     * succeeds and form B fails, A is printed and an error dialog lists B's name.
     */
    public void preformPrint() {
        Logger.log(Event.PrintForm, Activity.Click);
        showProgressDialog();
        ArrayList<Long> errorHReportIds = new ArrayList<>();
        boolean isSomePrintForms = false;
        boolean isSomePrintFormsHasVat = false;
        boolean isError = false;

        // Selected entries are hReportId values. Each one is matched against every item, and the
        // last match supplies the id, copy count and position. Without a match all three stay 0,
        // and the script for id 0 is requested.
        for (Integer selectedItem : mAdapter.getSelectedItems()) {
            int position = 0;
            int copyCount = 0;
            long hReportId = 0;
            for (PrintFormModel item : mAdapter.getItems()) {
                if (selectedItem == item.getHReportId()) {
                    hReportId = item.getHReportId();
                    copyCount = item.getCopyCount();
                    position = item.getPosition();
                }
            }
            String script = mPrintFormContentProvider.getPrintFormScript(hReportId);
            HashMap scriptParameters = new HashMap<>();
            scriptParameters.put(JS_KEY_ORDER_NO, String.valueOf(mOrderNo));
            scriptParameters.put(JS_KEY_TAX_ROW_ID, String.valueOf(mTaxRowId));
            scriptParameters.put(JS_KEY_POSITIONS_, String.valueOf(position));
            scriptParameters.put(JS_KEY_IS_ROLL, Preferences.getObj().B_PRINT_ON_ROLL.get());
            scriptParameters.put(JS_KEY_COPY_COUNT, String.valueOf(copyCount));
            ScriptEngine engine = new ScriptEngine();
            Log.i(TAG, "hReportId: " + hReportId + "; copy count: " + copyCount + "; position at least: " + position + "; orderNo: " + mOrderNo);
            boolean isSuccessScript = engine.performScript(script, scriptParameters);
            if (!isSuccessScript) {
                Log.e(TAG, "some error Happens");
                isError = true;
                errorHReportIds.add(hReportId);
            } else {
                isSomePrintForms = true;
            }
            // result 2 means the script reported a VAT warning
            if (engine.getResult() == 2) {
                isSomePrintFormsHasVat = true;
            }
            // Each form overwrites the orientation, so the last processed form decides the A4
            // orientation of a WebView print.
            mIsLandscapeOrientation = engine.isLandscapeReport();
        }
        // The action mode is ended before printing starts, so the selection UI is gone while the
        // job runs.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        destroyActionMode();
        if (isSomePrintForms) {
            // Both listeners are installed before performPrint is called. The finish listener
            // hides the progress dialog. A successful start marks the order's document as printed
            // and records the print.
            PrinterManager.getInstance().setOnPrintFinishListener(result -> hideProgressDialog());
            PrinterManager.getInstance().setOnPrintStartedListener(result -> {
                if (result) {
                    DbOrdering.setDocumentFormPrinted(mOrderNo);
                    savePrintedDocuments();
                }
            });
            PrinterManager.getInstance().performPrint();
            // For an Other printer the progress dialog is dropped at once and the HTML returned by
            // printOnOtherPrinter goes through the system print dialog.
            if (PrinterManager.getInstance().isOtherPrinter()) {
                hideProgressDialog();
                doWebViewPrint(PrinterManager.getInstance().printOnOtherPrinter());
            }
        } else {
            hideProgressDialog();
        }

        // Only one message is shown, by priority: the VAT notice, then the list of failed forms,
        // then the notice about nothing to print. The last branch is reached only when the
        // selection was empty, because any processed form sets either isError or isSomePrintForms.
        if (isSomePrintFormsHasVat) {
            showSimpleDialog(getString(R.string.label_print_form_message_vat));
        } else if (isError) {
            StringBuilder errorMessages = new StringBuilder();
            for (Long hReportId : errorHReportIds) {
                // Entries are separated by a blank line, giving for example "- A\n\n- B".
                if (errorMessages.length() != 0) {
                    errorMessages.append("\n\n");
                }
                errorMessages.append("- " + mPrintFormContentProvider.getPrintFormName(hReportId));
            }
            showDialogWithTitle(errorMessages.toString(), getString(R.string.label_print_form_error));
        } else if (!isSomePrintForms && !isSomePrintFormsHasVat) {
            hideProgressDialog();
            showSimpleDialog(getString(R.string.label_print_form_documents_for_printing));
        }
    }

    private void savePrintedDocuments() {
        // When this preference is true, nothing is recorded for the order.
        if (Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get()) {
            return;
        }
        DbOrdering.savePrintedDocument(String.valueOf(mOrderNo), generatePrintId());
    }

    private String generatePrintId() {
        // Each recorded print gets a freshly generated GUID as its id.
        return Commons.makeNewGuidForDB();
    }


    /**
     * The WebView is never attached to the layout. It only renders the HTML string, loaded with a
     * null base URL, and onPageFinished starts the print job once the content is ready.
     */
    private void doWebViewPrint(String output) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) getContext().getSystemService(Context.PRINT_SERVICE);
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                // A4 monochrome. Orientation comes from the last script run in preformPrint.
                builder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);
                builder.setMediaSize(mIsLandscapeOrientation
                        ? PrintAttributes.MediaSize.ISO_A4.asLandscape()
                        : PrintAttributes.MediaSize.ISO_A4.asPortrait());
                // The wrapper delegates to the WebView's print adapter and calls
                // onPrintAdapterFinished on this fragment when the adapter is done.
                PrintDocumentAdapterWrapper printAdapter = new PrintDocumentAdapterWrapper(view.createPrintDocumentAdapter(), PrintFormFragment.this);
                mPrintJob = printManager.print("Name", printAdapter, builder.build());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any navigated URL itself.
                return false;
            }
        });

        mWebView.loadDataWithBaseURL(null, output, "text/HTML", "UTF-8", null);
    }

    @Override
    public void onPrintAdapterFinished() {
        // The job state is checked half a second after the adapter finishes. A cancelled job
        // clears the PrinterManager queue, and any other outcome reports completion through
        // onFinish.
        new Handler().postDelayed(() -> {
            if (mPrintJob.isCancelled()) {
                PrinterManager.getInstance().clearQueue();
            } else {
                PrinterManager.getInstance().onFinish();
            }
        }, 500);
    }

    private void showProgressDialog() {
        // The null check keeps a single progress dialog. hideProgressDialog clears the field so
        // the next print creates a fresh one.
        if (mProgressDialog == null) {
            mProgressDialog =
                    (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt
                            .execute(getActivity());
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Identical to showDialogWithTitle except that the title is fixed to the print-form label.
     */
    private void showSimpleDialog(String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.label_print_form);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showDialogWithTitle(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showSnackBar() {
        // Anchored to mLayout. Its action opens the same print settings page as the toolbar item.
        Snackbar snackbar = Snackbar.make(mLayout, getString(R.string.label_print_form_message_select_printer), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.label_main_menu_settings), v -> SettingsBoardActivity.showSettingsPage(getActivity(), PrintSettingsFragment.class));
        snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color._color_deep_blue));
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color._color_white));
        snackbar.show();
    }

    /**
     * Setting the target fragment lets sendBackResult reach this fragment through
     * getTargetFragment and call onFinishCountDialog. The request code 1 is not read in this
     * fragment.
     */
    private void showCountAlertDialog() {
        FragmentManager fm = getFragmentManager();
        CountDialogFragment countDialogFragment =
                CountDialogFragment.newInstance(mCopyCount, mPositionCount);
        countDialogFragment.setTargetFragment(this, 1);
        countDialogFragment.show(fm, "TAG");
    }

    @Override
    public void onFinishCountDialog(int copyCount, int positionCount) {
        // The chosen counts are applied to the adapter's items before printing, so preformPrint
        // reads them from each PrintFormModel.
        mAdapter.updateItemsForPrint(copyCount, positionCount);
        preformPrint();
    }

    /**
     * Modal dialog that asks for a copy count and a position count and returns them to the target
     * fragment through CountDialogListener.
     */
    public static class CountDialogFragment extends DialogFragment {
        private static final String TAG_COPIES = "TAG_COPIES";
        private static final String TAG_ORDER_NO = "TAG_ORDER_NO";
        private static final String TAG_POSITIONS = "TAG_POSITIONS";
        private EditText mCopyCountEditText;
        private EditText mPositionCountEditText;
        private long mOrderNo;

        /**
         * Both values are carried in the arguments, so the dialog's initial field text is rebuilt
         * from them when it is recreated.
         */
        public static CountDialogFragment newInstance(int copyCount, int positionCount) {

            CountDialogFragment frag = new CountDialogFragment();
            Bundle args = new Bundle();
            args.putInt(TAG_COPIES, copyCount);
            args.putInt(TAG_POSITIONS, positionCount);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_print_form_copy_count, null);
            mCopyCountEditText = view.findViewById(R.id.print_form_copy_count_edit_text);
            mPositionCountEditText = view.findViewById(R.id.print_form_position_count_edit_text);
            TextView textViewCopyCount = view.findViewById(R.id.print_form_copy_count_text_view);
            TextView textViewPositionCount = view.findViewById(R.id.print_form_position_count_text_view);
            // The filters are built with bounds 1 and 99 for copies and 1 and 100 for positions.
            mCopyCountEditText.setFilters(new InputFilter[]{new InputFilterMinMax(String.valueOf(1), String.valueOf(99))});
            mPositionCountEditText.setFilters(new InputFilter[]{new InputFilterMinMax(String.valueOf(1), String.valueOf(100))});
            // The initial text is set before the text watchers are attached, so the watchers do
            // not run before the dialog exists.
            mCopyCountEditText.setText(String.valueOf(getArguments().getInt(TAG_COPIES)));
            mPositionCountEditText.setText(String.valueOf(getArguments().getInt(TAG_POSITIONS)));
            textViewCopyCount.setText(getResources().getString(R.string.label_print_form_message_copy_count));
            textViewPositionCount.setText(getResources().getString(R.string.label_print_form_message_positions_count));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
            builder.setTitle(R.string.label_print_form);
            builder.setView(view);
            // Not cancelable, so the dialog closes only through its buttons or an explicit
            // dismissal.
            builder.setCancelable(false);
            builder.setNegativeButton(getResources().getString(R.string.label_cancel), (dialog, which) -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.label_order_details_context_print), (dialog1, which) -> sendBackResult());
            // Forwards the dialog's dismissal to the DialogFragment so the fragment is removed
            // along with its dialog.
            builder.setOnDismissListener(dialog -> dismiss());

            Dialog alertDialog = builder.create();
            // The positive button is disabled whenever this field becomes empty. It is re-enabled
            // only when both fields hold text.
            mCopyCountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        if (!TextUtils.isEmpty(mPositionCountEditText.getText())) {
                            ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                }
            });
            mPositionCountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        if (!TextUtils.isEmpty(mCopyCountEditText.getText())) {
                            ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                }
            });
            // When printing on a roll, the position field and its label are hidden. The field's
            // value is still sent back by sendBackResult.
            if (Preferences.getObj().B_PRINT_ON_ROLL.get()) {
                textViewPositionCount.setVisibility(View.GONE);
                mPositionCountEditText.setVisibility(View.GONE);
            } else {
                textViewPositionCount.setVisibility(View.VISIBLE);
                mPositionCountEditText.setVisibility(View.VISIBLE);
            }
            return alertDialog;
        }

        /**
         * An empty copy field becomes 1 and an empty position field becomes 55. Otherwise the text
         * is parsed as an integer, so "3" with an empty position field sends (3, 55). The target
         * fragment must implement CountDialogListener for the cast to succeed.
         */
        public void sendBackResult() {
            CountDialogListener listener = (CountDialogListener) getTargetFragment();
            int copyCount;
            int positionCount;

            if (mCopyCountEditText.getText().length() == 0) {
                copyCount = 1;
            } else {
                copyCount = Integer.valueOf(mCopyCountEditText.getText().toString());
            }

            if (mPositionCountEditText.getText().length() == 0) {
                positionCount = 55;
            } else {
                positionCount = Integer.valueOf(mPositionCountEditText.getText().toString());
            }

            listener.onFinishCountDialog(copyCount, positionCount);
            dismiss();
        }
    }
}
