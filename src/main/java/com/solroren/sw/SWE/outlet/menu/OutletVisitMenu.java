/*
 * Builds the outlet's action menu as a scrolling column of rows, one per transaction, and reacts
 * to a tap by starting or continuing a visit or by capturing visit coordinates again. onCreate
 * reads the route id, outlet id and lock flag from the arguments and loads the outlet's
 * transaction list, visibility map and last-visit GPS info; onCreateView then builds the rows from
 * that state. A tap passes through several gates in order: an unfinished-visit prompt,
 * outlet-coordinate enforcement and obligatory questionnaires. Only then is the transaction
 * dispatched to VisitFlipperActivity or to VisCoordDialog. The fragment must be hosted inside an
 * OutletMenuDialog, which it closes after handling a tap.
 */
package com.solroren.sw.SWE.outlet.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQList;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisitRecover;
import com.solroren.sw.SWE.dialogs.visCoord.WarnDialogs;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;
import com.solroren.sw.SWE.outlet.menu.db.DbOutletMenu;
import com.solroren.sw.SWE.outlet.menu.db.DbOutletMenuGps;
import com.solroren.sw.SWE.visit.transactions.TransactionAvailabilityChecker;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.customization.FieldsNameCustomizer;
import com.solroren.sw.general.questionnaire.QProps;
import com.solroren.sw.general.questionnaire.QPropsList;

import java.util.HashMap;
import java.util.List;

public class OutletVisitMenu extends Fragment implements View.OnClickListener {

    public static final String TAG = OutletVisitMenu.class.getSimpleName();
    /**
     * Outlet and route ids come from the fragment arguments; Bundle.getLong yields 0 when a key is
     * absent.
     */
    private long mOutletId;
    private long mRouteId;
    /**
     * Snapshot of the outlet's last-visit GPS state, read once in onCreate and not refreshed; it
     * drives both the eGPS row's enabled state and the GPS dialog.
     */
    private DbOutletMenuGps.LastVisitInfo mLatVisitInfo;
    /**
     * When true, every row is disabled after the menu is built, so nothing can be tapped.
     */
    private boolean mIsVisitLocked;
    /**
     * Gives the order of the rows that follow the fixed eVisit and eGPS rows.
     */
    private List<eTransactions> mTransactionsList;
    /**
     * A transaction missing from this map counts as hidden, so its row is disabled.
     */
    private HashMap<eTransactions, Boolean> mIsVisibleMap;
    /**
     * Cached in onCreate and used by the GPS dialogs, which can run after this fragment's parent
     * has been dismissed.
     */
    private FragmentActivity mActivity;
    /**
     * Created lazily on the first GPS request and reused by every later retry.
     */
    private VisCoordDialog mVisCoordDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRouteId = getArguments().getLong("ROUTE_ID_KEY");
        mOutletId = getArguments().getLong("OUTLET_ID_KEY");
        // Must be read here, before onCreateView, because allowRemovingCoordinate uses it while
        // the rows are built.
        mLatVisitInfo = DbOutletMenuGps.getOutletInfo(mOutletId);
        mIsVisitLocked = getArguments().getBoolean("IS_VISIT_LOCKED_KEY");
        Outlet outlet = Outlet.getOutlet(mOutletId);
        mTransactionsList = outlet.getRawTransactionList();
        mIsVisibleMap = outlet.getRawIsVisible();
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView rootView = new ScrollView(getActivity());
        rootView.setPadding(0, 5, 0, 0);
        LinearLayout itemsContainer = new LinearLayout(getActivity());
        itemsContainer.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(itemsContainer);
        initItems(itemsContainer);
        // Runs after initItems so that it covers every row, including the fixed eVisit and eGPS
        // rows.
        if (mIsVisitLocked) {
            disableMenuList(itemsContainer);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // If there is an unfinished visit, the prompt is shown and nothing else happens; the menu
        // stays open because the dismiss below is skipped.
        if (!BizVisitRecover.checkUnfinishedAndShowPrompt((AppCompatActivity) getActivity())) {
            // The tag was set by addItem, so it is always the row's eTransactions value.
            eTransactions selectedTransaction = (eTransactions) view.getTag();
            // Read fresh on each tap, unlike mLatVisitInfo, so visited and unsynced flags reflect
            // the current database state.
            DbOutletMenu.OutletInfo outletInfo = DbOutletMenu.getOutletInfo(mOutletId);
            // Blocks every transaction, eGPS included, when the outlet has no stored coordinates
            // and both GPS use and coordinate enforcement are on.
            if (!DbOutletCoordinates.hasCoordinates(mOutletId)
                    && Preferences.getObj().getUseGPS()
                    && Preferences.getObj().getEnforceVisitCoordinates()) {
                WarnDialogs.getNoOutletCoordinatesDialog(getActivity()).show();
            } else if (!showQuestRequiredMsg(false)) {
                switch (selectedTransaction) {
                    // eVisit and eOutletTasks skip TransactionAvailabilityChecker and go straight
                    // to startVisit.
                    case eVisit:
                        startVisit(selectedTransaction, outletInfo.mWasVisited, outletInfo.mHasNotSyncedVisits);
                        break;
                    case eOutletTasks:
                        startVisit(selectedTransaction, outletInfo.mWasVisited, outletInfo.mHasNotSyncedVisits);
                        break;
                    case eGPS:
                        // With the repeat-coordinates setting at 2 and GPS data already present
                        // for the last visit, the user must confirm replacing the coordinates;
                        // otherwise capture starts at once.
                        if (Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() == 2 && mLatVisitInfo.mHasOutletGpsData) {
                            Dialog dialog = new AlertDialog.Builder(mActivity)
                                    .setMessage(R.string.msg_dialog_visgps_replace_visit_coordinates)
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startGPS();
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                        } else {
                            startGPS();
                        }
                        break;
                    case eOrdering:
                        // Ordering is redirected to pricing when pricing is available and there is
                        // no correct last visit, or the outlet was visited and everything is
                        // synced. For example, a visited outlet with no unsynced visits opens
                        // ePricing instead of eOrdering.
                        if (TransactionAvailabilityChecker.checkTransaction(mOutletId, selectedTransaction, eTransactions.ePricing)) {
                            Visit lastVisit = Visit.getLastVisit(mOutletId);
                            if (!lastVisit.isCorrect() || (outletInfo.mWasVisited && !outletInfo.mHasNotSyncedVisits)) {
                                selectedTransaction = eTransactions.ePricing;
                                startVisit(selectedTransaction, outletInfo.mWasVisited, outletInfo.mHasNotSyncedVisits);
                                // This break leaves the switch, so the redirected tap skips the
                                // availability check below.
                                break;
                            }
                        }
                        // falls through to the common availability check
                    case ePOS:
                    case eLocalPOS:
                    case eDistribution:
                    case eQuestionnaire:
                    case ePriceMonitoring:
                    case ePricing:
                    case eMerchandising:
                    case eInventorization:
                    case ePresentation:
                        // Checks availability of the selected transaction itself; an eOrdering tap
                        // that was not redirected reaches this point unchanged.
                        if (TransactionAvailabilityChecker.checkTransaction(mOutletId, selectedTransaction, selectedTransaction)) {
                            startVisit(selectedTransaction, outletInfo.mWasVisited, outletInfo.mHasNotSyncedVisits);
                        } else {
                            showNoTransactionMessage();
                            dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
            // Reached whichever branch ran, including after a warning dialog was shown, so the
            // menu closes on every gated tap.
            dismiss();
        }
    }

    /**
     * Make menu buttons and initialize based on list of {@link eTransactions}.
     */
    private void initItems(LinearLayout itemsContainer) {
        // The eVisit row is always first and is enabled only when the map holds true for it; the
        // containsKey check avoids unboxing null for a missing key.
        addItem(itemsContainer, eTransactions.eVisit, R.drawable.ic_menu_cntxt_activity_visit, R.string.label_outlet_menu_new_visit).
                setEnabled(mIsVisibleMap.containsKey(eTransactions.eVisit) && mIsVisibleMap.get(eTransactions.eVisit));
        // A setting of 0 hides the eGPS row. Values 1 and 2 change how allowRemovingCoordinate
        // enables the row and whether onClick asks for confirmation.
        if (Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() != 0) {
            addItem(itemsContainer, eTransactions.eGPS, R.drawable._ico_recoordinat, R.string.label_outlet_menu_repeated_removal_coordinates_visit).
                    setEnabled(allowRemovingCoordinate());
        }

        View item;
        // Only transactions with a case below get a row; any other value in the list, eVisit
        // included, leaves item null and is skipped.
        for (eTransactions transaction : mTransactionsList) {
            item = null;
            switch (transaction) {
                case eOrdering:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_order_header, R.string.label_outlet_menu_order_sale);
                    break;
                case ePOS:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_equipment_header, R.string.label_outlet_menu_equipment);
                    break;
                case eLocalPOS:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_inventory_header, R.string.label_outlet_menu_local_equipment);
                    break;
                case eDistribution:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_distribution_header, R.string.label_outlet_menu_distribution);
                    break;
                case eQuestionnaire:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_survey_header, R.string.label_outlet_menu_questioning);
                    break;
                case ePriceMonitoring:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_prices_header, R.string.label_outlet_menu_price_cut);
                    break;
                case ePricing:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_contract_header, R.string.label_outlet_menu_pricing);
                    break;
                case eMerchandising:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_merchandising_header, R.string.label_outlet_menu_merchandising);
                    break;
                case eInventorization:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_local_pos_header, R.string.label_pos_inventorization);
                    break;
                case ePresentation:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_presentation_header, R.string.label_outlet_menu_presentation);
                    break;
                case eOutletTasks:
                    item = addItem(itemsContainer, transaction, R.drawable._ic_tasks_for_tt_header, R.string.label_outlet_menu_tasks);
                    break;
            }
            if (item != null)
                item.setEnabled(mIsVisibleMap.containsKey(transaction) && mIsVisibleMap.get(transaction));
        }
    }

    /**
     * Uses the label text as given, unlike the resource-id overload below.
     */
    private View addItem(LinearLayout itemsContainer, eTransactions trans, int icon, String label) {
        TextView item = new TextView(getActivity());
        // onClick reads this tag back, and this fragment handles clicks for every row.
        item.setTag(trans);
        item.setOnClickListener(this);
        item.setText(label);
        item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        item.setCompoundDrawablePadding(10);
        item.setPadding(10, 0, 0, 0);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setBackgroundResource(R.drawable.spiner_widget_white);
        item.setTextColor(Color.BLACK);
        // The minimum height comes from a shared dimension, so rows match the height of other
        // property widgets.
        item.setMinHeight(getResources().getDimensionPixelSize(R.dimen.base_property_widget_height));
        itemsContainer.addView(item);
        return item;
    }

    /**
     * Here the label is a string resource id, resolved through
     * FieldsNameCustomizer.getCustomFieldNameById instead of being set directly.
     */
    private View addItem(LinearLayout itemsContainer, eTransactions trans, int icon, int label) {
        TextView item = new TextView(getActivity());
        item.setTag(trans);
        item.setOnClickListener(this);
        item.setText(FieldsNameCustomizer.getCustomFieldNameById(label));
        item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        item.setCompoundDrawablePadding(10);
        item.setPadding(10, 0, 0, 0);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setBackgroundResource(R.drawable.spiner_widget_white);
        item.setTextColor(Color.BLACK);
        item.setMinHeight(getResources().getDimensionPixelSize(R.dimen.base_property_widget_height));
        itemsContainer.addView(item);
        return item;
    }

    /**
     * Disables every menu item in the container.
     */
    private void disableMenuList(LinearLayout itemsContainer) {
        // Iterates every child of the container, so it must run after all rows are added.
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            itemsContainer.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Throws ClassCastException if the parent fragment is not an OutletMenuDialog.
     */
    private void dismiss() {
        ((OutletMenuDialog) getParentFragment()).dismiss();
    }

    /**
     * The OK button has a null listener, so it only closes the alert.
     */
    private void showNoTransactionMessage() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.msg_no_transaction)
                .setIcon(R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.button_ok, null)
                .create()
                .show();
    }

    /**
     * Shown instead of opening ordering or pricing when distribution is required; the only button
     * just closes it.
     */
    private void showNecessaryDistributionDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.label_activity_available_required_distribution)
                .setIcon(R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.label_yes, null)
                .create()
                .show();
    }

    /**
     * Shows a warning about unanswered obligatory (or, if requested, recommended) questionnaires.
     *
     * @return true if a message was shown
     */
    private boolean showQuestRequiredMsg(boolean showRecommended) {
        // With obligatory questionnaires pending, the warning always shows and true is returned.
        // With only recommended ones, it shows only when showRecommended is true. Otherwise false
        // is returned.
        boolean msgShown = false;
        EQuestionnaireObligatoryType questObligatory = getQuestObligatory();
        switch (questObligatory) {
            case qTypeObligatory:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_required);
                // This warning has no buttons, so the user closes it by cancelling the dialog.
                builder.create().show();
                msgShown = true;
                break;
            case qTypeRecommended:
                if (showRecommended) {
                    builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.c_msg_attention)
                            .setMessage(R.string.msg_questionnaires_for_merch_exists_recommended);
                    builder.create().show();
                    msgShown = true;
                }
                break;
            default:
                msgShown = false;
        }

        return msgShown;
    }

    /**
     * Shows dialog after click on transaction menu item.
     *
     * @param trans transaction type.
     */
    private void showNewVisitDialog(final eTransactions trans) {
        // The activity is captured now and passed to startVisitActivity, so the button handlers do
        // not depend on getActivity() after onClick has dismissed the menu.
        final FragmentActivity activity = getActivity();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_create_visit)
                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes creates a new visit; No continues the existing one through the same
                        // activity with createNewVisit false.
                        startVisitActivity(trans, true, activity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startVisitActivity(trans, false, activity);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Start new visit or continue existing visit.
     *
     * @param trans               transaction type.
     * @param wasVisited          true if the outlet was visited.
     * @param hasNotSyncedVisits  true if the outlet has visits that are not synced.
     */
    private void startVisit(eTransactions trans, boolean wasVisited, boolean hasNotSyncedVisits) {
        // Nothing happens at all when MockLocationDialog.canStartVisit returns false.
        if (MockLocationDialog.canStartVisit()) {
            Visit oldVisit = Visit.getLastVisit(mOutletId);
            // The last visit can be continued only if it is correct and modifiable, and the outlet
            // is either unvisited or still has unsynced visits. Ordering and pricing then continue
            // it without asking, while other transactions ask whether to create a new visit.
            if (oldVisit.isCorrect() && (!wasVisited || hasNotSyncedVisits) && oldVisit.isCanModify()) {
                if (trans.equals(eTransactions.eOrdering) || trans.equals(eTransactions.ePricing)) {
                    // When distribution is required, ordering or pricing can continue only if the
                    // visit's card already has orders; otherwise the distribution dialog is shown
                    // and no activity starts.
                    if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get() && !DbOrders.areOrdersForVisit(oldVisit.getOlCardId())) {
                        showNecessaryDistributionDialog();
                    } else {
                        startVisitActivity(trans, false);
                    }
                } else {
                    showNewVisitDialog(trans);
                }
            } else if ((trans.equals(eTransactions.eOrdering) || trans.equals(eTransactions.ePricing))
                    && Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                showNecessaryDistributionDialog();
            } else {
                startVisitActivity(trans, true);
            }
        }
    }

    /**
     * Start activity with type of chosen transaction.
     *
     * @param trans             transaction type.
     * @param createNewVisit    boolean value for creating new visit.
     */
    private void startVisitActivity(eTransactions trans, boolean createNewVisit) {
        startVisitActivity(trans, createNewVisit, getActivity());
    }

    /**
     * Start activity with type of chosen transaction by {@link FragmentActivity}.
     *
     * @param trans             transaction type.
     * @param createNewVisit    boolean value for creating new visit.
     * @param activity          {@link FragmentActivity}.
     */
    private void startVisitActivity(eTransactions trans, boolean createNewVisit, FragmentActivity activity) {
        // VisitFlipperActivity reads the transaction id, route id, outlet id and new-visit flag
        // from these extras.
        Intent intent = new Intent(activity, VisitFlipperActivity.class);
        intent.putExtra("createNewVisit", createNewVisit);
        intent.putExtra("visitType", trans.getId());
        intent.putExtra("visitRouteId", mRouteId);
        intent.putExtra("visitOutletId", mOutletId);
        // Started through the activity with request code 0, so the result goes to the activity's
        // onActivityResult and not to this fragment.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Get the status of questionnaires
     *
     * @return the most significant EQuestionnaireObligatoryType
     */
    private EQuestionnaireObligatoryType getQuestObligatory() {
        // Ranks unanswered questionnaires as obligatory above recommended above normal. For
        // example, [recommended, obligatory, recommended] yields obligatory, because a recommended
        // entry can replace only normal. An empty list, or all answered, yields normal.
        EQuestionnaireObligatoryType questObligatory = EQuestionnaireObligatoryType.qTypeNormal;
        QPropsList qpList = DbQList.getQPList();
        for (QProps qpProp : qpList) {
            // Questionnaires that already have actual responses are ignored whatever their
            // obligation.
            if (!qpProp.hasActualResponses()) {
                EQuestionnaireObligatoryType qpPropObligatory = EQuestionnaireObligatoryType.fromInt(qpProp.getIsObligatory());
                if ((qpPropObligatory == EQuestionnaireObligatoryType.qTypeObligatory)
                        ||
                        (qpPropObligatory == EQuestionnaireObligatoryType.qTypeRecommended &&
                                questObligatory == EQuestionnaireObligatoryType.qTypeNormal)) {
                    questObligatory = qpPropObligatory;
                }
            }
        }
        return questObligatory;
    }

    /**
     * Allowed to remove coordinates visit
     * @return {@code true} when allowed, otherwise {@code false}
     */
    private boolean allowRemovingCoordinate() {
        // By default the eGPS row is enabled when the last visit has unsynced visits. A null
        // snapshot always gives false.
        boolean result = mLatVisitInfo == null ? false : mLatVisitInfo.mHasNotSyncedVisits;

        // Setting 1 also requires that no GPS data exists yet. For example, unsynced visits with
        // existing GPS data give false under 1 but true under 2, where onClick then asks before
        // replacing.
        if (Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get() == 1) {
            if (mLatVisitInfo != null) {
                result = (!mLatVisitInfo.mHasOutletGpsData && mLatVisitInfo.mHasNotSyncedVisits);
            }
        }
        return result;
    }

    private void startGPS() {
        // The dialog is created only once, so its callback and flags are set a single time. Later
        // calls, including retries from showFailGPSDialog, show the same instance again.
        if (mVisCoordDialog == null) {
            mVisCoordDialog = VisCoordDialog.newInstance(mLatVisitInfo.mOLCard_Id, mLatVisitInfo.mOutletId, null, false);
            mVisCoordDialog.setOnFinishCallback(new VisCoordDialog.OnFinishCallback() {
                @Override
                public void onFinish(boolean successful) {
                    // On failure, the retry prompt is shown and the coordinate dialog is closed; a
                    // successful capture needs no action here.
                    if (!successful) {
                        showFailGPSDialog();
                        if (mVisCoordDialog != null)
                            mVisCoordDialog.dismiss();
                    }
                }
            });
            // Lets this capture overwrite coordinates that are not yet synced and allows the user
            // to cancel the capture.
            mVisCoordDialog.setOverwriteNotSyncedCoordinates(true);
            mVisCoordDialog.setAllowCancelProcess(true);
        }
        // Uses the cached activity's fragment manager with no tag, since this fragment's parent
        // may already be dismissed.
        mVisCoordDialog.show(mActivity.getSupportFragmentManager(), null);
    }

    /**
     * Not cancelable, so the user must choose: OK retries the capture through startGPS, and Cancel
     * closes the prompt.
     */
    private void showFailGPSDialog() {
        Dialog dialog = new AlertDialog.Builder(mActivity).setMessage(R.string.c_label_dialog_olgps_warning_body)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startGPS();
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();
        dialog.show();
    }
}
