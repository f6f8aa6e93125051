/*
 * Builds and runs the side navigation drawer of an open visit, and drives how the visit is saved
 * from it. setDrawer builds a ListView with a header (save, save as draft) and a footer (pause,
 * visit timer). It ties item clicks and LiveData observers to an activity-scoped DrawerViewModel.
 * Clicks go through onActivitySelected, which checks cabin and promo blocks, then
 * startSelectedActivity, which goes back, opens content, or launches the chosen visit activity.
 * Saving runs a chain of checks in which each step may show a blocking dialog, whose positive
 * button resumes the chain further on; the chain ends in saveVisit. The static list, adapter and
 * quick-order flag are set by setDrawer and read by every later call, so setDrawer must run first.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.db.units.DbVisitTypes;
import com.solroren.sw.SWE.telegram.TelegramHelper;
import com.solroren.sw.SWE.visit.CabinHelper;
import com.solroren.sw.SWE.visit.OnNavigationDrawerListener;
import com.solroren.sw.SWE.visit.StartContentListener;
import com.solroren.sw.SWE.visit.document_pref.db.DbNewPost;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.promo.PromoStatusHelper;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.utils.SimpleVisitAsDraft;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action3;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawerUtil {
    private final static String TAG = "DrawerUtil";
    /**
     * Drawer id of the visit screen itself: selecting it goes back from a BizActivity or finishes
     * a NewVisitPhotoActivity, and saveVisit selects it to leave the current screen.
     */
    public static final int VISIT_ACTIVITY_INDEX = 0;
    /**
     * Save-type value kept in the view model; startSelectedActivity checks for it so that no
     * drawer item stays checked after a draft save.
     */
    public static final int SAVE_VISIT_AS_DRAFT = 2;
    /**
     * Save-type value for a final (non-draft) save, set by saveVisit when isDraft is false.
     */
    private static final int SAVE_VISIT = 1;
    /**
     * Assigned only when the host is a TargetActivity; other hosts keep whatever an earlier
     * setDrawer left, or null. getActivityModel and the dialogs' go-to buttons read it.
     */
    private static List<BizNavigator.ActivityModel> mActivityList;
    /**
     * Replaced on every setDrawer call; onActivitySelected and the click handler always use the
     * latest adapter.
     */
    private static VisitNavigationAdapter mDrawerAdapter;
    private static boolean sIsQuickOrder;

    /**
     * The header's save button calls this wrapper rather than doSaveVisit directly.
     * SpamProtectedAction is built with 3000 and doSaveVisit.
     */
    private static Action3<ToolbarActivity, VisitNavigationAdapter, DrawerViewModel> mActionSave =
            new SpamProtectedAction<>(3000, (Action3<ToolbarActivity, VisitNavigationAdapter, DrawerViewModel>) DrawerUtil::doSaveVisit).getAction();

    /**
     * Shared by the header's draft button (isPaused false) and the footer's pause button (isPaused
     * true). Both go through the same SpamProtectedAction wrapper built with 3000.
     */
    private static Action3<ToolbarActivity, DrawerViewModel, Boolean> mActionSaveAsDraft =
            new SpamProtectedAction<>(3000, (Action3<ToolbarActivity, DrawerViewModel, Boolean>) DrawerUtil::doSaveVisitAsDraft).getAction();

    /**
     * Fills container with the drawer list and wires it to the view model; drawerLayout is only
     * used to wait for the drawer to close before acting on a click.
     */
    public static void setDrawer(FrameLayout container, ToolbarActivity activity, DrawerLayout drawerLayout, boolean isQuickOrder) {
        // Scoped to the activity, so the dialogs' fallbacks and stopVisitDurationCounter get this
        // same DrawerViewModel instance.
        DrawerViewModel viewModel = new ViewModelProvider(activity, new ViewModelFactory()).get(DrawerViewModel.class);

        sIsQuickOrder = isQuickOrder;

        if (activity instanceof TargetActivity) {
            mActivityList = ((TargetActivity) activity).getActivityList();
        }

        ListView drawerList = new ListView(activity);
        drawerList.setDividerHeight(0);
        mDrawerAdapter = new VisitNavigationAdapter(sIsQuickOrder);
        View header = addDrawerHeader(activity, mDrawerAdapter, viewModel);
        // The header is not selectable; since ListView positions count it, the click handler works
        // with id instead of position.
        drawerList.addHeaderView(header, null, false);
        drawerList.setAdapter(mDrawerAdapter);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.main_board_drawer_visit_footer, null, false);
        final TextView tvFooter = footer.findViewById(R.id.title);

        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Pause visit and save
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////
        final BizModel visitModel = BizModel.getActive();

        // Pause is offered only when the preference is on, the visit type counts as main, and the
        // visit is not a quick order; otherwise the container is hidden.
        final RelativeLayout pauseVisitContainer = footer.findViewById(R.id.navigation_pause_visit);
        if (Preferences.getObj().B_USE_PAUSE_ON_VISIT.get() &&
                DbVisitTypes.isMain(visitModel.getVisit().getVisitTypeId()) && !visitModel.getVisit().isQuickOrder()) {
            pauseVisitContainer.setVisibility(View.VISIBLE);
            pauseVisitContainer.setOnClickListener(v -> {
                // A hold-visit timing entry is recorded against the visit's outlet card id before
                // the draft save starts.
                if (TimingsController.isVisitTimingEnabled()) {
                    TimingsController.createActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), TimingsActivities.HOLD_VISIT.getActivityCode());
                }
                // Pausing is a draft save with isPaused true, through the same throttled wrapper
                // as the header button.
                mActionSaveAsDraft.run(activity, viewModel, true);
            });
        } else {
            pauseVisitContainer.setVisibility(View.GONE);
        }
        // ////////////////////////////////////////////////////////////////////////////////////////////////////////////


        if (viewModel.getIsRunning().getValue())
            drawerList.addFooterView(footer, null, false);

        // A quick order starts with item 1 checked; the null check further down then leaves that
        // value alone.
        if (isQuickOrder) {
            viewModel.getCurrentCheckedPosition().setValue(1);
        }

        // Only some clicks navigate. These are id 0, content entries, telegram entries, or an
        // activity whose visit state is 3, the value saveVisitedAct is given when
        // startSelectedActivity opens an activity. Any other click does nothing.
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            boolean isContentActivity = mDrawerAdapter.isContentActivity(id);
            boolean isTelegramActivity = mDrawerAdapter.isTelegramActivity(id);
            if (id == 0
                    || isContentActivity
                    || isTelegramActivity
                    || ((BizNavigator.ActivityModel) mDrawerAdapter.getItem((int) id)).getVisitState() == 3) {
                // Navigation waits until the drawer is fully closed; the listener removes itself,
                // so it fires once per click.
                drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        drawerLayout.removeDrawerListener(this);

                        // For a regular activity, obligatory-2 rules are reset before opening it;
                        // for id 0, content or telegram, a pending save type is cleared instead.
                        if (id != 0 && !isContentActivity && !isTelegramActivity)
                            addRecommendedRulesForCheck((BizNavigator.ActivityModel) mDrawerAdapter.getItem((int) id), true);
                        else viewModel.setSaveVisitType(null);

                        // Tapping the item that is already checked closes the drawer but starts
                        // nothing.
                        if (id != viewModel.getCurrentCheckedPosition().getValue()) {
                            onActivitySelected(activity, id, viewModel);
                        }
                    }
                });
                ((OnNavigationDrawerListener) activity).onCloseNavigationPanel();
            }
        });

        container.addView(drawerList);
        // The observers keep the adapter's checked row, its item list and the footer timer in step
        // with the view model for as long as the activity lives.
        viewModel.getCurrentCheckedPosition().observe(activity, mDrawerAdapter::setSelectedPosition);
        viewModel.getActivityAvailableList().observe(activity, mDrawerAdapter::setData);
        viewModel.getVisitDuration().observe(activity, visitDuration -> {
                if (tvFooter != null)
                    tvFooter.setText(getVisitDurationText(visitDuration, activity));
                }
        );
        // Defaults to 0 only when nothing is set, so a value kept across recreation, or the
        // quick-order 1 above, survives.
        if (viewModel.getCurrentCheckedPosition().getValue() == null)
            viewModel.getCurrentCheckedPosition().setValue(0);

        // A DraftQRWarningDialog found under its tag (for example, one re-created by the fragment
        // manager) gets this view model back. Its static field is cleared on dismiss, and its
        // buttons need the view model.
        DraftQRWarningDialog draftQRWarningDialog = null;

        if (activity != null) {
            draftQRWarningDialog = (DraftQRWarningDialog) activity.getSupportFragmentManager().findFragmentByTag(DraftQRWarningDialog.class.getSimpleName());
        }
        if (draftQRWarningDialog != null)
            draftQRWarningDialog.setViewModel(viewModel);
    }

    /**
     * Builds the footer label: the counter string, one space, then the seconds value as formatted
     * by FormatterUtility.formatSeconds.
     */
    private static String getVisitDurationText(Long time, Context context) {
        return context.getResources().getString(R.string.navigation_menu_visit_counter)
                .concat(" ")
                .concat(FormatterUtility.formatSeconds(time).toString());
    }

    /**
     * Stops both timers: the view model's counter and the one kept by VisitDurationService.
     */
    public static void stopVisitDurationCounter(ToolbarActivity activity) {
        new ViewModelProvider(activity, new ViewModelFactory()).get(DrawerViewModel.class).stopVisitDurationCounter();
        VisitDurationService.stopVisitDurationTimer(activity);
    }

    /**
     * For each rule with isObligatory 2, when it is marked ignored or needCheckRules is true, the
     * rule is un-ignored and every equal id is removed from the stored ignored-rules list.
     * Example: the list holds r1, r2 and the rule id is r1, so r2 is written back. For the
     * ordering activity, the model's own ignored rules are also cleared on each match. The list is
     * written back even when nothing was removed.
     */
    public static void addRecommendedRulesForCheck(BizNavigator.ActivityModel activityModel, boolean needCheckRules) {
        List<DbActivityCheckRule.CheckRuleModel> checkRuleModelList = activityModel.getRuleList();
        if (null != checkRuleModelList && !checkRuleModelList.isEmpty()) {
            for (DbActivityCheckRule.CheckRuleModel each : checkRuleModelList) {
                if (each.isObligatory == 2
                        && (each.isIgnored || needCheckRules)) {
                    each.isIgnored = false;
                    List<String> rulesArray = Preferences.getObj().L_IGNORED_RULES.get();
                    Iterator<String> iterator = rulesArray.iterator();
                    // Removal goes through the iterator so that the list can change while it is
                    // walked; the loop goes on past a match, so duplicate ids are all removed.
                    while (iterator.hasNext()){
                        if (iterator.next().equals(each.ruleId)) {
                            iterator.remove();
                            if (activityModel.getActivityId().equals(ETransportActivity.act_Ordering.getName())) {
                                activityModel.clearIgnoredRules();
                            }
                        }
                    }
                    Preferences.getObj().L_IGNORED_RULES.set(rulesArray);
                }
            }
        }
    }

    /**
     * Callback for the host's rule check: false drops any pending save type and stays put, true
     * opens the item at pos.
     */
    private static OnCheckRulesListener initOnCheckRulesListener(final ToolbarActivity activity, final VisitNavigationAdapter drawerAdapter, final int pos, DrawerViewModel viewModel) {
        return result -> {
            if (!result) {
                viewModel.setSaveVisitType(null);
                return;
            }
            startSelectedActivity(activity, drawerAdapter, pos, viewModel);
        };
    }

    /**
     * Entry point for every drawer selection, including the save flow, which selects
     * VISIT_ACTIVITY_INDEX. Guards run in order, and the first that matches wins.
     */
    public static void onActivitySelected(ToolbarActivity activity, long id, DrawerViewModel viewModel) {
        // On a BizActivity with no items, index 0 goes straight back, skipping the cabin, promo
        // and rule checks.
        if (id == VISIT_ACTIVITY_INDEX
                && activity instanceof BizActivity && mDrawerAdapter.getCount() == 0) {
            Log.d(TAG, "onActivitySelected: " + id + ", availActivities" + mDrawerAdapter.getCount());
            ((BizActivity) activity).onBackPressedSuper();
            return;
        }

        String activityId = null;
        // Items that are not activity models, such as content or telegram entries, leave
        // activityId null, so the cabin and ordering checks below do not match them.
        final Object item = mDrawerAdapter.getItem((int) id);
        if (item instanceof BizNavigator.ActivityModel)
            activityId = ((BizNavigator.ActivityModel) item).getActivityId();

        final CabinHelper cabin = CabinHelper.get();
        // Freezers not yet done; only used as the number shown in the cabin toast.
        int leftFreezers = cabin.getAllFreezersCount() - cabin.getDoneFreezersCount();
        if (// // Блокировка действий при условии, что Морозильника не закрыты
                cabin.needBlockCabinActivities() &&
                        cabin.isCabinActivity(activityId)) {
            Toast.makeText(activity, activity.getResources().getString(
                    R.string.msg_cabin_inventarization, leftFreezers), Toast.LENGTH_LONG).show();
        } else if (BizActivity.isOrderingActivity(activityId)
                && PromoStatusHelper.get().hasPromoStatusWarning(-1L)) {
            PromoStatusHelper.get().showPromoStatusWarning(activity);
        } else if (activity instanceof BizActivity) {
            fromBizActivityClick((BizActivity) activity, mDrawerAdapter, id, viewModel);
        } else if (activity instanceof NewVisitPhotoActivity) {
            startSelectedActivity(activity, mDrawerAdapter, (int) id, viewModel);
            // The photo activity closes itself after launching the chosen item.
            activity.finish();
        } else if (activity instanceof TargetActivity) {
            startSelectedActivity(activity, mDrawerAdapter, (int) id, viewModel);
        }
    }

    /**
     * A BizActivity may refuse to leave yet; the listener is then handed to it, and it calls back
     * with the rule-check result.
     */
    private static void fromBizActivityClick(BizActivity activity, VisitNavigationAdapter drawerAdapter, long id, DrawerViewModel viewModel) {
        if (activity.onNavDrawerAllowStartSelectedActivity()) {
            startSelectedActivity(activity, drawerAdapter, (int) id, viewModel);
        } else {
            activity.setCheckRulesListener(initOnCheckRulesListener(activity, drawerAdapter, (int) id, viewModel));
        }
    }

    /**
     * Marks pos as checked and acts on it. Index 0 leaves the current screen, content and telegram
     * entries go to their handlers, and any other item starts BizActivity with the visit's extras.
     */
    private static void startSelectedActivity(ToolbarActivity activity, VisitNavigationAdapter drawerAdapter, int pos, DrawerViewModel viewModel) {
        drawerAdapter.setSelectedPosition(pos);
        // After a draft save the checked position becomes -1, so no row stays checked; otherwise
        // it becomes pos. A null save type counts as not draft.
        int value = viewModel.getSaveVisitType() != null && viewModel.getSaveVisitType() == SAVE_VISIT_AS_DRAFT
                ? -1 : pos;
        viewModel.getCurrentCheckedPosition().setValue(value);
        if (pos == VISIT_ACTIVITY_INDEX) {
            if (activity instanceof BizActivity) {
                ((BizActivity) activity).onBackPressedSuper();
            } else if (activity instanceof NewVisitPhotoActivity) {
                activity.finish();
            }
        } else {
            if (drawerAdapter.isContentActivity(pos)) {
                startVisitContent(activity);
            } else if (drawerAdapter.isTelegramActivity(pos)) {
                new TelegramHelper().launchTelegram(activity);
            } else {
                if (activity instanceof TargetActivity) {
                    ((TargetActivity) activity).setLastSelectedPosition(
                            (BizNavigator.ActivityModel) drawerAdapter.getItem(pos));
                }
                final BizModel activeBiz = BizModel.getActive();
                BizNavigator.ActivityModel activityModel = (BizNavigator.ActivityModel) drawerAdapter.getItem(pos);
                Intent i = BizActivity.getStartIntent(activity, activityModel.getModel().frgType, activityModel.getActivityId());
                i.putExtra("KEY_OUTLET_ID", activeBiz.getVisit().getOutletId());
                i.putExtra("KEY_VISIT_MODE", 3);
                // The item's rule list is passed as a bundle, with -1 as the selected rule.
                i.putExtra("ActivityCheckRule.CHECK_RULE_LIST", ActivityCheckRule.getRuleListBundle(activityModel.getRuleList()));
                i.putExtra("ActivityCheckRule.SELECTED_RULE", -1);
                i.putExtra("KEY_ACTIVITY_FLAG", activityModel.getModel().flag);

                String visitActivityId = activityModel.getActivityId();
                i.putExtra("KEY_ACTIVITY_ID", visitActivityId);
                // The base order number is copied from the host's intent only when nonzero;
                // getLong gives 0 for a missing key, so nothing is passed then.
                if (visitActivityId.equals("act_Ordering")) {
                    long baseOrderNo = 0;
                    Bundle bundle = activity.getIntent().getExtras();
                    if (bundle != null)
                        baseOrderNo = bundle.getLong("KEY_BASE_ORDER_NO");

                    if (baseOrderNo != 0)
                        i.putExtra("KEY_BASE_ORDER_NO", baseOrderNo);
                } else if (visitActivityId.equals("act_Debts")) {
                    i.putExtra("BUNDLE_STARTED_AS_VISIT_ACTIVITY", true);
                    i.putExtra("BUNDLE_STARTED_FROM_VISIT", true);
                    i.putExtra("outlet_id_key", activeBiz.getVisit().getOutletId());
                    i.putExtra("cust_id_key", activeBiz.getVisit().getCustId());
                }

                // CLEAR_TOP drops activities above an existing instance of the target, so repeated
                // drawer hops do not pile up screens.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Logger.log(Event.VisitFormActivities, Activity.Set, "name=" + visitActivityId
                        + "; olCard_Id=" + activeBiz.getVisit().getOlCardId());
                activity.startActivityForResult(i, 55);
                // Stores visit state 3 for this activity, which is the state the drawer click
                // handler accepts; the adapter is then refreshed to show it.
                TargetActivity.saveVisitedAct(activityModel, 3, activeBiz.getVisit().getOlCardId());
                drawerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Inflates the drawer header and wires its save and save-as-draft buttons to the throttled
     * actions; the draft button is hidden unless SimpleVisitAsDraft enables it.
     */
    private static View addDrawerHeader(ToolbarActivity activity, VisitNavigationAdapter drawerAdapter, DrawerViewModel viewModel) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.item_navigation_header, null);

        View vSave = header.findViewById(R.id.navigation_save_visit);
        vSave.setOnClickListener(v -> mActionSave.run(activity, drawerAdapter, viewModel));

        TextView vSaveAsDraft = header.findViewById(R.id.navigation_save_visit_as_draft);
        if (new SimpleVisitAsDraft().saveAsDraftEnabled()) {
            vSaveAsDraft.setVisibility(View.VISIBLE);
            vSaveAsDraft.setOnClickListener(v -> mActionSaveAsDraft.run(activity, viewModel, false));
        } else {
            vSaveAsDraft.setVisibility(View.GONE);
        }

        return header;
    }

    /**
     * First step of the final save. It blocks on a visit shorter than the minimum, then on
     * unfilled DbNewPost data, then runs the warning chain. A warning that returns true has shown
     * a dialog, and that dialog's buttons carry the flow on.
     */
    private static void doSaveVisit(ToolbarActivity activity, VisitNavigationAdapter drawerAdapter, DrawerViewModel viewModel) {
        // The minimum is in minutes and the duration in seconds. Example: a minimum of 10 gives
        // 600, so a 540-second visit shows the dialog and is not saved.
        if (UserPrefs.getObj().LIMIT_DURATION_ON_VISIT.get() && DbVisitTypes.visitDurationEnabled()
                && (((int) UserPrefs.getObj().MINIMUM_LENGTH_VISIT.get()) * 60L) > viewModel.getVisitDuration().getValue()) {
            new AlertDialog.Builder(activity, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(String.format(activity.getString(R.string.cant_save_visit_min_time),
                            UserPrefs.getObj().MINIMUM_LENGTH_VISIT.get()))
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .create()
                    .show();
        } else if (DbNewPost.hasNovaPoshtaNotFilledData()) {
            MessageDialog.newInstance(R.string.label_save_visit_new_post)
                    .show(activity.getSupportFragmentManager(), "Nova_Poshta_dialog");
        } else {
            // Order of checks: order-refusal reason first, then draft questionnaires (only when
            // act_Questionnaire is available), then draft orders, which go on into both
            // confirmation dialogs.
            if (hasNoOrdersWarning(activity, viewModel))
                return;
            else if (getActivityModel("act_Questionnaire") != null
                    && draftQuestionnaireWarning(activity, viewModel))
                return;
            else if (draftOrdersWarning(activity, viewModel))
                return;
            saveVisit(activity, false, false, viewModel);
        }
    }

    /**
     * Both the draft button and the pause button end here; isDraft is always true on this path.
     */
    private static void doSaveVisitAsDraft(ToolbarActivity activity, DrawerViewModel viewModel, boolean isPaused) {
        checkSaveVisitAsDraft(activity, viewModel, true, isPaused);
    }

    /**
     * Closes the drawer first, then checks the active visit's card id. If the id is 0, because
     * there is no visit or the lookup threw, the method only logs and saves nothing.
     */
    private static void checkSaveVisitAsDraft(ToolbarActivity activity, DrawerViewModel viewModel, boolean isDraft, boolean isPaused) {
        long olCardId = 0;
        ((OnNavigationDrawerListener) activity).onCloseNavigationPanel();
        try {
            olCardId = BizModel.getActive().getVisit().getOlCardId();
        }
        catch (RuntimeException e) {
            Log.d(TAG, "draftQuestionnaireWarning: " + e.getMessage());
        }
        if (olCardId == 0) {
            Log.d(TAG, "draftQuestionnaireWarning: from viewModel olCardId = " + viewModel.getOlCardId());
        }
        else if (DbPhotoReportContentHelper.hasPhotoReportSessions(olCardId)) {
            MessageDialog.newInstance(R.string.label_photo_report_session_exists_draft)
                    .show(activity.getSupportFragmentManager(), "photo_report_dialog");
        }
        else if (DbNewPost.hasNovaPoshtaNotFilledData()) {
            MessageDialog.newInstance(R.string.label_save_visit_new_post)
                    .show(activity.getSupportFragmentManager(), "Nova_Poshta_dialog");
        }
        else
            saveVisit(activity, isDraft, isPaused, viewModel);
    }

    /**
     * A TargetActivity saves directly, with isDraft passed for both of its first two flags. Any
     * other host gets the save type and pause flag stored in the view model, then selects
     * VISIT_ACTIVITY_INDEX to leave the screen.
     */
    public static void saveVisit(ToolbarActivity activity, boolean isDraft, boolean isPaused, DrawerViewModel viewModel) {
        if (activity instanceof TargetActivity) {
            ((TargetActivity) activity).performSaveVisit(isDraft, isDraft, isPaused);
        } else {
            viewModel.setSaveVisitType(isDraft ? SAVE_VISIT_AS_DRAFT : SAVE_VISIT);
            viewModel.setPaused(isPaused);
            onActivitySelected(activity, VISIT_ACTIVITY_INDEX, viewModel);
        }
    }

    /**
     * Hosts that do not implement StartContentListener only show a toast; a BizActivity is
     * finished after content starts.
     */
    private static void startVisitContent(ToolbarActivity activity) {
        if (activity instanceof StartContentListener) {
            ((StartContentListener) activity).onStartContent(BizModel.getActive().getVisit().getOlCardId());
            if (activity instanceof BizActivity) {
                activity.finish();
            }
        } else {
            Toast.makeText(activity, "No access", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when a draft questionnaire exists and its dialog was shown. The card id falls
     * back to the view model's value when the active visit gives 0 or throws, and "not_found" is
     * the query's no-draft result.
     */
    private static boolean draftQuestionnaireWarning(ToolbarActivity activity, DrawerViewModel viewModel) {
        long olCardId = 0;
        try {
            olCardId = BizModel.getActive().getVisit().getOlCardId();
        }
        catch (RuntimeException e) {
            Log.d(TAG, "draftQuestionnaireWarning: " + e.getMessage());
        }
        if (olCardId == 0) {
            olCardId = viewModel.getOlCardId();
            Log.d(TAG, "draftQuestionnaireWarning: from viewModel olCardId = " + olCardId);
        }
        String activityWithDraft = DbQResponses.hasDraftQuestionnaire(olCardId);
        // When drafts are tied to a photo-report session, the dialog hides its save button, so
        // only going to the survey is left.
        boolean hasDraftResponsesWithPhotoReportSession = DbPhotoReportContentHelper.hasDraftResponsesWithPhotoReportSession(olCardId);
        if (!activityWithDraft.equals("not_found")) {
            ((OnNavigationDrawerListener) activity).onCloseNavigationPanel();
            DrawerUtil.DraftQRWarningDialog.getInstance(viewModel, activityWithDraft, hasDraftResponsesWithPhotoReportSession)
                    .show(activity.getSupportFragmentManager(), DraftQRWarningDialog.class.getSimpleName());
        }
        return !activityWithDraft.equals("not_found");
    }

    /**
     * Draft orders stop the chain with their dialog; otherwise it goes on to the two optional
     * confirmation steps. The query is called with 0.
     */
    private static boolean draftOrdersWarning(ToolbarActivity activity, DrawerViewModel viewModel) {
        if (DbOrdering.hasDraftOrderInVisit(0))
        {
            DraftOrderWarningDialog.getInstance(viewModel).show(activity.getSupportFragmentManager(), null);
            return true;
        }
        return finalSaveWarning(activity, viewModel);
    }

    /**
     * Shown only when visit-completion confirmation is enabled; otherwise it falls through to the
     * next step.
     */
    private static boolean finalSaveWarning(ToolbarActivity activity, DrawerViewModel viewModel) {
        if (UserPrefs.getObj().CONFIRMATION_OF_VISIT_COMPLETING.get()) {
            FinalSaveWarningDialog.getInstance(viewModel).show(activity.getSupportFragmentManager(), null);
            return true;
        }
        return finalSaveWarning2(activity, viewModel);
    }

    /**
     * Last step of the chain: false means nothing else blocks, and the caller saves.
     */
    private static boolean finalSaveWarning2(ToolbarActivity activity, DrawerViewModel viewModel) {
        if (UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
            FinalSaveWarningDialog2.getInstance(viewModel).show(activity.getSupportFragmentManager(), null);
            return true;
        }
        return false;
    }

    /**
     * Applies only when refusal reasons are enabled, the reason list is non-empty, and an ordering
     * activity is available. With orders taken, a chosen reason is cleared; with no orders and no
     * reason, the reason dialog is shown and true stops the save.
     */
    private static boolean hasNoOrdersWarning(ToolbarActivity activity, DrawerViewModel viewModel) {
        ArrayList<String> denialSet = OrderIncompletionReasons.getDenialList();
        if (UserPrefs.getObj().USE_REASONS_NOT_TAKE_ORDER.get() &&
                denialSet != null && denialSet.size() > 0 &&
                (null != DrawerUtil.getActivityModel("act_Ordering") ||
                null != DrawerUtil.getActivityModel("act_OrderingDistribution"))) {
            String curDenial = OrderIncompletionReasons.getDenial();
            if (OrderIncompletionReasons.hasOrders())
                OrderIncompletionReasons.clearSelectedDenial();
            else {
                if (null == curDenial || curDenial.isEmpty()) {
                    ((OnNavigationDrawerListener) activity).onCloseNavigationPanel();
                    OrderIncompletionReasons.getInstance()
                            .show(activity.getSupportFragmentManager(), null);
                    return true;
                } 
            }
        }
        return false;
    }

    /**
     * Returns the first activity that is both available and has the given id; null when the list
     * was never set or no available entry matches.
     */
    public static BizNavigator.ActivityModel getActivityModel(String activityId) {
        if (null != mActivityList) {
            for (BizNavigator.ActivityModel activityModel : mActivityList) {
                if (activityModel.isActivityAvailable() && activityModel.getActivityId().equals(activityId)) {
                    return activityModel;
                }
            }
        }
        return null;
    }

    private static final int CODE_FROM_QUICK_ORDER = 1;

    /**
     * Reports whether the host's rule check passed; see initOnCheckRulesListener.
     */
    public interface OnCheckRulesListener {
        void onCheckRulesFinished(boolean result);
    }

    /**
     * Warns about draft orders: one button jumps to the ordering activity, the other finalizes all
     * orders and continues the save. The view model sits in a static field, so the latest
     * getInstance call sets it for every instance.
     */
    public static class DraftOrderWarningDialog extends DialogFragment {
        private static DrawerViewModel mViewModel;

        /**
         * The fragment manager re-creates dialogs through this no-argument constructor, so it must
         * stay public.
         */
        public DraftOrderWarningDialog() { }

        public static DraftOrderWarningDialog getInstance(DrawerViewModel viewModel) {
            return new DraftOrderWarningDialog(viewModel);
        }

        private DraftOrderWarningDialog(DrawerViewModel viewModel) {
            mViewModel = viewModel;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.activity_dialog_order_draft)
                    .setNegativeButton(R.string.activity_dialog_goto, (dialog, which) -> {
                        if (mActivityList != null) {
                            // Rebuilds the drawer id. Counting starts at 1 because 0 is the visit
                            // item and grows only for available activities before the match.
                            // Example: an available A, an unavailable B, then act_Ordering gives
                            // id 2.
                            int id = 1;
                            for (BizNavigator.ActivityModel each : mActivityList) {
                                if (each.getActivityId().equals("act_Ordering")
                                        || each.getActivityId().equals("act_OrderingDistribution")) {
                                    onActivitySelected((ToolbarActivity) requireActivity(), id, mViewModel);
                                    break;
                                } else if (each.isActivityAvailable()) {
                                    id++;
                                }
                            }
                        }
                    });

            builder.setPositiveButton(R.string.target_activity_menu_save_visit, (dialog, i) -> {
                // All orders lose draft status before the save goes on, so the draft check does
                // not fire again; the next stop is the confirmation chain.
                DbOrdering.saveAllOrdersAsNotDraft();

                ToolbarActivity activity = (ToolbarActivity) requireActivity();
                if (finalSaveWarning(activity, mViewModel))
                    return;
                // Selects the visit item first, then saves with the same flags doSaveVisit uses.
                onActivitySelected(activity, 0, mViewModel);
                saveVisit(activity, false, false, mViewModel);
            });

            return builder.create();
        }
    }

    /**
     * Warns about draft questionnaire answers. Its static fields hold the view model, the activity
     * id with drafts, and the photo-report flag from the latest getInstance call.
     */
    public static class DraftQRWarningDialog extends DialogFragment {
        private static DrawerViewModel mViewModel;
        private static String mActivityWithDrafts;
        private static boolean mHasDraftResponsesWithPhotoReportSession;

        public DraftQRWarningDialog() { }

        private static DraftQRWarningDialog getInstance(DrawerViewModel viewModel, String activityWithDrafts, boolean hasDraftResponsesWithPhotoReportSession) {
            return new DraftQRWarningDialog(viewModel, activityWithDrafts, hasDraftResponsesWithPhotoReportSession);
        }

        private DraftQRWarningDialog(DrawerViewModel viewModel, String activityWithDrafts, boolean hasDraftResponsesWithPhotoReportSession) {
            mViewModel = viewModel;
            mActivityWithDrafts = activityWithDrafts;
            mHasDraftResponsesWithPhotoReportSession = hasDraftResponsesWithPhotoReportSession;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.activity_dialog_questionnaire_draft)
                    .setNegativeButton(R.string.activity_dialog_goto_survey, (dialog, which) -> {
                        if (mActivityList != null) {
                            // Same id reconstruction as in the order dialog, but matching the
                            // activity id reported as having drafts.
                            int id = 1;
                            for (BizNavigator.ActivityModel each : mActivityList) {
                                if (each.getActivityId().equals(mActivityWithDrafts)) {
                                    onActivitySelected((ToolbarActivity) requireActivity(), id, mViewModel);
                                    break;
                                } else if (each.isActivityAvailable()) {
                                    id++;
                                }
                            }
                        }
                    });
            if (!mHasDraftResponsesWithPhotoReportSession) {
                builder.setPositiveButton(R.string.target_activity_menu_save_visit, (dialog, i) -> {
                    ToolbarActivity activity = (ToolbarActivity) requireActivity();
                    // Continues the save chain at the draft-order step, skipping the checks
                    // already passed.
                    if (draftOrdersWarning(activity, mViewModel))
                        return;
                    onActivitySelected(activity, 0, mViewModel);
                    saveVisit(activity, false, false, mViewModel);
                });
            }

            return builder.create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            // Clearing the static view model on dismiss is why setDrawer reattaches it through
            // setViewModel when it finds this dialog.
            mViewModel = null;
            super.onDismiss(dialog);
        }

        public void setViewModel(DrawerViewModel viewModel) {
            mViewModel = viewModel;
        }
    }

    /**
     * Optional confirmation before the final save; confirming moves on to FinalSaveWarningDialog2
     * or saves.
     */
    public static class FinalSaveWarningDialog extends DialogFragment {
        private static DrawerViewModel mViewModel;

        public static FinalSaveWarningDialog getInstance(DrawerViewModel viewModel) {
            return new FinalSaveWarningDialog(viewModel);
        }

        public FinalSaveWarningDialog() { }

        private FinalSaveWarningDialog(DrawerViewModel viewModel) {
            mViewModel = viewModel;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // After the static field was cleared or never set, the dialog falls back to the
            // activity-scoped view model, the same instance setDrawer uses.
            if (mViewModel == null)
                mViewModel = new ViewModelProvider(requireActivity(), new ViewModelFactory()).get(DrawerViewModel.class);
            return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.label_outlet_task_confirmation)
                    .setMessage(R.string.target_activity_finalize_visit_title2)
                    .setNegativeButton(R.string.label_cancel, (dialog, id) -> dismiss())
                    .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                        ToolbarActivity activity = (ToolbarActivity) requireActivity();
                        if (finalSaveWarning2(activity, mViewModel))
                            return;
                        saveVisit(activity, false, false, mViewModel);
                    }).create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            mViewModel = null;
            super.onDismiss(dialog);
        }
    }

    /**
     * Final optional confirmation, shown when editing saved visits is denied; OK saves the visit
     * as final and not paused.
     */
    public static class FinalSaveWarningDialog2 extends DialogFragment{
        private static DrawerViewModel mViewModel;

        public static FinalSaveWarningDialog2 getInstance(DrawerViewModel viewModel) {
            return new FinalSaveWarningDialog2(viewModel);
        }

        public FinalSaveWarningDialog2() { }

        private FinalSaveWarningDialog2(DrawerViewModel viewModel) {
            mViewModel = viewModel;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Same activity-scoped fallback as in FinalSaveWarningDialog, for when the static
            // field is null.
            if (mViewModel == null)
                mViewModel = new ViewModelProvider(requireActivity(), new ViewModelFactory()).get(DrawerViewModel.class);
            return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.target_activity_finalize_visit_title)
                    .setMessage(R.string.target_activity_finalize_visit_msg)
                    .setNegativeButton(R.string.label_cancel, (dialog, id) -> dismiss())
                    .setPositiveButton(R.string.label_ok, (dialog, id) -> saveVisit((ToolbarActivity) requireActivity(), false, false, mViewModel))
                    .create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            mViewModel = null;
            super.onDismiss(dialog);
        }
    }
}
