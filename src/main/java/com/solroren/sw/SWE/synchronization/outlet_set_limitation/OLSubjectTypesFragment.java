/*
 * Shows the subject types of the outlet set from a database cursor, a header comparing the
 * selected outlet count with the maximum allowed, and two notifications, one for exceeding the
 * limit and one for connection errors. onCreate takes the OLDataProxy from the activity's data
 * holder fragment and registers this fragment as its listener. sendRequest then drives the cycle:
 * onRequestStart shows a progress dialog, and onRequestFinish stores the counts in Preferences,
 * refreshes the header, resets the flags and requeries the cursor. Results from the add-types and
 * subjects activities update mCheckedItems or mDataSetChanged and send again. Flags, checked IDs
 * and notification state are saved to the bundle and restored in onCreate.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.ToolbarFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

import ra.dbengine.CursorOrder;

/**
 * Fragment to show list of subject types in Outlet Set Limitation. It will help user to navigate to
 * the subjects of the selected type.
 */
public class OLSubjectTypesFragment
        extends ToolbarFragment
        implements
        AdapterView.OnItemClickListener,
        OLDataProxy.IRequestListener {

    //Extra key for IDs of checked subject types, passed to and returned from OLAddSubjectTypesActivity
    public static final String EXTRA_KEY_CHECKED_ITEM_IDS = "EXTRA_KEY_CHECKED_ITEM_IDS";
    //Extra key of host activity intent. True if activity was started from Synchronization
    public static final String EXTRA_KEY_STARTED_FROM_SYNC = "EXTRA_KEY_STARTED_FROM_SYNC";
    //Extra key for activity result. True if set of subjects was changed
    public static final String EXTRA_KEY_SUBJECT_SET_CHANGED = "EXTRA_KEY_SUBJECT_SET_CHANGED";

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String BUNDLE_KEY_ERROR_NOTIFICATION_EXPANDED = "BUNDLE_KEY_ERROR_NOTIFICATION_EXPANDED";
    private static final String BUNDLE_KEY_ERROR_NOTIFICATION_TEXT = "BUNDLE_KEY_ERROR_NOTIFICATION_TEXT";
    private static final String BUNDLE_KEY_LIMIT_NOTIFICATION_VISIBLE = "BUNDLE_KEY_LIMIT_NOTIFICATION_VISIBLE";
    private static final String BUNDLE_KEY_CHECKED_ITEMS_ID = "BUNDLE_KEY_CHECKED_ITEMS_ID";
    private static final String BUNDLE_KEY_SYNC_INIT_DONE = "BUNDLE_KEY_SYNC_INIT_DONE";
    private static final String BUNDLE_KEY_SUBJECT_SET_CHANGED = "BUNDLE_KEY_SUBJECT_SET_CHANGED";

    /**
     * One interpolator shared by the show and hide animations of the limit notification.
     */
    private static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();

    //Request codes of started activities, also used as request types for the data proxy
    private static final int REQUEST_CODE_TYPES = 1;
    /**
     * sendRequest sends REQUEST_CODE_TYPES until the first successful request and
     * REQUEST_CODE_SUBJECTS after it, whichever activity has just returned.
     */
    private static final int REQUEST_CODE_SUBJECTS = 2;

    //Timeout to show notification and duration of hide animation
    private static final int NOTIFICATION_SHOW_TIMEOUT = 6000;
    /**
     * Used as the duration of the hide animation, in milliseconds, and overrides the duration in
     * the animation resource.
     */
    private static final int NOTIFICATION_LIMIT_HIDE_TIMEOUT = 2000;

    //Directions of hide animation
    private static final int DIRECTION_DOWN = 0;
    private static final int DIRECTION_LEFT = -1;
    private static final int DIRECTION_RIGHT = 1;
    /**
     * DIRECTION_NONE skips the animation and sets the view to GONE at once.
     */
    private static final int DIRECTION_NONE = 2;

    /**
     * Bound to the cursor opened from mCursorOrder, so DbBase.requery(mCursorOrder) refreshes the
     * list.
     */
    private Adapter mAdapter;
    /**
     * Kept by the data holder fragment so it outlives this fragment; each new instance registers
     * itself again as the listener.
     */
    private OLDataProxy mDataProxy;
    private CursorOrder mCursorOrder;
    private TextView mHeader;
    private View mFABView;

    //Limit notification group
    private View mLimitExceededNotification;
    /**
     * Records whether the notification should be showing, even before its view exists, and is
     * saved to the bundle.
     */
    private boolean mLimitExceededNotificationVisible = false;

    //Error notification group
    private View mErrorNotification;
    private TextView mErrorNotificationDetailsButton;
    private TextView mErrorNotificationDetailsText;
    /**
     * Toggled by taps on either the details button or the details text.
     */
    private boolean mErrorNotificationExpanded = false;
    //Error message to display in Error notification. Can be null. In this case no error will shown
    private String mErrorNotificationText = null;

    //Flag that current activity was started from Synchronization
    private boolean mStartedFromSynchronization;
    //True after the first successful request. Selects the request type sent to the data proxy
    private boolean mSyncInitDone;
    //Flag that set of subjects was changed. Initially true to do the first request
    // even if user didn't add or edit any types or subjects.
    private boolean mDataSetChanged = true;
    //Set of subject types IDs, that are used to create new Outlet Set or add to current set
    private Set<Integer> mCheckedItems;

    /**
     * Found by tag after recreation, otherwise null until the first onRequestStart.
     */
    private ProgressDialogFragment mProgressDialog;
    /**
     * Set when a request finishes while the fragment is not resumed, so the dismissal is done
     * later in onResume.
     */
    private boolean mPendingDismiss = false;

    /**
     * Runs mRunnable for the timed auto-hide of the limit notification.
     */
    private Handler mHandler = new Handler();
    /**
     * At most one is pending: show removes it before posting it again, and hide removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Switches to the UI thread before touching the notification view.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLimitExceededNotification(DIRECTION_DOWN);
                }
            });
        }
    };

    /**
     * Method to hide "You're over the limit" notification
     *
     * @param direction 0 - to move down
     *                  1 - to move right
     *                  -1 - to move left
     *                  2 - to remove view from layout immediately
     */
    private void hideLimitExceededNotification(int direction) {
        // The flag is cleared and the timer removed before the early return, so calling this on a
        // hidden or missing view still cancels the pending auto-hide.
        mLimitExceededNotificationVisible = false;
        mHandler.removeCallbacks(mRunnable);
        // Returns when the view is not inflated yet or is already hidden.
        if (mLimitExceededNotification == null || mLimitExceededNotification.getVisibility() != View.VISIBLE) {
            return;
        }

        // onPause, onSaveInstanceState and onBackPress use this immediate path.
        if (direction == DIRECTION_NONE) {
            mLimitExceededNotification.setVisibility(View.GONE);
            return;
        }

        int animationId;
        // DIRECTION_DOWN and any unknown value fall to the bottom animation.
        switch (direction) {
            case DIRECTION_LEFT:
                animationId = R.anim.ol_limit_notification_hide_to_left;
                break;
            case DIRECTION_RIGHT:
                animationId = R.anim.ol_limit_notification_hide_to_right;
                break;
            default:
                animationId = R.anim.ol_limit_notification_hide_to_bottom;
                break;
        }
        Animation anim =
                AnimationUtils.loadAnimation(mLimitExceededNotification.getContext(), animationId);
        anim.setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view stays VISIBLE while the animation plays and is set to GONE only when it
                // ends.
                mLimitExceededNotification.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim.setDuration(NOTIFICATION_LIMIT_HIDE_TIMEOUT);
        // Stops any running show animation so the hide starts from the current state.
        mLimitExceededNotification.clearAnimation();
        mLimitExceededNotification.startAnimation(anim);
    }

    /**
     * Method to show "You're over the limit" notification
     */
    private void showLimitExceededNotification() {
        // The flag is set even without a view, so onCreateView can show the notification once the
        // view exists.
        mLimitExceededNotificationVisible = true;
        if (mLimitExceededNotification != null) {
            Animation anim = AnimationUtils.loadAnimation(mLimitExceededNotification.getContext(),
                    R.anim.ol_limit_notification_show);
            anim.setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR);
            mLimitExceededNotification.clearAnimation();
            mLimitExceededNotification.startAnimation(anim);
            mLimitExceededNotification.setVisibility(View.VISIBLE);
            //Hide notification after NOTIFICATION_SHOW_TIMEOUT ms
            mHandler.removeCallbacks(mRunnable);
            // After 6000 ms the runnable hides the notification downward unless a swipe or another
            // hide came first.
            mHandler.postDelayed(mRunnable, NOTIFICATION_SHOW_TIMEOUT);
        }
    }

    /**
     * Method to refresh "Connection Error" notification state.
     */
    private void refreshErrorNotificationView() {
        // Before onCreateView the state stays in the fields and is applied later by onCreateView.
        if (mErrorNotification != null) {
            // A null text hides the whole notification; the expanded flag is kept for the next
            // error.
            if (mErrorNotificationText != null) {
                if (mErrorNotificationExpanded) {
                    mErrorNotificationDetailsButton.setText(R.string.label_ol_limit_sb_hide_details);
                    mErrorNotificationDetailsButton.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable._chevron_up, 0);
                    mErrorNotificationDetailsText.setText(mErrorNotificationText);
                    mErrorNotificationDetailsText.setVisibility(View.VISIBLE);
                } else {
                    mErrorNotificationDetailsButton.setText(R.string.label_ol_limit_sb_show_details);
                    mErrorNotificationDetailsButton.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable._chevron_down, 0);
                    mErrorNotificationDetailsText.setVisibility(View.GONE);
                }
                mErrorNotification.setVisibility(View.VISIBLE);
            } else {
                mErrorNotification.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The activity is read before super.onCreate, and its intent decides whether the screen
        // came from Synchronization.
        FragmentActivity activity = getActivity();
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        mStartedFromSynchronization =
                activity.getIntent().getBooleanExtra(EXTRA_KEY_STARTED_FROM_SYNC, false);

        FragmentManager fm = activity.getSupportFragmentManager();
        // After recreation the fragment manager restores the dialog, so this finds it; on a fresh
        // start it is null.
        mProgressDialog = (ProgressDialogFragment) fm.findFragmentByTag(
                ProgressDialogFragment.class.getSimpleName());
        // Needs OLSubjectTypesActivity to add the data holder fragment under
        // DATA_HOLDER_FRAGMENT_TAG before this fragment's onCreate runs.
        OLSubjectTypesActivity.DataHolderFragment dataHolder =
                (OLSubjectTypesActivity.DataHolderFragment) fm.findFragmentByTag(
                        OLSubjectTypesActivity.DATA_HOLDER_FRAGMENT_TAG);
        mDataProxy = dataHolder.getDataProxy();
        // After recreation this points the proxy's callbacks at the new fragment instance.
        mDataProxy.setOnRequestListener(this);

        // On a fresh start mDataSetChanged is true and the set is empty, so sendRequest sends
        // REQUEST_CODE_TYPES with null IDs.
        if (savedInstanceState == null) {
            mCheckedItems = new HashSet<>();
            sendRequest();
        } else {
            //Restore stored state
            mSyncInitDone = savedInstanceState.getBoolean(BUNDLE_KEY_SYNC_INIT_DONE, false);
            // Defaults to true, so a bundle without the key still leads to a request.
            mDataSetChanged = savedInstanceState.getBoolean(BUNDLE_KEY_SUBJECT_SET_CHANGED, true);
            //Restore "You're over the limit" notification state
            mLimitExceededNotificationVisible =
                    savedInstanceState.getBoolean(BUNDLE_KEY_LIMIT_NOTIFICATION_VISIBLE, false);
            //Restore "Connection Error" notification state
            mErrorNotificationExpanded =
                    savedInstanceState.getBoolean(BUNDLE_KEY_ERROR_NOTIFICATION_EXPANDED);
            // Null when no error was showing.
            mErrorNotificationText =
                    savedInstanceState.getString(BUNDLE_KEY_ERROR_NOTIFICATION_TEXT);
            List<Integer> items =
                    savedInstanceState.getIntegerArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID);
            // A missing list becomes an empty set.
            mCheckedItems = items == null ? new HashSet<Integer>() : new HashSet<>(items);
        }

        // Builds the cursor order once; the same order object is reused to requery after each
        // successful request.
        mCursorOrder = OLDataProxy.createSubjectsTypesList(true);
        mAdapter = new Adapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container,
                             @Nullable Bundle savedInstanceState) {
        // The toolbar title is set before the layout is inflated into the container.
        mFragmentToolbar.setTitle(R.string.label_ol_limit_outlet_limitation);

        //Inflate views
        inflater.inflate(R.layout.frg_ol_limit_subject_types, container, true);
        //Prepare "You're over the limit" notification
        mLimitExceededNotification = container.findViewById(
                R.id.frg_ol_limit_subject_types_over_limit);
        //Add possibility to hide message on swipe
        mLimitExceededNotification.setOnTouchListener(new View.OnTouchListener() {
            // One gesture detector per listener, built with the notification view's context.
            GestureDetectorCompat dt = new GestureDetectorCompat(mLimitExceededNotification.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2,
                                               float velocityX, float velocityY) {
                            // The sign of the horizontal velocity picks the side; a velocity of 0
                            // counts as a left swipe.
                            hideLimitExceededNotification(velocityX > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT);
                            return true;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dt.onTouchEvent(event);
                // Returns false so the listener does not consume touches; only flings act.
                return false;
            }
        });
        // A notification visible before recreation plays its show animation again and restarts the
        // 6000 ms timer.
        if (mLimitExceededNotificationVisible) {
            showLimitExceededNotification();
        }
        //Prepare "Connection Error" notification
        mErrorNotification = container.findViewById(
                R.id.frg_ol_limit_subject_types_connection_error);
        // Shared by the details button and the details text, so tapping either flips the expanded
        // state.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorNotificationExpanded = !mErrorNotificationExpanded;
                refreshErrorNotificationView();
            }
        };
        mErrorNotificationDetailsButton = (TextView) container.findViewById(
                R.id.frg_ol_limit_subject_types_details_button);
        mErrorNotificationDetailsButton.setOnClickListener(clickListener);
        mErrorNotificationDetailsText = (TextView) container.findViewById(
                R.id.frg_ol_limit_subject_types_details_text);
        mErrorNotificationDetailsText.setOnClickListener(clickListener);
        // Retry: sendRequest clears the error, then sends only if the data changed or type IDs are
        // pending.
        container.findViewById(R.id.frg_ol_limit_subject_types_refresh_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendRequest();
                    }
                });
        // Applies the error state restored in onCreate.
        refreshErrorNotificationView();

        mHeader = (TextView) container.findViewById(R.id.frg_ol_limit_subject_types_header);
        // mHeader and mLimitExceededNotification must be set before this call, because
        // refreshHeader uses both.
        refreshHeader();

        ListView listView = (ListView) container.findViewById(R.id.frg_ol_limit_subject_types_list);
        listView.setOnItemClickListener(this);
        // Shown in place of the list while the adapter has no rows.
        listView.setEmptyView(container.findViewById(R.id.frg_ol_limit_subject_types_empty_view));
        listView.setAdapter(mAdapter);

        //Prepare and process FAB
        mFABView = container.findViewById(R.id.frg_ol_limit_subject_types_add_fab);
        mFABView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current checked IDs; onActivityResult reads the updated set back
                // under the same key.
                Intent intent = new Intent(getActivity(), OLAddSubjectTypesActivity.class);
                intent.putIntegerArrayListExtra(
                        EXTRA_KEY_CHECKED_ITEM_IDS, new ArrayList<Integer>(mCheckedItems));
                startActivityForResult(intent, REQUEST_CODE_TYPES);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View getFABView() {
        return mFABView;
    }

    /**
     * Method to refresh header with count of selected and maximum available outlets
     */
    private void refreshHeader() {
        // Both counts come from Preferences, which onRequestFinish updates from the server
        // response.
        int outletsSelected = Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.get();
        int outletMaxAvail = Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.get();
        int color;
        // Only a strictly larger count is over the limit; 10 selected with 10 allowed takes the
        // normal branch.
        if (outletsSelected > outletMaxAvail) {
            color = getResources().getColor(R.color.c__text_color_950);
            mHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_alert_header, 0, 0, 0);
            // The notification is shown only when the data changed, for example after a request
            // that followed an edit, not on every header refresh.
            if (mDataSetChanged) {
                showLimitExceededNotification();
            }
        } else {
            color = getResources().getColor(R.color._color_black_600);
            mHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Hides at once without an animation when the count is within the limit.
            mLimitExceededNotification.setVisibility(View.GONE);
        }
        //Remove alpha in color
        color &= 0xFFFFFF;
        String msg = getResources().getString(R.string.label_ol_limit_selected_outlets,
                color, outletsSelected, outletMaxAvail);
        mHeader.setText(Html.fromHtml(msg));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a dismissal that onRequestFinish deferred while the fragment was not resumed.
        if (mPendingDismiss) {
            mProgressDialog.dismiss();
            mPendingDismiss = false;
        }
    }

    @Override
    public void onPause() {
        // Hides at once and cancels the pending auto-hide.
        hideLimitExceededNotification(DIRECTION_NONE);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save outlet set setting
        outState.putBoolean(BUNDLE_KEY_SYNC_INIT_DONE, mSyncInitDone);
        // Saving the flag lets a pending change still lead to a request after recreation.
        outState.putBoolean(BUNDLE_KEY_SUBJECT_SET_CHANGED, mDataSetChanged);
        //Save checked items
        outState.putIntegerArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID,
                new ArrayList<Integer>(mCheckedItems));
        //Save "You're over the limit" notification state
        outState.putBoolean(BUNDLE_KEY_LIMIT_NOTIFICATION_VISIBLE, mLimitExceededNotificationVisible);
        // Hides after storing the flag, so the saved value is the visibility from before the hide.
        hideLimitExceededNotification(DIRECTION_NONE);
        //Save "Connection Error" notification state
        outState.putBoolean(BUNDLE_KEY_ERROR_NOTIFICATION_EXPANDED, mErrorNotificationExpanded);
        outState.putString(BUNDLE_KEY_ERROR_NOTIFICATION_TEXT, mErrorNotificationText);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps to the model at that cursor row.
        OLDataProxy.SubjectTypeModel item = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), OLSubjectsActivity.class);
        intent.putExtra(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE, item.mSubjectTypeId);
        intent.putExtra(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE_NAME, item.mSubjectTypeName);
        // The result comes back in onActivityResult with REQUEST_CODE_SUBJECTS.
        startActivityForResult(intent, REQUEST_CODE_SUBJECTS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than OK changes nothing here, but sendRequest still runs and sends if a
        // change is pending.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SUBJECTS) {
                // A missing extra counts as unchanged. A change still unsent stays pending.
                mDataSetChanged |= data.getBooleanExtra(EXTRA_KEY_SUBJECT_SET_CHANGED, false);
            } else if (requestCode == REQUEST_CODE_TYPES) {
                // Replaces the checked set with the returned IDs; a null list empties it.
                List<Integer> items = data.getIntegerArrayListExtra(
                        OLSubjectTypesFragment.EXTRA_KEY_CHECKED_ITEM_IDS);
                mCheckedItems = items == null ? new HashSet<Integer>() : new HashSet<>(items);
            }
        }
        // Runs after every result; sendRequest decides whether anything is sent.
        sendRequest();
    }

    /**
     * Method to send request
     */
    private void sendRequest() {
        // Checked type IDs alone are enough to need a request.
        boolean hasTypesRequest = !mCheckedItems.isEmpty();
        // The error is cleared before the early return, so a retry that sends nothing still hides
        // it.
        mErrorNotificationText = null;
        refreshErrorNotificationView();
        // Nothing changed and no type IDs are waiting, so there is nothing to send.
        if (!mDataSetChanged && !hasTypesRequest) {
            return;
        }
        // For example, after a first success with types 3 and 5 checked, this sends
        // REQUEST_CODE_SUBJECTS and an int array of those IDs in HashSet order. On a fresh start
        // it sends REQUEST_CODE_TYPES and null.
        mDataProxy.sendRequest(mSyncInitDone ? REQUEST_CODE_SUBJECTS : REQUEST_CODE_TYPES,
                hasTypesRequest ? ArrayUtils.toPrimitive(mCheckedItems.toArray(new Integer[0])) : null);
    }

    //-----------------------------------------
    // IRequestListener implementation
    //-----------------------------------------

    /**
     * Method to handle start of server request. Progress dialog will be shown
     */
    @Override
    public void onRequestStart() {
        // Reuses a dialog restored by tag rather than creating a second one.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialogFragment.getInstance();
        }
        // The tag matches the lookup in onCreate, so the dialog is found again after recreation.
        mProgressDialog.show(getActivity().getSupportFragmentManager(),
                ProgressDialogFragment.class.getSimpleName());
    }

    /**
     * Method to handle result of server request. Progress dialog will be dismissed and
     * header or error notification refreshed.
     */
    @Override
    public void onRequestFinish(boolean isSuccessful, @Nullable Integer outletsToSync,
                                @Nullable Integer outletsAllowed, @Nullable String errMsg) {
        // The dialog can be dismissed directly only while resumed; otherwise onResume does it.
        if (mProgressDialog != null) {
            if (isResumed()) {
                mProgressDialog.dismiss();
            } else {
                mPendingDismiss = true;
            }
        }
        if (isSuccessful) {
            mErrorNotificationText = null;
            // The counts are stored only when outletsToSync is present; otherwise the header uses
            // the values already stored.
            if (outletsToSync != null) {
                Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.set(outletsToSync);
                Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.set(outletsAllowed);
            }
            // Runs before mDataSetChanged is cleared, so the limit notification can show for the
            // request that followed a change.
            refreshHeader();
            mSyncInitDone = true;
            mDataSetChanged = false;
            // Clearing the IDs keeps the next sendRequest from sending the same types again.
            mCheckedItems.clear();
            // Reloads the cursor so the list shows the new selected counts.
            DbBase.requery(mCursorOrder);
        } else if (!TextUtils.isEmpty(errMsg)) {
            mErrorNotificationText = errMsg;
            refreshErrorNotificationView();
        }
    }

    /**
     * Handle Back press
     *
     * @return true if leaving the screen is allowed, false if the warning dialog was shown.
     */
    public boolean onBackPress() {
        int outletsSelected = Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.get();
        int outletMaxAvail = Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.get();
        // The result is set to OK first; the warning dialog's NO button changes it to canceled.
        getActivity().setResult(Activity.RESULT_OK);
        hideLimitExceededNotification(DIRECTION_NONE);
        // The warning appears only when the screen came from Synchronization and the selection is
        // over the limit.
        if (mStartedFromSynchronization && (outletsSelected > outletMaxAvail)) {
            WarningDialogFragment.getInstance().show(getActivity().getSupportFragmentManager(),
                    WarningDialogFragment.class.getSimpleName());
            // Returning false keeps the screen open; the dialog's buttons finish the activity.
            return false;
        }
        return true;
    }

    //-----------------------------------------
    // Inner classes
    //-----------------------------------------

    /**
     * Dialog to warn user that count of selected outlets in Outlet Set is greater than maximum allowed.
     * Both buttons finish the activity: YES keeps the OK result, NO sets the result to canceled.
     */
    public static final class WarningDialogFragment
            extends DialogFragment {

        /**
         * Shown by onBackPress when leaving from Synchronization with more outlets selected than
         * allowed.
         */
        public static WarningDialogFragment getInstance() {
            WarningDialogFragment dialog = new WarningDialogFragment();
            dialog.setCancelable(true);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.label_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finishes with the OK result already set in onBackPress.
                                    getActivity().finish();
                                }
                            })
                    .setNegativeButton(R.string.label_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity activity = getActivity();
                                    // Replaces the OK result so the caller sees the screen as
                                    // canceled.
                                    activity.setResult(Activity.RESULT_CANCELED);
                                    activity.finish();
                                }
                            })
                    .setCancelable(false)
                    .setMessage(R.string.label_ol_limit_warning_dialog_message)
                    .setTitle(R.string.label_ol_limit_warning_dialog_title)
                    .create();
        }
    }

    /**
     * Non-cancelable progress dialog shown during a request and dismissed only in onRequestFinish
     * or, if deferred, in onResume.
     */
    public static final class ProgressDialogFragment
            extends DialogFragment {

        public static ProgressDialogFragment getInstance() {
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.setCancelable(false);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            // Indeterminate because the request reports no progress.
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getResources().getString(R.string.label_ol_limit_progress_dialog_message));
            dialog.setTitle(getResources().getString(R.string.label_ol_limit_progress_dialog_header));
            return dialog;
        }
    }

    /**
     * ViewHolder class
     */
    private static final class ViewHolder {
        final TextView name;
        final TextView count;

        /**
         * Views are looked up once per row and reused through the row's tag.
         */
        ViewHolder(View row) {
            name = (TextView) row.findViewById(R.id.frg_ol_limit_subject_types_list_item_name);
            count = (TextView) row.findViewById(R.id.frg_ol_limit_subject_types_list_item_count);
        }
    }

    /**
     * Adapter for current fragment to show list of subject types
     */
    private static final class Adapter
            extends DbCollectionAdapter<OLDataProxy.SubjectTypeModel> {

        /**
         * The cursor comes from DbBase.open(mCursorOrder) in onCreate.
         */
        public Adapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // Inflated with attachToRoot false, so the list attaches the row itself.
            View row = LayoutInflater.from(mContext).inflate(
                    R.layout.frg_ol_limit_subject_types_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(row);
            // bindView reads the holder back from this tag.
            row.setTag(viewHolder);
            return row;
        }

        @Override
        protected void bindView(final View view, int position) {
            // The model is read from the cursor row at this position.
            OLDataProxy.SubjectTypeModel item = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.name.setText(item.mSubjectTypeName);
            //Empty count when nothing is selected
            holder.count.setText(
                    item.mSelectedCount > 0 ? Integer.toString(item.mSelectedCount) : "");
        }
    }
}
