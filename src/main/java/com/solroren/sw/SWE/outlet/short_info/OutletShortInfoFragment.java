/*
 * Shows a short card for one outlet: init loads an OutletInfoModel from DbOutletInfo for an outlet
 * and route, and initData binds it into the inflated layout. Click handlers and a popup menu open
 * other screens or GPS coordinate dialogs for that outlet. Starting a visit goes through
 * startVisit, which runs a coordinates check, a check in the host OutletsActivity and a
 * mock-location check before performVisit opens VisitPrefActivity for a result. While resumed, a
 * database tag listener reloads the model and rebinds the views. The open alert dialogs, the
 * floating menu state and a settings flag are written into the host activity's intent on save and
 * read back in onCreate, onCreateView and onResume.
 */
package com.solroren.sw.SWE.outlet.short_info;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.OutletPhotoActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.dictionary.outlet.visits_list.VisitsListActivity;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.directory.outlets.db.OutletListModel;
import com.solroren.sw.SWE.force_synchronization.ForceSynchronizationHelper;
import com.solroren.sw.SWE.maps.GMapsActivity;
import com.solroren.sw.SWE.maps.OLCollection;
import com.solroren.sw.SWE.outlet.OutletsActivity;
import com.solroren.sw.SWE.outlet.general.OutletGeneralInfoActivity;
import com.solroren.sw.SWE.outlet.short_info.db.DbOutletInfo;
import com.solroren.sw.SWE.outlet.short_info.db.OutletInfoModel;
import com.solroren.sw.SWE.outlet_editor.CustomFieldsActivity;
import com.solroren.sw.SWE.outlet_editor.NewOutletPagerActivity;
import com.solroren.sw.SWE.outlet_licenses.OutletContractHelper;
import com.solroren.sw.SWE.outlet_licenses.OutletLicenseHelper;
import com.solroren.sw.SWE.payment.InvoicesListActivity;
import com.solroren.sw.SWE.payment.PaymentsListActivity;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.visit.alt_classification.redesign.AltClassificationActivityNew;
import com.solroren.sw.SWE.visit.journal.DocumentsActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.navigation.biz.controller.OrderingController;
import com.solroren.sw.SWE.visit.navigation.pos.PosFragment;
import com.solroren.sw.SWE.visit.navigation.task.TaskSingleView;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.SWE.visit.visit_pref.redesign.VisitPrefActivity;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.db.DbEngineProvider;

import java.util.HashSet;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

import ra.dbengine.interfaces.ChangeListener;

/**
 * The host must be an OutletsActivity, because startVisit casts getActivity() to that type. The
 * fragment is the click listener for its own views, receives the mock-location dialog callbacks,
 * and listens for the floating menu expanding and collapsing.
 */
@Deprecated
public class OutletShortInfoFragment extends ToolbarFragment
        implements View.OnClickListener,
        MockLocationDialog.OnDismissMockLocation, FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
    /**
     * Handles the items that initPopupMenu adds, matched by the ITEM_ ids. Each case builds an
     * intent or a dialog from mOutletId, mRouteId and the loaded mOutletModel. Every branch
     * returns true, the default branch included, so the click always counts as consumed.
     */
    @Deprecated
    private PopupMenu.OnMenuItemClickListener onPopupMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case ITEM_EDIT:
                    // Started for a result with EDIT_REQUEST, so onActivityResult reloads the
                    // model and rebinds the views when the editor returns RESULT_OK.
                    startActivityForResult(NewOutletPagerActivity.createIntent(getActivity(), mOutletId), EDIT_REQUEST);
                    break;
                case ITEM_GPS:
                    // initOutletCoord has to run first. It creates the OutletGpsListenerDialog
                    // that the next line shows from mCoordListener, and it resets
                    // mCoordOpenedSettings for that new dialog.
                    initOutletCoord();
                    mCoordListener.show(getFragmentManager(), "activity_comment");
                    break;
                case ITEM_REPEAT_GPS:
                    // Only when the setting equals 2 and the outlet already has visit GPS data
                    // does the user confirm the replacement first. In every other case the
                    // coordinate dialog starts directly. For example, with the setting at 1 the
                    // code always goes straight to startGPS.
                    if (Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() == 2
                            && mOutletModel.mHasVisitGpsData)
                        showRepeatGpsScanDialog();
                    else
                        startGPS();
                    break;
                case ITEM_ALT_CLASSIFICATION:
                    Intent intent = new Intent(getActivity(), AltClassificationActivityNew.class);
                    intent.putExtra("KEY_OUTLET_ID", mOutletId);
                    getActivity().startActivity(intent);
                    break;
                case ITEM_CUSTOM_FIELDS:
                    // The edit mode is read from DbOutlet at click time. It is not taken from
                    // mOutletModel.
                    CustomFieldsActivity.start(getActivity(), mOutletId, DbOutlet.getOutletEditMode(mOutletId), false);
                    break;
                case ITEM_POS:
                    // The equipment screen is hosted by BizActivity with PosFragment. The two
                    // extras name the outlet and mark that the screen was opened from the outlet
                    // details.
                    Intent intentPOS = BizActivity.getStartIntent(getActivity(), PosFragment.class, "act_POS");
                    intentPOS.putExtra("outlet_id", mOutletId);
                    intentPOS.putExtra("from_outlet_details", true);
                    startActivity(intentPOS);
                    break;
                case ITEM_DEBTS:
                    Intent intentDebt = new Intent(getActivity(), DebtsListActivity.class);
                    intentDebt.putExtra("ID_KEY", mOutletId);
                    // starting debts activity from outlet menu
                    intentDebt.putExtra("STARTED_FROM_OUTLET_MENU_KEY", true);
                    getActivity().startActivity(intentDebt);
                    break;
                case ITEM_PAYMENTS:
                    Intent intentPayment =
                            new Intent(getActivity(), PaymentsListActivity.class);
                    intentPayment.putExtra("PaymentsListActivity.OL_ID", mOutletId);
                    intentPayment.putExtra("PaymentsListActivity.OL_NAME", mOutletModel.mDisplayName);
                    getActivity().startActivity(intentPayment);
                    break;
                case ITEM_DOCUMENTS:
                    Intent intentDoc = new Intent(getActivity(), DocumentsActivity.class);
                    intentDoc.putExtra("BUNDLE_OUTLET_ID", mOutletId);
                    intentDoc.putExtra("BUNDLE_OUTLET_NAME", mOutletModel.mDisplayName);
                    intentDoc.putExtra("BUNDLE_ROUTE_ID", mRouteId);
                    getActivity().startActivity(intentDoc);
                    break;
                case ITEM_MAP:
                    // Copies only the fields the map uses into a one-entry OutletListModel, which
                    // OLCollection wraps together with the route id. initPopupMenu enables this
                    // item only when the model has outlet GPS data.
                    OutletListModel model = new OutletListModel();
                    model.outletId = mOutletId;
                    model.outletDisplayName = mOutletModel.mDisplayName;
                    model.outletLatitude = mOutletModel.mLatitude;
                    model.outletLongitude = mOutletModel.mLongitude;
                    model.visitsLocked = mOutletModel.mIsVisitsLocked;
                    model.status = mOutletModel.mStatus;

                    OLCollection olCollection = new OLCollection(model,
                            mRouteId);

                    Intent intentMap = new Intent(getActivity(), GMapsActivity.class);
                    intentMap.putExtra("OUTLET_LIST", olCollection);
                    getActivity().startActivity(intentMap);
                    break;
                case ITEM_PHOTOS:
                    Intent intentPhoto = new Intent(getActivity(), VisitsListActivity.class);
                    intentPhoto.putExtra("Ol_Id", mOutletId);
                    intentPhoto.putExtra("OlName", mOutletModel.mDisplayName);
                    getActivity().startActivity(intentPhoto);
                    break;
                case ITEM_INVOICES:
                    Intent intentInvoices =
                            new Intent(getActivity(), InvoicesListActivity.class);
                    intentInvoices.putExtra("BUNDLE_OUTLET_ID", mOutletId);
                    getActivity().startActivity(intentInvoices);
                    break;
                case ITEM_OUTLET_PHOTOS:
                    Intent photosIntent = new Intent(getActivity(), OutletPhotoActivity.class);
                    // This screen gets the outlet id as a String, while the other screens here get
                    // it as a long.
                    photosIntent.putExtra("INTENT_TAG_OUTLET_ID", Long.toString(mOutletId));
                    getActivity().startActivity(photosIntent);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Creates the fragment and calls init at once, so the model is read from the database on the
     * calling thread before the fragment is attached.
     */
    public static OutletShortInfoFragment getInstance(long outletId, long routeId, boolean isFromVisit) {
        OutletShortInfoFragment frg = new OutletShortInfoFragment();
        frg.init(outletId, routeId, isFromVisit);
        return frg;
    }

    /**
     * Stores the ids and loads mOutletModel. onCreateView binds data only when this model is
     * non-null, so a fragment that never had init called shows the bare layout without info-button
     * listeners.
     */
    public void init(long outletId, long routeId, boolean isFromVisit) {
        mOutletId = outletId;
        mRouteId = routeId;
        mIsFromVisit = isFromVisit;
        mOutletModel = DbOutletInfo.getOutletInfoModel(outletId, routeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes this instance to MockLocationDialog, which reports back through onDismiss and
        // onMockDisabled.
        MockLocationDialog.updateTargetFragment(this);
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread. A message sent from mOnFinishCallback therefore runs showFailGPSDialog on
        // the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                showFailGPSDialog();
            }
        };

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        // Reads back which alert dialogs were open, and onResume reopens each of them. The data
        // comes from the activity intent, where onSaveInstanceState put it, and not from
        // savedInstanceState.
        if (bundle != null && bundle.containsKey(BUNDLE_VISIBLE_DIALOG_KEY)) {
            mVisibleDialogSet = (HashSet<Integer>) bundle.getSerializable(BUNDLE_VISIBLE_DIALOG_KEY);
        }

        // True when the coordinates dialog sent the user to the location settings before the state
        // was saved. onResume uses it to reopen that dialog once.
        if (bundle != null && bundle.containsKey(BUNDLE_OPENED_SETTINGS)) {
            mOpenedSettings = bundle.getBoolean(BUNDLE_OPENED_SETTINGS);
        }

        // When opened from a directory, the last-visit and start-visit panels stay hidden. On
        // large landscape screens the toolbar is hidden as well.
        mIsFromDirectory = intent.getBooleanExtra("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", false);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_journal_details_title);
        // True only in landscape with a screen layout size of large or bigger. In that case the
        // toolbar is hidden if the fragment was opened from a visit or a directory.
        boolean isLandOnTablet =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        mFragmentToolbar.setVisibility(isLandOnTablet && (mIsFromVisit || mIsFromDirectory) ? View.GONE : View.VISIBLE);
        // Inflated without a parent and then added to the root frame supplied by ToolbarFragment.
        View root4Add = inflater.inflate(R.layout.outlet_info_frg_main, null);
        root.addView(root4Add);

        mName = (TextView) root4Add.findViewById(R.id.outlet_info_name);

        mDebtValue = (TextView) root4Add.findViewById(R.id.outlet_info_debt_value);
        mDebtUnit = (TextView) root4Add.findViewById(R.id.outlet_info_debt_value_units);

        mPaymentValue = (TextView) root4Add.findViewById(R.id.outlet_info_payments_value);
        mPaymentUnit = (TextView) root4Add.findViewById(R.id.outlet_info_payments_value_units);

        mLastVisitTime = (TextView) root4Add.findViewById(R.id.outlet_info_last_visit_time);

        mCode = (TextView) root4Add.findViewById(R.id.outlet_info_code);
        mExternalCode = (TextView) root4Add.findViewById(R.id.outlet_info_external_code);

        mNetwork = (TextView) root4Add.findViewById(R.id.outlet_info_network);
        mNetworkExternalFormat = (TextView) root4Add.findViewById(R.id.outlet_info_network_external_format);

        mDirector = (TextView) root4Add.findViewById(R.id.outlet_info_director);
        mDirectorPhone = (TextView) root4Add.findViewById(R.id.outlet_info_phone);

        mExpert = (TextView) root4Add.findViewById(R.id.outlet_info_expert);
        mManager = (TextView) root4Add.findViewById(R.id.outlet_info_manager);
        mPhoneManager = (TextView) root4Add.findViewById(R.id.outlet_info_phone_manager);

        mWorkingTime = (TextView) root4Add.findViewById(R.id.outlet_info_working_time);
        mBreakTime = (TextView) root4Add.findViewById(R.id.outlet_info_break_time);
        mPlanedVisitTime = (TextView) root4Add.findViewById(R.id.outlet_info_planned_visit_time);
        mAllowShipment = (TextView) root4Add.findViewById(R.id.outlet_info_allow_shipment);
        mLicense = (TextView) root4Add.findViewById(R.id.outlet_info_license);
        mContract = (TextView) root4Add.findViewById(R.id.outlet_info_contract);

        mLockedVisit = (TextView) root4Add.findViewById(R.id.outlet_info_visit_locked);

        mShowMoreButton = (TextView) root4Add.findViewById(R.id.outlet_info_show_more_button);
        mEditVisitButton = (ImageView) root4Add.findViewById(R.id.outlet_info_last_visit_edit_button);
        mOutletMenuButton = (ImageView) root4Add.findViewById(R.id.outlet_info_show_outlet_menu);
        mLastVisitContainer = root4Add.findViewById(R.id.outlet_info_last_visit_time_container);
        mAdditionReqContainer = root4Add.findViewById(R.id.outlet_info_addition_requisites);
        mTypeContainer = (LinearLayout) root4Add.findViewById(R.id.outlet_info_type_by_bu_container);
        mTaskButton = root4Add.findViewById(R.id.outlet_info_task_button);
        mEmptyView = root4Add.findViewById(R.id.outlet_info_empty_view);

        mFloatingMenu = (FloatingActionsMenu) root4Add.findViewById(R.id.outlet_act_start_visit_floating_menu);
        // Both floating menu items and the main start button are sent to onClick, which tells them
        // apart by view id.
        root4Add.findViewById(R.id.outlet_act_start_visit_order_item).setOnClickListener(this);
        root4Add.findViewById(R.id.outlet_act_start_visit_start_item).setOnClickListener(this);
        Bundle intentBundle = getActivity().getIntent().getExtras();
        // Restores the expanded or collapsed state that onSaveInstanceState stored in the intent.
        // This must happen before the cancel area's visibility is set from isExpanded below.
        if (intentBundle != null && intentBundle.containsKey(BUNDLE_FLOATING_MENU_STATE_KEY))
            mFloatingMenu.onRestoreInstanceState(intentBundle.getParcelable(BUNDLE_FLOATING_MENU_STATE_KEY));
        mFloatingMenu.setOnFloatingActionsMenuUpdateListener(this);

        mCancelArea = root4Add.findViewById(R.id.outlet_act_start_visit_cancel_area);
        // The cancel area is visible only while the menu is expanded. onMenuExpanded and
        // onMenuCollapsed keep it in step later, and a tap on it collapses the menu.
        mCancelArea.setVisibility(mFloatingMenu.isExpanded() ? View.VISIBLE : View.GONE);
        mCancelArea.setOnClickListener(this);
        FloatingActionButton mStartVisitFAB = (FloatingActionButton) root4Add.findViewById(R.id.outlet_act_start_visit);
        mMainStartVisitContainer = (LinearLayout) root4Add.findViewById(R.id.outlet_act_main_start_visit_container);
        mStartVisitFAB.setOnClickListener(this);
        if (mOutletModel != null)
            initData();
    }

    /**
     * Whether or not the dialog succeeded, its exit reloads mOutletModel. Flags such as
     * mHasVisitGpsData and mLastTodayVisitNotSynced, which the popup menu reads, then match the
     * new coordinates. The views are not rebound here.
     */
    private void setExitCallBack(VisCoordDialog dialog) {
        dialog.setOnExitCallback(new VisCoordDialog.OnExitCallback() {
            @Override
            public void onExit(boolean isSuccessful) {
                mOutletModel = DbOutletInfo.getOutletInfoModel(mOutletId, mRouteId);
            }
        });
    }

    /**
     * Looks up an existing coordinate dialog by its class-name tag and points its exit callback at
     * this fragment. initData calls this after every rebind.
     */
    private void updateExitCallBack() {
        VisCoordDialog mCoordinateDialog = (VisCoordDialog) getFragmentManager().findFragmentByTag(VisCoordDialog.class.getSimpleName());
        if (mCoordinateDialog != null) {
            setExitCallBack(mCoordinateDialog);
        }
    }

    /**
     * Only a failed run shows the warning. The warning is posted through mHandler instead of being
     * shown here, so the dialog opens on the main thread.
     */
    private VisCoordDialog.OnFinishCallback mOnFinishCallback = new VisCoordDialog.OnFinishCallback() {
        @Override
        public void onFinish(boolean successful) {
            if (!successful) {
                mHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Reuses a coordinate dialog found by tag rather than creating a second one. A new dialog gets
     * the last visit id and outlet id from the model, the finish callback, and flags that allow
     * overwriting unsynced coordinates and cancelling. The exit callback is set in both cases
     * before show.
     */
    private void startGPS() {
        VisCoordDialog mCoordinateDialog = (VisCoordDialog) getFragmentManager().findFragmentByTag(VisCoordDialog.class.getSimpleName());
        if (mCoordinateDialog == null) {
            mCoordinateDialog = VisCoordDialog.newInstance(mOutletModel.mLastVisitId, mOutletModel.mOL_Id, null, false);
            mCoordinateDialog.setOnFinishCallback(mOnFinishCallback);
            mCoordinateDialog.setOverwriteNotSyncedCoordinates(true);
            mCoordinateDialog.setAllowCancelProcess(true);
        }
        setExitCallBack(mCoordinateDialog);
        mCoordinateDialog.show(getFragmentManager(), VisCoordDialog.class.getSimpleName());
    }

    //region LIFECYCLE
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so database changes reach the views only while
        // the fragment is resumed.
        DbEngineProvider.getDbEngine().registerTagChangeListener(mChangeTAGS, mChangeListener);
        VisCoordDialog frg = (VisCoordDialog) getFragmentManager().findFragmentByTag(VisCoordDialog.class.getSimpleName());
        // A coordinate dialog that outlived a recreation gets this instance's finish callback
        // again.
        if (frg != null)
            frg.setOnFinishCallback(mOnFinishCallback);
        // Reopens every dialog recorded before recreation. Each show method adds its key again,
        // which the HashSet ignores as a duplicate, and removes the key when that dialog is
        // dismissed.
        for (Integer key : mVisibleDialogSet) {
            switch (key) {
                case DIALOG_FAIL_GPS:
                    showFailGPSDialog();
                    break;
                case DIALOG_START_REPEAT_GPS:
                    showRepeatGpsScanDialog();
                    break;
                case DIALOG_START_VISIT:
                    showCantStartVisitDialog();
                    break;
            }
        }

        // Clears both the field and the intent extra, so returning from the location settings
        // reopens the coordinates dialog only once.
        if (mOpenedSettings) {
            mOpenedSettings = false;
            getActivity().getIntent().removeExtra(BUNDLE_OPENED_SETTINGS);
            initOutletCoord();
            mCoordListener.show(getFragmentManager(), "activity_comment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume and uses the same tag array and listener
        // instance.
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(mChangeTAGS, mChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the UI state in the host activity's intent rather than in outState. onCreate and
        // onCreateView read it back from there. BUNDLE_OPENED_SETTINGS is written only while
        // mCoordListener still holds a dialog from initOutletCoord.
        super.onSaveInstanceState(outState);
        Intent intent = getActivity().getIntent();
        intent.putExtra(BUNDLE_FLOATING_MENU_STATE_KEY, mFloatingMenu.onSaveInstanceState());
        intent.putExtra(BUNDLE_VISIBLE_DIALOG_KEY, mVisibleDialogSet);
        if (mCoordListener != null)
            intent.putExtra(BUNDLE_OPENED_SETTINGS, mCoordOpenedSettings);
    }
    //endregion

    public void initData() {
        // Quick order needs three things: the ordering activity must be available for the outlet,
        // ordering must be allowed, and order data must exist. In mars mode a true value swaps the
        // main start-visit panel for the floating menu.
        mIsQuickOrderEnable =
                BizNavigator.isActivityAvailable(mOutletId, ORDERING_ACT_KEY) &&
                        // check allow_ordering actions
                        OrderingController.allowOrdering(mOutletId) &&
                        // check customers that have order data
                        DbOrders.hasOrderData(mOutletId);

        // Empty view
        mEmptyView.setVisibility(mOutletId == -1 ? View.VISIBLE : View.GONE);

        // Name
        mName.setText(mOutletModel.mDisplayName);

        // Show detailed info action
        mShowMoreButton.setOnClickListener(this);

        // Outlet menu button
        mOutletMenuButton.setOnClickListener(this);

        // Debts
        mDebtValue.setText(mOutletModel.mDebtValue == null ? "0.00" : mOutletModel.mDebtValue.toString());
        // The currency name is read once and used as the unit for both the debt and the payment. A
        // null amount is shown as "0.00".
        String currentUnits = DbCountryInfo.getCurrencyName();
        mDebtUnit.setText(currentUnits);

        // Payments
        mPaymentValue.setText(mOutletModel.mLastPaymentValue == null ? "0.00" :
                mOutletModel.mLastPaymentValue.toString());
        mPaymentUnit.setText(currentUnits);

        // Last Visit section
        mLastVisitContainer.setVisibility((mIsFromVisit && !mOutletModel.mHasNoVisits && !mIsFromDirectory)
                ? View.VISIBLE : View.GONE);
        // The format string gets the date and then the time. The text is set even when the
        // container is hidden.
        mLastVisitTime.setText(String.format(getString(R.string.label_outlet_info_last_visit_date),
                mOutletModel.mLastVisitDate, mOutletModel.mLastVisitTime));
        // Edit button for last not synced today's visit
        mEditVisitButton.setVisibility(mOutletModel.mLastTodayVisitNotSynced ? View.VISIBLE : View.GONE);
        // The edit button is shown only for today's last visit that is not yet synced. Its click
        // continues that visit through startVisit(false).
        mEditVisitButton.setOnClickListener(this);

        // Start visit panel
        boolean shouldHideForQuickOrder = mIsMarsMode && mIsQuickOrderEnable;
        // Example: in mars mode, with quick order enabled and the fragment opened from a visit,
        // the panel is gone and the floating menu shows. With mars mode off, the panel shows when
        // visits are not locked and the fragment was not opened from a directory, and the floating
        // menu is gone.
        mMainStartVisitContainer.setVisibility(mIsFromVisit && !mOutletModel.mIsVisitsLocked &&
                !shouldHideForQuickOrder && !mIsFromDirectory ? View.VISIBLE : View.GONE);
        mFloatingMenu.setVisibility(mIsFromVisit && shouldHideForQuickOrder ? View.VISIBLE : View.GONE);

        // The locked-visits label follows the same model flag that hides the start-visit panel.
        mLockedVisit.setVisibility(mOutletModel.mIsVisitsLocked ? View.VISIBLE : View.GONE);

        // Tasks and additional requisites section
        if (mIsMarsMode) {
            // Only in mars mode are the task button and the extra requisites shown, the
            // business-unit type rows rebuilt, and the network fields filled. Otherwise the
            // network views keep whatever text they had.
            mTaskButton.setVisibility(View.VISIBLE);
            mAdditionReqContainer.setVisibility(View.VISIBLE);

            mTaskButton.setOnClickListener(this);
            bindTypes();

            // Network info
            mNetwork.setText(mOutletModel.mNetworkName);
            mNetworkExternalFormat.setText(mOutletModel.mExternalNetworkFormat);
        } else {
            mTaskButton.setVisibility(View.GONE);
            mAdditionReqContainer.setVisibility(View.GONE);
        }

        // Outlet code
        mCode.setText(Long.toString(mOutletModel.mOL_Id));
        mExternalCode.setText(mOutletModel.mOl_Code);

        // Contact data section
        mDirector.setText(mOutletModel.mOLDirector);
        mDirectorPhone.setText(mOutletModel.mOLTelephone);

        mExpert.setText(mOutletModel.mOLPurchManager);
        mManager.setText(mOutletModel.mOLMarkManager);
        mPhoneManager.setText(mOutletModel.mOLMarkManagerPhone);

        // Visit info section
        mWorkingTime.setText(mOutletModel.mWorkTime);
        mBreakTime.setText(mOutletModel.mBreakTime);
        mPlanedVisitTime.setText(mOutletModel.mVisitingTime);

        // One license helper serves both the shipment check (canCreateOrder) and the license
        // message below.
        OutletLicenseHelper licenseHelper = new OutletLicenseHelper(mOutletId);
        // Shipment availability
        if (!Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
            // Selling needs the license to allow orders and DbDebts.canSale to pass with
            // Integer.MAX_VALUE as its second argument. The result picks both the wording and the
            // colour: the normal text colour when true, red when false.
            boolean canSale = licenseHelper.canCreateOrder() &&
                    DbDebts.canSale(mOutletId, java.lang.Integer.MAX_VALUE);
            int resourceIdToLoad;

            // With I_APPLY_ALT_DICT_CHANGES equal to 1, the limit wording is used. Any other value
            // uses the shipment-allowed wording.
            if (Preferences.getObj().I_APPLY_ALT_DICT_CHANGES.get() == 1)
                resourceIdToLoad = canSale ?
                        R.string.label_visit_limit_isnt_exceeded : R.string.label_visit_limit_exceeded;
            else
                resourceIdToLoad = canSale ? R.string.label_visit_ship_allowed :
                        R.string.label_visit_ship_isnt_allowed;

            mAllowShipment.setText(resourceIdToLoad);
            int color = getResources().getColor(canSale ? R.color.c__text_color_600 : R.color.red);
            mAllowShipment.setTextColor(color);
        } else {
            // With B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP on, the shipment line is hidden and
            // canSale is not computed.
            mAllowShipment.setVisibility(View.GONE);
        }

        // License/contract
        if (licenseHelper.needShowLicenseInfo()) {
            mLicense.setVisibility(View.VISIBLE);
            mLicense.setText(licenseHelper.getLicenseInfoMessage());
        } else
            mLicense.setVisibility(View.GONE);
        // The contract line is hidden when the message is null or empty.
        String contractInfo = OutletContractHelper.getContractInfoMsg(mOutletId);
        if (!TextUtils.isEmpty(contractInfo)) {
            mContract.setVisibility(View.VISIBLE);
            mContract.setText(contractInfo);
        } else
            mContract.setVisibility(View.GONE);

        // initData runs from onCreateView, onActivityResult and the change listener, so every
        // rebind also re-attaches the exit callback to any open coordinate dialog.
        updateExitCallBack();
    }

    @Override
    public void onClick(View view) {
        // The edit button continues the last visit, while both start controls ask for a new one.
        // startVisit decides the actual mode.
        switch (view.getId()) {
            case R.id.outlet_info_last_visit_edit_button:
                // isStartNew false always gives mCreateVisit 2, whatever the draft state of the
                // last visit.
                startVisit(false);
                break;
            case R.id.outlet_act_start_visit_cancel_area:
                mFloatingMenu.collapse();
                break;
            case R.id.outlet_act_start_visit_order_item:
                // Quick order skips startVisit, so none of its coordinate, quest or mock-location
                // checks run here.
                new QuickOrderHelper().prepareAndStartQuickOrder(getActivity(), mOutletId, mRouteId);
                break;
            case R.id.outlet_act_start_visit_start_item:
            case R.id.outlet_act_start_visit:
                startVisit(true);
                break;
            case R.id.outlet_info_show_outlet_menu: {
                // The popup is rebuilt on every tap, so initPopupMenu reads the preferences, the
                // edit mode and the outlet coordinates again each time.
                PopupMenu popupMenuOutlet = new PopupMenu(getActivity(), view);
                initPopupMenu(popupMenuOutlet.getMenu());
                popupMenuOutlet.setOnMenuItemClickListener(onPopupMenuListener);
                popupMenuOutlet.show();
                break;
            }
            case R.id.outlet_info_show_more_button:
                // Opens the full details for the same outlet and route. The name is taken from the
                // model already loaded.
                Intent intent = new Intent(getActivity(), OutletGeneralInfoActivity.class);
                intent.putExtra("OutletGeneralInfoActivity.EXTRAS_OUTLET_ID", mOutletId);
                intent.putExtra("OutletGeneralInfoActivity.EXTRAS_OUTLET_NAME", mOutletModel.mDisplayName);
                intent.putExtra("OutletGeneralInfoActivity.EXTRAS_ROUTE_ID", mRouteId);
                startActivity(intent);
                break;
            case R.id.outlet_info_task_button:
                // Opens the outlet's tasks in BizActivity in read-only mode for this outlet.
                Intent taskIntent = BizActivity.getStartIntent(getActivity(), TaskSingleView.class, "act_OutletTask");
                taskIntent.putExtra("TaskFragment.EXTRAS_ONLY_READ_MODE_KEY", true);
                taskIntent.putExtra("TaskFragment.EXTRAS_OL_ID_FOR_READ_MODE_KEY", mOutletId);
                startActivity(taskIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EDIT_REQUEST rebinds only on RESULT_OK. VISIT_REQUEST always rebinds, starts a forced
        // sync only on RESULT_OK, and restores the GPS request when GPS is used.
        switch (requestCode) {
            case EDIT_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    mOutletModel = DbOutletInfo.getOutletInfoModel(mOutletId, mRouteId);
                    initData();
                }
                break;
            case VISIT_REQUEST:
                mOutletModel = DbOutletInfo.getOutletInfoModel(mOutletId, mRouteId);
                initData();
                if (resultCode == Activity.RESULT_OK) {
                    ForceSynchronizationHelper.checkAndStartSyncronization(getActivity());
                }
                if (Preferences.getObj().getUseGPS()) {
                    Long visitId = null;
                    // visitId stays null without extras. With extras but no saved id key,
                    // Bundle.getLong returns 0, so 0 is passed instead of null.
                    if (data != null && data.getExtras() != null) {
                        visitId = data.getExtras().getLong("EXTRAS_SAVED_VISIT_ID_RESULT");
                    }
                    MobileCoordinatesLogic.restoreGpsRequest(getActivity(), visitId);
                }
                break;
        }
    }

    /**
     * Clears the container first so repeated initData calls don't stack rows. It then inflates one
     * row per TypeModel, labelled with its business unit. When mTypeByBU is null or empty, no rows
     * are added.
     */
    private void bindTypes() {
        mTypeContainer.removeAllViews();
        if (!TextUtils.isEmpty(mOutletModel.mTypeByBU)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (OutletInfoModel.TypeModel type : mOutletModel.getTypeList()) {
                View typeRow = inflater.inflate(R.layout.outlet_info_addition_requisites, null);
                TextView textView = (TextView) typeRow.findViewById(R.id.outlet_info_bu_type);
                textView.setText(String.format(getString(R.string.label_territory_type_by), type.mBU));
                TextView textView1 = (TextView) typeRow.findViewById(R.id.outlet_info_outlet_type);
                textView1.setText((type.mType));
                mTypeContainer.addView(typeRow);
            }
        }
    }

    /**
     * The checks run in this order: the coordinates rule, the host activity's quest check, the
     * visit mode, then the mock-location check. Example: with a GPS start timeout of 0, neither
     * the coordinates rule nor the mock check applies, so performVisit runs right after the quest
     * check. With a timeout of 5, GPS and enforcement on, and no outlet coordinates, only the
     * warning dialog appears.
     */
    private void startVisit(boolean isStartNew) {
        if (!DbOutletCoordinates.hasCoordinates(mOutletId) &&
                Preferences.getObj().getUseGPS() &&
                Preferences.getObj().getEnforceVisitCoordinates() &&
                Preferences.getObj().getOnVisitStartGPSTimeout() > 0) {
            showCantStartVisitDialog();
        } else {
            // A true result from the host means a message was shown instead, and the visit does
            // not start.
            if (((OutletsActivity) getActivity()).showQuestRequiredMsg(false))
                return;
            // 1 - start a new visit, 2 - continue the last visit
            mCreateVisit = isStartNew && !DbOutletInfo.isDraftVisit(mOutletModel.mLastVisitId) ?
                    1 : 2;
            // When the mock-location check does not pass, the warning is shown and nothing starts
            // here. onMockDisabled later re-enters through startVisit(true).
            if (Preferences.getObj().getOnVisitStartGPSTimeout() <= 0 || MockLocationDialog.canStartVisit())
                performVisit();
            else
                MockLocationDialog.showMockLocationDialog(this);
        }
    }

    @Deprecated
    private void initPopupMenu(Menu menu) {
        // allowEdit needs a non-zero mode and mars mode off. Mode 3 also needs GPS on and no
        // stored coordinates. Example: mode 3 with GPS on and no coordinates allows editing, while
        // mode 3 with coordinates does not. In mars mode there is no edit item, and the photos
        // item is disabled because allowEdit is false.
        int mode = DbOutlet.getOutletEditMode(mOutletId);
        boolean allowEdit = mode != 0 &&
                // for some reasons, cannot edit this outlet
                !(mode == 3 &&
                        (!Preferences.getObj().getUseGPS() ||
                                DbOutletCoordinates.hasCoordinates(mOutletId)))
                && !Preferences.getObj().B_MARS_MODE.get();
        //Выключено редактирование точки при работе в режиме MARS
        if (!Preferences.getObj().B_MARS_MODE.get()) {
            // Both labels use ITEM_EDIT, so view-only still opens NewOutletPagerActivity.
            if (allowEdit)
                menu.add(Menu.NONE, ITEM_EDIT, Menu.NONE, R.string.label_outlet_menu_outlet_edit);
            else
                menu.add(Menu.NONE, ITEM_EDIT, Menu.NONE, R.string.label_outlet_menu_outlet_view);
        }

        // The photos item is always listed but enabled only when allowEdit is true.
        menu.add(Menu.NONE, ITEM_OUTLET_PHOTOS, Menu.NONE, R.string.label_outlet_menu_outlet_photos);
        menu.findItem(ITEM_OUTLET_PHOTOS).setEnabled(allowEdit);

        // The GPS item uses the same mode rules as allowEdit minus the mars-mode condition. Mode 0
        // hides it, and mode 3 hides it once coordinates exist.
        if (Preferences.getObj().getUseGPS() &&
                mode != 0 &&
                !(mode == 3 &&
                        DbOutletCoordinates.hasCoordinates(mOutletId)))
            menu.add(Menu.NONE, ITEM_GPS, Menu.NONE, R.string.label_outlet_menu_gps);

        // The repeat item is listed when GPS is used and the setting is non-zero.
        // allowRemovingCoordinate decides whether it is enabled.
        if (Preferences.getObj().getUseGPS() && Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() != 0) {
            menu.add(Menu.NONE, ITEM_REPEAT_GPS, Menu.NONE, R.string.label_outlet_menu_repeated_removal_coordinates_visit);
            menu.findItem(ITEM_REPEAT_GPS).setEnabled(allowRemovingCoordinate());
        }

        if (UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get())
            menu.add(Menu.NONE, ITEM_ALT_CLASSIFICATION, Menu.NONE, R.string.label_outlet_menu_alt_classification);

        if (DbOutletCustFields.hasCustomFields())
            menu.add(Menu.NONE, ITEM_CUSTOM_FIELDS, Menu.NONE, R.string.label_outlet_menu_outlet_cust_fields);

        // The equipment item is hidden only when the classification type is 2 and
        // B_APPLY_POS_CHANGES is on together.
        if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2 ||
                !Preferences.getObj().B_APPLY_POS_CHANGES.get())
            menu.add(Menu.NONE, ITEM_POS, Menu.NONE, R.string.label_outlet_menu_equipment);

        menu.add(Menu.NONE, ITEM_DEBTS, Menu.NONE, R.string.label_outlet_menu_debts);
        menu.add(Menu.NONE, ITEM_PAYMENTS, Menu.NONE, R.string.label_outlet_menu_payments);
        menu.add(Menu.NONE, ITEM_DOCUMENTS, Menu.NONE, R.string.label_outlet_menu_documents_full);
        menu.add(Menu.NONE, ITEM_PHOTOS, Menu.NONE, R.string.label_outlet_menu_visit_photos);
        menu.add(Menu.NONE, ITEM_MAP, Menu.NONE, R.string.label_outlet_menu_show_on_map);
        // The map item is disabled when the model has no outlet GPS data, since ITEM_MAP copies
        // the model's latitude and longitude.
        menu.findItem(ITEM_MAP).setEnabled(mOutletModel.mHasOutletGpsData);
        menu.add(Menu.NONE, ITEM_INVOICES, Menu.NONE, R.string.label_outlet_menu_invoices);
    }

    /**
     * Builds a new coordinates dialog on each call. Its data-change callback saves the edited
     * coordinates and drops mCoordListener, which stops onSaveInstanceState from writing the
     * settings flag. Its second callback records that the location settings were opened and then
     * launches them.
     */
    private void initOutletCoord() {
        mCoordListener = OutletGpsListenerDialog.newInstance(mOutletId, false,
                new com.solroren.sw.corelib.compat.widgets.OnDataChangeListener() {
                    @Override
                    public void onDataChange(Object issuer, Object info) {
                        DbOutletCoordinates.saveEditData();
                        mCoordListener = null;
                    }
                }, () -> {
                    mCoordOpenedSettings = true;
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
        mCoordOpenedSettings = false;
    }

    /**
     * Each show method adds its key after show() and removes it in the dismiss listener, so
     * mVisibleDialogSet lists the dialogs open at save time. OK restarts the coordinate dialog,
     * and Cancel only dismisses.
     */
    private void showRepeatGpsScanDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.msg_dialog_visgps_replace_visit_coordinates)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startGPS();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mVisibleDialogSet.remove(DIALOG_START_REPEAT_GPS);
                    }
                })
                .create().show();
        mVisibleDialogSet.add(DIALOG_START_REPEAT_GPS);
    }

    /**
     * The dialog has no buttons and stays cancelable, so it closes with back or an outside tap,
     * and the dismiss listener then drops its key.
     */
    private void showCantStartVisitDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_kfu_vis_coord_no_outlet_coordinates)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mVisibleDialogSet.remove(DIALOG_START_VISIT);
                    }
                })
                .create()
                .show();
        mVisibleDialogSet.add(DIALOG_START_VISIT);
    }

    /**
     * Dismisses any open coordinate dialog, then shows a warning that cannot be cancelled by back
     * or an outside tap. OK retries through startGPS, and Cancel closes it.
     */
    private void showFailGPSDialog() {
        VisCoordDialog coordinateDialog = (VisCoordDialog)
                getFragmentManager().findFragmentByTag(VisCoordDialog.class.getSimpleName());
        if (coordinateDialog != null) {
            coordinateDialog.dismiss();
        }

        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.c_label_dialog_olgps_warning_body)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startGPS();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mVisibleDialogSet.remove(DIALOG_FAIL_GPS);
                    }
                })
                .setCancelable(false)
                .create().show();
        mVisibleDialogSet.add(DIALOG_FAIL_GPS);
    }

    /**
     * By default removal requires today's last visit to be unsynced. Setting 1 also requires that
     * no visit GPS data exists yet. Example: an unsynced visit that already has GPS data gives
     * false with setting 1 and true with setting 2.
     */
    private boolean allowRemovingCoordinate() {
        boolean result = mOutletModel.mLastTodayVisitNotSynced;
        if (Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() == 1) {
            result = !mOutletModel.mHasVisitGpsData && mOutletModel.mLastTodayVisitNotSynced;
        }
        return result;
    }

    /**
     * Closing the mock-location warning this way leaves the visit unstarted.
     */
    @Override
    public void onDismiss() {
        // do nothing
    }

    /**
     * Re-runs every check with isStartNew true, so a flow begun from the edit button also computes
     * mCreateVisit as a new-visit request.
     */
    @Override
    public void onMockDisabled() {
        startVisit(true);
    }

    /**
     * mCreateVisit must already be set by startVisit. The mock-location dialog is removed before
     * launching, and the result comes back under VISIT_REQUEST.
     */
    private void performVisit() {
        MockLocationDialog.removeDialog(getActivity());
        Intent intent = new Intent(getActivity(), VisitPrefActivity.class);
        intent.putExtra("KEY_ROUTE_ID", mRouteId);
        intent.putExtra("KEY_OUTLET_ID", mOutletId);
        intent.putExtra("KEY_VISIT_MODE", mCreateVisit);
        startActivityForResult(intent, VISIT_REQUEST);
    }

    @Override
    public void onMenuExpanded() {
        // The cancel area shows here and hides on collapse, matching the visibility set from
        // isExpanded in onCreateView.
        mCancelArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMenuCollapsed() {
        mCancelArea.setVisibility(View.GONE);
    }

    /**
     * Database tags watched between onResume and onPause. A change under this tag reloads the
     * outlet card.
     */
    private final String[] mChangeTAGS = new String[]{"tblOutletCardH"};
    /**
     * The reload and rebind are posted to the UI thread because they touch views. When the
     * fragment is detached, getActivity is null and the change is ignored.
     */
    private final ChangeListener mChangeListener = new ChangeListener() {
        @Override
        public void onChanged(Object o) {
            FragmentActivity act = getActivity();
            if (act != null)
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOutletModel = DbOutletInfo.getOutletInfoModel(mOutletId, mRouteId);
                        initData();
                    }
                });
        }
    };

    /**
     * Non-null from initOutletCoord until the dialog reports a data change. onSaveInstanceState
     * writes the settings flag only while it is set.
     */
    private OutletGpsListenerDialog mCoordListener;
    /** Set when the current coordinates dialog sent the user to the location settings. */
    private boolean mCoordOpenedSettings;

    /**
     * The activity key that BizNavigator is asked about when initData decides whether quick order
     * is available.
     */
    public static final String ORDERING_ACT_KEY = "act_Ordering";

    //region Class members
    private TextView mName;
    private TextView mDebtValue;
    private TextView mDebtUnit;
    private TextView mPaymentValue;
    private TextView mPaymentUnit;
    private TextView mLastVisitTime;
    private TextView mWorkingTime;
    private TextView mBreakTime;
    private TextView mPlanedVisitTime;
    private TextView mAllowShipment;
    private TextView mLicense;
    private TextView mContract;
    private TextView mLockedVisit;
    private TextView mShowMoreButton;
    private ImageView mOutletMenuButton;
    private ImageView mEditVisitButton;
    private View mLastVisitContainer;
    private TextView mDirector;
    private TextView mDirectorPhone;
    private TextView mExpert;
    private TextView mManager;
    private TextView mPhoneManager;
    private TextView mNetwork;
    private TextView mNetworkExternalFormat;
    private LinearLayout mTypeContainer;
    private View mAdditionReqContainer;
    private View mTaskButton;
    private TextView mCode;
    private TextView mExternalCode;
    private FloatingActionsMenu mFloatingMenu;
    private View mEmptyView;
    private LinearLayout mMainStartVisitContainer;
    private View mCancelArea;

    /**
     * The copy read from the intent in onCreate. mCoordOpenedSettings is the live flag for the
     * current dialog that gets saved.
     */
    private boolean mOpenedSettings;

    /**
     * Holds DIALOG_ keys of alert dialogs currently shown. It is saved into the intent and
     * replayed in onResume.
     */
    private HashSet<Integer> mVisibleDialogSet = new HashSet<>();

    private long mOutletId;
    private long mRouteId;

    private OutletInfoModel mOutletModel;

    /**
     * 1 starts a new visit and 2 continues the last one. It is passed as KEY_VISIT_MODE by
     * performVisit.
     */
    private int mCreateVisit;

    private boolean mIsMarsMode;
    private boolean mIsFromVisit;
    private boolean mIsQuickOrderEnable;
    private boolean mIsFromDirectory;

    /**
     * Created in onCreate. Any message sent to it opens the GPS failure dialog.
     */
    private Handler mHandler;

    /**
     * Intent extra keys used to carry the dialog set, the settings flag and the floating menu
     * state across recreation.
     */
    public static final String BUNDLE_VISIBLE_DIALOG_KEY = "BUNDLE_VISIBLE_DIALOG_KEY";
    public static final String BUNDLE_OPENED_SETTINGS = "BUNDLE_OPENED_SETTINGS";
    public static final String BUNDLE_FLOATING_MENU_STATE_KEY = "BUNDLE_FLOATING_MENU_STATE_KEY";
    //endregion

    //region Const members
    public static final int VISIT_REQUEST = 0;
    /**
     * Request codes that onActivityResult tells apart. Both this editor and the visit screen are
     * started from this fragment.
     */
    public static final int EDIT_REQUEST = 1;

    /**
     * Keys stored in mVisibleDialogSet. onResume maps each one back to its show method.
     */
    private static final int DIALOG_START_VISIT = 1;
    private static final int DIALOG_START_REPEAT_GPS = 2;
    private static final int DIALOG_FAIL_GPS = 3;

    /**
     * Ids of the items added by initPopupMenu and matched by onPopupMenuListener. Each must stay
     * distinct.
     */
    private static final int
            ITEM_EDIT = 102,
            ITEM_GPS = 103,
            ITEM_REPEAT_GPS = 104,
            ITEM_ALT_CLASSIFICATION = 105,
            ITEM_CUSTOM_FIELDS = 106,
            ITEM_POS = 107,
            ITEM_DEBTS = 108,
            ITEM_PAYMENTS = 109,
            ITEM_DOCUMENTS = 110,
            ITEM_MAP = 111,
            ITEM_PHOTOS = 112,
            ITEM_INVOICES = 113,
            ITEM_OUTLET_PHOTOS = 114
            ;
    //endregion

    @Override
    public Integer getFragmentNameId() {
        // No name resource id is supplied. The toolbar title is set directly in onCreateView.
        return null;
    }
}
