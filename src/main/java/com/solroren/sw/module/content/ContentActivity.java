/*
 * Builds a tabbed content screen from intent extras. The tabs come either from a ready array of
 * EntityArg items or from separate content (target 0) and review (target 1) entity keys. Content
 * tabs with no rows are dropped unless empty tabs are requested. The remaining tabs feed a
 * ContentPagerAdapter behind a ViewPager, and the pager is refreshed when a download-finished
 * broadcast arrives while the screen is resumed. In photo report mode with external image
 * recognition on, back and home navigation can first show a dialog. Its OK button asks the
 * ContentDialogsViewModel to show the send dialog; its cancel button returns RESULT_OK with the
 * launching intent and finishes.
 */
package com.solroren.sw.module.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.dialog.OkCancelDialog;
import com.solroren.sw.corelib.ui.dialog.OkCancelDialogBuilder;
import com.solroren.sw.module.content.adapter.ContentPagerAdapter;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportInfo;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;

/**
 * Content screen
 */
public class ContentActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate and needShowDialog; when the entity set key is present,
     * the separate CDB and MDB keys are not read.
     */
    public static final String EXTRAS_KEY_SHOW_EMPTY_TABS = "ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS";
    public static final String EXTRAS_KEY_CDB_ENTITY_ID = "ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID";
    public static final String EXTRAS_KEY_CDB_ENTITY_TYPE_ID = "ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID";
    public static final String EXTRAS_KEY_OUTLET_ID = "ContentActivity.EXTRAS_KEY_OUTLET_ID";
    public static final String EXTRAS_KEY_MDB_ENTITY_ID = "ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID";
    public static final String EXTRAS_KEY_MDB_ENTITY_TYPE_ID = "ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID";
    public static final String EXTRAS_KEY_IS_REVIEW = "ContentActivity.EXTRAS_KEY_IS_REVIEW";
    public static final String EXTRAS_KEY_READ_ONLY_ID = "ContentActivity.EXTRAS_KEY_READ_ONLY_ID";
    public static final String EXTRAS_KEY_TITLE_NAME_RES = "ContentActivity.EXTRAS_KEY_TITLE_NAME_RES";
    public static final String EXTRAS_KEY_TITLE_NAME = "ContentActivity.EXTRAS_KEY_TITLE_NAME";
    public static final String EXTRAS_KEY_MDB_FILE_COUNT_LIMIT = "ContentActivity.EXTRAS_KEY_MDB_FILE_COUNT_LIMIT";
    public static final String EXTRAS_KEY_ENTITY_SET = "ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET";
    public static final String EXTRAS_KEY_PRESENTATION_CONTENT_FILE_FILTER = "ContentActivity.EXTRAS_KEY_PRESENTATION_CONTENT_FILE_FILTER";
    public static final String EXTRAS_PHOTO_REPORT_INFO = "ContentActivity.EXTRAS_PHOTO_REPORT_INFO";
    public static final String EXTRAS_PHOTO_FILE_TEMPLATE = "ContentActivity.EXTRAS_PHOTO_FILE_TEMPLATE";

    /**
     * Broadcast action that makes the pager reload its tabs; it is only received between onResume
     * and onPause.
     */
    public static final String CONTENT_DOWNLOAD_FINISHED = "com.solroren.sw.SWE.intent.action.CONTENT_DOWNLOAD_FINISHED";

    /**
     * One tag both shows the back-press dialog and finds it again after the activity is recreated.
     */
    private static final String TAG_IR_MESSAGE_DIALOG = "TAG_IR_MESSAGE_DIALOG";

    private ContentPagerAdapter mPagerAdapter;
    private ContentDialogsViewModel mContentDialogsViewModel;

    /**
     * Outlet id from the extras, defaulting to DbContent.WITHOUT_OL_ID; it is copied into each
     * separately built EntityArg and passed to the adapter.
     */
    private long mOutlet;
    /**
     * True only when the review entity is a questionnaire photo report and the user preference is
     * on; it gates the back-press dialog.
     */
    private boolean mUseExternalImageRecognition;
    private String mPhotoSufix = "";
    /**
     * Runs on the main thread, and mPagerAdapter is assigned in onCreate before onResume registers
     * this receiver, so it is set by the time a broadcast arrives.
     */
    private final BroadcastReceiver mContentResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CONTENT_DOWNLOAD_FINISHED.equals(intent.getAction()))
                mPagerAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_view);
        // Activity-scoped ViewModel that outlives configuration changes; showSendDialog posts the
        // request into it rather than opening anything here.
        mContentDialogsViewModel = new ViewModelProvider(this).get(ContentDialogsViewModel.class);

        String titleName = null;
        int titleNameRes = 0;
        String contentFileFilter = null;
        int photoReportFlag = 0;

        // Tab order is the insertion order, so a content tab always comes before the review tab.
        ArrayList<EntityArg> entityArgsArray = new ArrayList<>(1);

        Bundle extras = getIntent().getExtras();
        // Stays -1 on the entity-set path; only the separate-key path sets it, and it is later
        // compared with the Presentation type to decide whether tabs are hidden.
        int contentsType = -1;
        if (extras != null) {

            mPhotoSufix = extras.getString(EXTRAS_PHOTO_FILE_TEMPLATE, "");

            boolean showEmptyTabs = extras.getBoolean(EXTRAS_KEY_SHOW_EMPTY_TABS, false);
            Parcelable[] setParcelable = extras.getParcelableArray(EXTRAS_KEY_ENTITY_SET);
            mOutlet = extras.getLong(EXTRAS_KEY_OUTLET_ID, DbContent.WITHOUT_OL_ID);

            // With an entity set, photoReportFlag stays 0, so that path never hides tabs for a
            // photo report or enables the back-press dialog.
            if(setParcelable != null) {
                for(Parcelable item : setParcelable) {
                    // Every array item must be an EntityArg, or the cast throws
                    // ClassCastException.
                    EntityArg entityArg = (EntityArg)item;
                    // hasContent can only reject target 0 entries, so showEmptyTabs only decides
                    // whether empty content tabs are kept.
                    if(hasContent(entityArg) || showEmptyTabs)
                        entityArgsArray.add(entityArg);
                }
            }
            else {
                // content (target 0)
                String cdbEntityId = extras.getString(EXTRAS_KEY_CDB_ENTITY_ID);
                // getInt returns 0 when the key is absent.
                int cdbEntityType = extras.getInt(EXTRAS_KEY_CDB_ENTITY_TYPE_ID);
                contentsType = cdbEntityType;
                if (!TextUtils.isEmpty(cdbEntityId)) {
                    // Built with a type array, so hasContent uses the array overload of
                    // getCdbCount.
                    EntityArg entityArg = new EntityArg(0, cdbEntityId, new Integer[]{cdbEntityType});
                    entityArg.setOutlet(mOutlet);
                    if (hasContent(entityArg) || showEmptyTabs) {
                        entityArgsArray.add(entityArg);
                    }
                }

                // review (target 1)
                String mdbEntityId = extras.getString(EXTRAS_KEY_MDB_ENTITY_ID);
                int mdbEntityType = extras.getInt(EXTRAS_KEY_MDB_ENTITY_TYPE_ID);
                if (!TextUtils.isEmpty(mdbEntityId)) {
                    boolean isReview = extras.getBoolean(EXTRAS_KEY_IS_REVIEW, false);
                    boolean isReadOnly = extras.getBoolean(EXTRAS_KEY_READ_ONLY_ID, false);
                    int mdbFileCountLimit = extras.getInt(EXTRAS_KEY_MDB_FILE_COUNT_LIMIT, 0);

                    boolean isReadOnlyOrReview = isReadOnly || isReview;

                    // The review tab is added without a content check. The read-only flag combines
                    // both inputs: for example, isReview true and isReadOnly false gives a
                    // read-only entity.
                    EntityArg entityArg = new EntityArg(1, mdbEntityId, mdbEntityType, isReadOnlyOrReview, isReview, mdbFileCountLimit);
                    entityArg.setOutlet(mOutlet);
                    if (mdbEntityType == ContentTypes.QuestionnairePhotoReport.getValue()) {
                        photoReportFlag = 1;
                    }
                    if (photoReportFlag == 1) {
                        // The parcel may be absent, in which case the entity receives null.
                        entityArg.setPhotoReportInfo((PhotoReportInfo) extras.getParcelable(EXTRAS_PHOTO_REPORT_INFO));
                    }
                    entityArgsArray.add(entityArg);
                }
            }

            titleNameRes = extras.getInt(EXTRAS_KEY_TITLE_NAME_RES);
            titleName = extras.getString(EXTRAS_KEY_TITLE_NAME);

            contentFileFilter = extras.getString(EXTRAS_KEY_PRESENTATION_CONTENT_FILE_FILTER);

        }
        // Example: a photo report type with the preference on gives true; any other type gives
        // false without reading the preference.
        mUseExternalImageRecognition = photoReportFlag == 1 && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get();
        // Title priority: the explicit string, then the string resource id, then the default
        // content label.
        if (titleName == null) {
            if (titleNameRes != 0) {
                titleName = getString(titleNameRes);
            } else {
                titleName = getString(R.string.label_content);
            }
        }

        ActionBar ab = getSupportActionBar();
        // Photo report screens keep the action bar title they already have.
        if (ab != null && photoReportFlag != 1) {
            ab.setTitle(titleName);
        }

        TabLayout tabLayout = findViewById(R.id.content_tab_layout);
        ViewPager viewPager = findViewById(R.id.content_pager);

        // Only SalesWorks mode passes titleNameRes to the adapter.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
            mPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), entityArgsArray, mOutlet, titleNameRes, mPhotoSufix, contentFileFilter);
        else
            mPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), entityArgsArray, mOutlet, mPhotoSufix, contentFileFilter);
        viewPager.setAdapter(mPagerAdapter);

        // In SalesWorks mode, a presentation or photo report screen hides the tab strip; otherwise
        // the tabs are linked to the pager.
        if ((contentsType == ContentTypes.Presentation.getValue() || photoReportFlag == 1) && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
            tabLayout.setVisibility(View.GONE);
        else
            tabLayout.setupWithViewPager(viewPager);

        // A dialog still shown from before recreation is found by its tag and given the same OK
        // and cancel actions that showDialog sets.
        OkCancelDialog irMessageDialog = (OkCancelDialog) getSupportFragmentManager().findFragmentByTag(TAG_IR_MESSAGE_DIALOG);
        if (irMessageDialog != null) {
            irMessageDialog.setOnOkListener(v -> showSendDialog());
            irMessageDialog.setOnCancelListener(v -> setResult());
        }

        Logger.log(Event.Content, Activity.Create);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On Android 13 and later, the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mContentResultReceiver, new IntentFilter(CONTENT_DOWNLOAD_FINISHED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mContentResultReceiver, new IntentFilter(CONTENT_DOWNLOAD_FINISHED));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay in paired callbacks.
        unregisterReceiver(mContentResultReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.Content, Activity.Open);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false only for a target 0 entity whose content count is zero; for example, any
     * target 1 entity returns true without a query.
     */
    private boolean hasContent(EntityArg entityArg) {
        // An entity built with a type array is counted through the array overload; otherwise the
        // single type is used.
        if(entityArg.mEntityTypes != null) {
            if (entityArg.getEntityTarget() == 0 && DbContent.getCdbCount(entityArg.mEntityId, entityArg.mEntityTypes) == 0)
                return false;
        }
        else {
            if (entityArg.getEntityTarget() == 0 && DbContent.getCdbCount(entityArg.mEntityId, entityArg.mEntityType) == 0)
                return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back press: the dialog can intercept it; otherwise the result is set and the default
        // handling runs.
        if (mUseExternalImageRecognition && needShowDialog()) {
            showDialog();
        } else {
            setResult();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home button: after showing the dialog, control falls through to the final super
            // call.
            if (mUseExternalImageRecognition && needShowDialog()) {
                showDialog();
            } else {
                setResult();
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the extras again. The result is false for a review, for missing extras or for missing
     * photo report info; otherwise the helper decides.
     */
    private boolean needShowDialog() {
        boolean result = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isReview = extras.getBoolean(EXTRAS_KEY_IS_REVIEW, false);
            if (!isReview) {
                PhotoReportInfo info = extras.getParcelable(EXTRAS_PHOTO_REPORT_INFO);
                if (info != null) {
                    PhotoReportHelper helper = new PhotoReportHelper(info, isReview);
                    // Must run before showDialogOnBackPress, which reads the state this call
                    // refreshes.
                    helper.updateHasSmToSend();
                    result = helper.showDialogOnBackPress();
                }
            }
        }
        return result;
    }

    /**
     * Auto-dismissing dialog: OK routes through the ViewModel, and cancel ends the screen with a
     * result.
     */
    private void showDialog() {
        OkCancelDialogBuilder.builder(
                R.string.ir_content_form_back_message,
                R.string.ir_content_form_back_message_send,
                R.string.ir_content_form_back_message_exit)
                .setAutoDismiss(true)
                .setOkButtonListener(view -> showSendDialog())
                .setCancelButtonListener(view -> setResult())
                .build()
                .show(getSupportFragmentManager(), TAG_IR_MESSAGE_DIALOG);
    }

    /**
     * Logs the back event, returns RESULT_OK with the unchanged launching intent, then finishes.
     */
    private void setResult() {
        Logger.log(Event.Content, Activity.Back);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void showSendDialog() {
        mContentDialogsViewModel.showSendDialog();
    }

}
