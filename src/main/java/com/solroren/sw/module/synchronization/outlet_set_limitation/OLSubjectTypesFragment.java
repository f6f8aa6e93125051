/*
 * Lets the user limit which outlets are synchronized, by subject types, by chosen subjects and by
 * a territory map filter, and shows the selected count against the allowed maximum. Every change
 * made here or returned by a child screen through onActivityResult goes into sendRequest, which
 * asks the shared OLDataProxy to recompute the set. The proxy reports back through onRequestStart
 * and onRequestFinish. onRequestFinish stores the new counts in Preferences, redraws the header
 * and list, and resets the change flags. Two notifications, a timed over-limit banner and an
 * expandable error bar, are driven by fields that are saved and restored with the instance state.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.solroren.dbProviders.mainDb.synchronization.SubjectTypeModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class OLSubjectTypesFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, OLDataProxy.IRequestListener
{
    private static final String BUNDLE_KEY_LIMIT_NOTIFICATION_VISIBLE = "BUNDLE_KEY_LIMIT_NOTIFICATION_VISIBLE";
    private static final String BUNDLE_KEY_ERROR_NOTIFICATION_EXPANDED = "BUNDLE_KEY_ERROR_NOTIFICATION_EXPANDED";
    private static final String BUNDLE_KEY_ERROR_NOTIFICATION_TEXT = "BUNDLE_KEY_ERROR_NOTIFICATION_TEXT";
    private static final String BUNDLE_KEY_SUBJECT_SET_CHANGED = "BUNDLE_KEY_SUBJECT_SET_CHANGED";
    private static final String BUNDLE_KEY_CHECKED_ITEMS_ID = "BUNDLE_KEY_CHECKED_ITEMS_ID";
    private static final String BUNDLE_KEY_SYNC_INIT_DONE = "BUNDLE_KEY_SYNC_INIT_DONE";

    private static final int REQUEST_CODE_TYPES = 1;
    private static final int REQUEST_CODE_SUBJECTS = 2;
    private static final int REQUEST_CODE_MAPS = 1042;

    public static final String EXTRA_KEY_CHECKED_ITEM_IDS = "EXTRA_KEY_CHECKED_ITEM_IDS";
    public static final String EXTRA_KEY_SUBJECT_SET_CHANGED = "EXTRA_KEY_SUBJECT_SET_CHANGED";
    public static final String EXTRA_KEY_STARTED_FROM_SYNC = "EXTRA_KEY_STARTED_FROM_SYNC";
    public static final String EXTRA_KEY_FILTER_IS_CHANGED = "EXTRA_KEY_FILTER_IS_CHANGED";

    private static final int NOTIFICATION_SHOW_TIMEOUT = 6000;

    private static final int DIRECTION_LEFT = -1;
    private static final int DIRECTION_RIGHT = 1;
    private static final int DIRECTION_DOWN = 0;
    private static final int DIRECTION_NONE = 2;

    private static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();

    private static final int NOTIFICATION_LIMIT_HIDE_TIMEOUT = 2000;

    /**
     * Holds the subject type rows. It is rebuilt from OLDataProxy.createSubjectsTypesList after
     * each successful request.
     */
    private Adapter mAdapter;
    private ProgressDialogFragment mProgressDialog;
    private OLDataProxy mDataProxy;
    /**
     * Subject type ids picked in OLAddSubjectTypesActivity that have not been sent yet.
     * onRequestFinish empties it after a successful request.
     */
    private Set<Integer> mCheckedItems;
    private View mLimitExceededNotification;
    /**
     * Tracks whether the banner should show, separately from the view's own visibility. This lets
     * the state survive recreation and be replayed once the view is inflated.
     */
    private boolean mLimitExceededNotificationVisible = false;
    private View mErrorNotification;
    private TextView mHeader;
    private View mFABView;
    private TextView isUsed;
    private TextView mErrorNotificationDetailsButton;
    private TextView mErrorNotificationDetailsText;
    private ListView mListView;
    private boolean mErrorNotificationExpanded = false;
    /**
     * A null value means there is no error to show. Any other value is the message that the error
     * bar expands to.
     */
    private String mErrorNotificationText = null;
    /**
     * Starts true, so the first sendRequest on a fresh screen always reaches the proxy.
     */
    private boolean mDataSetChanged = true;
    /**
     * Set when a request finishes while the fragment is not resumed. onResume then dismisses the
     * progress dialog.
     */
    private boolean mPendingDismiss = false;
    private boolean mStartedFromSynchronization;
    private boolean mSyncInitDone;
    private boolean mMapsFilterChanged;
    private Handler mHandler = new Handler();
    /**
     * Posted with a NOTIFICATION_SHOW_TIMEOUT (6000 ms) delay by showLimitExceededNotification.
     * When it fires, it slides the banner down and out.
     */
    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            getActivity().runOnUiThread(()->{
                hideLimitExceededNotification(DIRECTION_DOWN);
            });
        }
    };


    /**
     * Clears the flag and cancels the pending auto-hide before anything else, so a fling or a
     * pause also stops the timer. DIRECTION_NONE hides the banner at once. Any other value picks a
     * slide animation: left, right, or bottom for DIRECTION_DOWN and any unknown value.
     */
    private void hideLimitExceededNotification(int direction)
    {
        mLimitExceededNotificationVisible = false;
        mHandler.removeCallbacks(mRunnable);
        if (mLimitExceededNotification != null && mLimitExceededNotification.getVisibility() == View.VISIBLE)
        {
            if (direction == DIRECTION_NONE)
            {
                mLimitExceededNotification.setVisibility(View.GONE);
            }
            else
            {
                int animId;
                switch (direction)
                {
                    case DIRECTION_LEFT:
                        animId = R.anim.ol_limit_notification_hide_to_left;
                        break;
                    case DIRECTION_RIGHT:
                        animId = R.anim.ol_limit_notification_hide_to_right;
                        break;
                    default:
                        animId = R.anim.ol_limit_notification_hide_to_bottom;
                        break;
                }
                Animation animation = AnimationUtils.loadAnimation(mLimitExceededNotification.getContext(), animId);
                animation.setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // The view stays VISIBLE while the animation runs and is only removed from
                        // layout when it ends.
                        mLimitExceededNotification.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                // Sets the run time in code to NOTIFICATION_LIMIT_HIDE_TIMEOUT, 2000 ms, whatever
                // duration the animation resource itself holds.
                animation.setDuration(NOTIFICATION_LIMIT_HIDE_TIMEOUT);
                mLimitExceededNotification.clearAnimation();
                mLimitExceededNotification.startAnimation(animation);
            }
        }
    }

    /**
     * The flag is set even when the view does not exist yet, so onCreateView can show the banner
     * later. Each call restarts the 6-second auto-hide timer.
     */
    private void showLimitExceededNotification()
    {
        mLimitExceededNotificationVisible = true;
        if (mLimitExceededNotification != null)
        {
            Animation animation = AnimationUtils.loadAnimation(mLimitExceededNotification.getContext(), R.anim.ol_limit_notification_show);
            animation.setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR);
            mLimitExceededNotification.clearAnimation();
            mLimitExceededNotification.startAnimation(animation);
            mLimitExceededNotification.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, NOTIFICATION_SHOW_TIMEOUT);
        }
    }

    /**
     * Safe to call before the view is inflated, because it does nothing while mErrorNotification
     * is null. The expanded state swaps both the button label and the chevron, and shows or hides
     * the detail text.
     */
    private void refreshErrorNotificationView()
    {
        if (mErrorNotification != null)
        {
            if (mErrorNotificationText == null)
            {
                mErrorNotification.setVisibility(View.GONE);
            }
            else
            {
                if (mErrorNotificationExpanded)
                {
                    mErrorNotificationDetailsButton.setText(R.string.label_ol_limit_sb_hide_details);
                    mErrorNotificationDetailsButton.setCompoundDrawablesWithIntrinsicBounds(0,0, com.solroren.sw.corelib.R.drawable._chevron_up, 0);
                    mErrorNotificationDetailsText.setText(mErrorNotificationText);
                    mErrorNotificationDetailsText.setVisibility(View.VISIBLE);
                }
                else
                {
                    mErrorNotificationDetailsButton.setText(R.string.label_ol_limit_sb_show_details);
                    mErrorNotificationDetailsButton.setCompoundDrawablesWithIntrinsicBounds(0,0, com.solroren.sw.corelib.R.drawable._chevron_down, 0);
                    mErrorNotificationDetailsText.setVisibility(View.GONE);
                }
                mErrorNotification.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_ol_limit_outlet_limitation;
    }

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
    }

    /**
     * On a fresh start it begins with an empty selection and sends a request immediately. On
     * recreation it restores the flags and the selection from the bundle instead. The progress
     * dialog is looked up by tag, so one left showing from before recreation is reused rather than
     * duplicated.
     */
    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle b)
    {
        FragmentActivity activity = getActivity();
        Intent intent = activity.getIntent();
        mStartedFromSynchronization = intent.getBooleanExtra(EXTRA_KEY_STARTED_FROM_SYNC, false);
        FragmentManager fm = activity.getSupportFragmentManager();
        mProgressDialog = (ProgressDialogFragment) fm.findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
        OLSubjectTypesActivity.DataHolderFragment dataHolder = (OLSubjectTypesActivity.DataHolderFragment) fm.findFragmentByTag(OLSubjectTypesActivity.DATA_HOLDER_FRAGMENT_TAG);
        // The proxy comes from the activity's data holder fragment, found by tag. The listener is
        // re-registered on it each time the view is created.
        mDataProxy = dataHolder.getDataProxy(activity.getApplication());
        mDataProxy.setOnRequestListener(this);
        Bundle data = b;
        if (data == null)
        {
            mCheckedItems = new HashSet<>();
            sendRequest();
        }
        else
        {
            mSyncInitDone = data.getBoolean(BUNDLE_KEY_SYNC_INIT_DONE, false);
            mDataSetChanged = data.getBoolean(BUNDLE_KEY_SUBJECT_SET_CHANGED, true);
            mLimitExceededNotificationVisible = b.getBoolean(BUNDLE_KEY_LIMIT_NOTIFICATION_VISIBLE, false);
            mErrorNotificationExpanded = b.getBoolean(BUNDLE_KEY_ERROR_NOTIFICATION_EXPANDED);
            mErrorNotificationText = b.getString(BUNDLE_KEY_ERROR_NOTIFICATION_TEXT);
            ArrayList<Integer> checkedIds = b.getIntegerArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID);
            mCheckedItems = checkedIds == null ? new HashSet<>() : new HashSet<>( checkedIds );
        }
        mAdapter = new Adapter( getActivity(), OLDataProxy.createSubjectsTypesList( true ));
        mFragmentToolbar.setTitle(R.string.label_ol_limit_outlet_limitation);
        inflater.inflate(R.layout.frg_ol_limit_subject_types, container, true);
        mLimitExceededNotification = container.findViewById(R.id.frg_ol_limit_subject_types_over_limit);
        // The detector only watches for flings. A fling with positive horizontal velocity slides
        // the banner out to the right, and any other fling slides it out to the left.
        mLimitExceededNotification.setOnTouchListener(new View.OnTouchListener()
        {
            GestureDetectorCompat detector = new GestureDetectorCompat(mLimitExceededNotification.getContext(), new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                {
                    hideLimitExceededNotification(velocityX > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT);
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                detector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the detector only observes
                // events.
                return false;
            }
        });
        // Replays a banner that was visible when the state was saved.
        if (mLimitExceededNotificationVisible)
            showLimitExceededNotification();
        mErrorNotification = container.findViewById(R.id.frg_ol_limit_subject_types_connection_error);
        // Shared by the details button and the detail text, so tapping either one toggles the
        // expansion.
        View.OnClickListener showError = view -> {
            mErrorNotificationExpanded = !mErrorNotificationExpanded;
            refreshErrorNotificationView();
        };
        mErrorNotificationDetailsButton = container.findViewById(R.id.frg_ol_limit_subject_types_details_button);
        mErrorNotificationDetailsButton.setOnClickListener(showError);
        mErrorNotificationDetailsText = container.findViewById(R.id.frg_ol_limit_subject_types_details_text);
        mErrorNotificationDetailsText.setOnClickListener(showError);
        container.findViewById(R.id.frg_ol_limit_subject_types_refresh_button).setOnClickListener(view -> sendRequest());
        refreshErrorNotificationView();
        mHeader = container.findViewById(R.id.frg_ol_limit_subject_types_header);
        refreshHeader();
        mListView = container.findViewById(R.id.frg_ol_limit_subject_types_list);
        mListView.setOnItemClickListener(this);
        // The map entry is inflated from the same layout as the list rows. It is then added as a
        // list header, which makes it the first row.
        View mapItem = inflater.inflate(R.layout.frg_ol_limit_subject_types_list_item, getListView());
        ((TextView)mapItem.findViewById(R.id.frg_ol_limit_subject_types_list_item_name)).setText(R.string.label_ol_limit_map);
        isUsed = mapItem.findViewById(R.id.frg_ol_limit_subject_types_list_item_count);
        // On a fresh start the "is used" label is left for onRequestFinish to fill in.
        if (b != null)
        {
            refreshMapItem();
        }
        mListView.addHeaderView(mapItem);
        mListView.setAdapter(mAdapter);
        mFABView = container.findViewById(R.id.frg_ol_limit_subject_types_add_fab);
        mFABView.setOnClickListener(view -> {
            Intent i = new Intent(getActivity(), OLAddSubjectTypesActivity.class);
            i.putIntegerArrayListExtra(EXTRA_KEY_CHECKED_ITEM_IDS, new ArrayList<>(mCheckedItems));
            startActivityForResult(i, REQUEST_CODE_TYPES);
        });
        // Drops every limit. It rebuilds the filter table, forgets the picked types and forces a
        // request by setting mDataSetChanged.
        container.findViewById(R.id.frg_ol_limit_subject_types_clear_fab).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OLDataProxy.recreateFilterTable();
                mCheckedItems.clear();
                mDataSetChanged = true;
                sendRequest();
            }
        });
    }

    @Override
    protected View getFABView()
    {
        return mFABView;
    }

    /**
     * Reads the current and maximum outlet counts from Preferences. When current is above max, it
     * shows the alert icon and highlight color, and pops the banner only if something changed
     * since the last successful request. Reopening an unchanged screen therefore does not show it
     * again.
     */
    private void refreshHeader()
    {
        int color;
        int current = Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.get();
        int max = Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.get();
        if (current > max)
        {
            color = getResources().getColor(com.solroren.sw.corelib.R.color.c__text_color_950);
            mHeader.setCompoundDrawablesWithIntrinsicBounds(com.solroren.sw.corelib.R.drawable._ic_alert_header, 0, 0, 0);
            if (mDataSetChanged || mMapsFilterChanged)
                showLimitExceededNotification();
        }
        else
        {
            color = getResources().getColor(com.solroren.sw.corelib.R.color._color_black_600);
            mHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
            mLimitExceededNotification.setVisibility(View.GONE);
        }
        // Masking with 0x00FFFFFF drops the alpha byte so the color can be formatted as RGB. For
        // example, 0xFF212121 becomes 0x212121.
        final String header   = getResources().getString(R.string.label_ol_limit_selected_outlets,
                color & 0x00FFFFFF, current, max);
        mHeader.setText(Html.fromHtml(header));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Dismissal was deferred because FragmentManager does not allow a dialog fragment to be
        // dismissed after state has been saved.
        if (mPendingDismiss)
        {
            mProgressDialog.dismiss();
            mPendingDismiss = false;
        }
    }

    @Override
    public void onPause()
    {
        // Hides the banner instantly and cancels its timer while the screen is not in front.
        hideLimitExceededNotification(DIRECTION_NONE);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_KEY_SYNC_INIT_DONE, mSyncInitDone);
        outState.putBoolean(BUNDLE_KEY_SUBJECT_SET_CHANGED, mDataSetChanged);
        outState.putIntegerArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID, new ArrayList<>( mCheckedItems ));
        // The flag is saved before the call below, because hiding resets it to false.
        outState.putBoolean(BUNDLE_KEY_LIMIT_NOTIFICATION_VISIBLE, mLimitExceededNotificationVisible);
        hideLimitExceededNotification(DIRECTION_NONE);
        outState.putBoolean(BUNDLE_KEY_ERROR_NOTIFICATION_EXPANDED, mErrorNotificationExpanded);
        outState.putString(BUNDLE_KEY_ERROR_NOTIFICATION_TEXT, mErrorNotificationText);
    }

    /**
     * The map header opens the territory map through the "TerritoryMapFilterIntent" data bridge,
     * handing over the current map filters. A subject type row opens OLSubjectsActivity for that
     * type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // the map header item has no adapter id
        if (id  == -1)
        {
            DataBridge bridge = ModuleManager.getInstance().getDataBridge("TerritoryMapFilterIntent");
            bridge.put("MAP_TYPE_FILTER", OLDataProxy.getMapTypeFilter());
            bridge.put("MAP_FILTER", OLDataProxy.getMapFilter());
            bridge.put("OL_SET_LIMIT", true);
            Intent intent = (Intent) bridge.getObject("INTENT", null);
            // Nothing is started if the bridge holds no intent.
            if (intent != null)
                startActivityForResult(intent, REQUEST_CODE_MAPS);
        }
        else
        {
            SubjectTypeModel item = (SubjectTypeModel) mListView.getItemAtPosition(position);
            Intent intent = new Intent(getActivity(), OLSubjectsActivity.class);
            intent.putExtra("BUNDLE_KEY_SUBJECT_TYPE", item.mSubjectTypeId);
            intent.putExtra("BUNDLE_KEY_SUBJECT_TYPE_NAME", item.mSubjectTypeName);
            startActivityForResult(intent, REQUEST_CODE_SUBJECTS);
        }
    }

    /**
     * Every result, cancelled or not, ends in sendRequest, which only contacts the proxy if
     * something is pending. For example, cancelling the type picker with nothing else changed
     * sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_SUBJECTS)
            {
                // ORed in, so an earlier change that has not been applied yet is not lost when a
                // later subjects screen reports no change.
                mDataSetChanged |= data.getBooleanExtra(EXTRA_KEY_SUBJECT_SET_CHANGED, false);
            }
            else if (requestCode == REQUEST_CODE_TYPES)
            {
                ArrayList<Integer> checkedIds = data.getIntegerArrayListExtra(EXTRA_KEY_CHECKED_ITEM_IDS);
                // Replaces the picked set wholesale with the list returned by the picker. A
                // missing list means none are picked.
                mCheckedItems = checkedIds == null ? new HashSet<>() : new HashSet<>( checkedIds );
            }
            else if (requestCode == REQUEST_CODE_MAPS)
            {
                mMapsFilterChanged = data.getBooleanExtra(EXTRA_KEY_FILTER_IS_CHANGED, false);
            }
        }
        sendRequest();
    }

    /**
     * Shows the "is used" label on the map row only while the map type filter is non-empty.
     */
    private void refreshMapItem()
    {
        String s = TextUtils.isEmpty(OLDataProxy.getMapTypeFilter()) ? "" : getResources().getString(R.string.label_ol_limit_is_used);
        isUsed.setText(s);
    }

    /**
     * Clears any shown error first. It then issues a request only if the subject set changed,
     * types are picked, or the map filter changed. The first argument is 1 until a request has
     * succeeded once and 2 after that. The ids go as a primitive array in HashSet order, or as
     * null when none are picked; for example, {5, 9} is sent as an int array holding 5 and 9.
     */
    private void sendRequest()
    {
        boolean checkedItemsNotEmpty = !mCheckedItems.isEmpty();
        mErrorNotificationText = null;
        refreshErrorNotificationView();
        if (mDataSetChanged || checkedItemsNotEmpty || mMapsFilterChanged)
        {
            int[] checkedIds = null;
            if (checkedItemsNotEmpty)
            {
                checkedIds = ArrayUtils.toPrimitive(mCheckedItems.toArray(new Integer[mCheckedItems.size()]));
            }
            mDataProxy.sendRequest(mSyncInitDone ? 2 : 1, checkedIds);
        }
    }

    @Override
    public void onRequestStart()
    {
        // Creates the dialog lazily. If it was recovered by tag in onCreateView, that instance is
        // reused.
        if (mProgressDialog == null)
            mProgressDialog = ProgressDialogFragment.getInstance();
        mProgressDialog.show(getActivity().getSupportFragmentManager(), ProgressDialogFragment.class.getSimpleName());
    }

    /**
     * The dialog is dismissed whether or not the request succeeded.
     */
    @Override
    public void onRequestFinish(boolean success, Integer newDataSetLength, Integer maxDataSetLength, String errorMessage)
    {
        if (mProgressDialog != null)
        {
            if (isResumed())
                mProgressDialog.dismiss();
            else
                mPendingDismiss = true;
        }
        if (success)
        {
            mErrorNotificationText = null;
            // The stored counts are updated only when the proxy returns a new length. Otherwise
            // refreshHeader shows the previous values.
            if (newDataSetLength != null)
            {
                Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.set(newDataSetLength);
                Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.set(maxDataSetLength);
            }
            // Must run before the flags below are reset. It uses mDataSetChanged and
            // mMapsFilterChanged to decide whether to show the over-limit banner.
            refreshHeader();
            mSyncInitDone = true;
            mDataSetChanged = false;
            mMapsFilterChanged = false;
            refreshMapItem();
            // The picked types have now been applied, so they are cleared and the list is reloaded
            // to show the new selected counts.
            mCheckedItems.clear();
            mAdapter.setItems( OLDataProxy.createSubjectsTypesList( true ) );
        }
        else if (!TextUtils.isEmpty(errorMessage))
        {
            mErrorNotificationText = errorMessage;
            refreshErrorNotificationView();
        }
    }

    /**
     * Always sets RESULT_OK and hides the banner. When the screen was opened from synchronization
     * and the selection is still over the limit, it shows the warning dialog and returns false.
     * Otherwise it returns true.
     */
    @Override
    public boolean onBackPress()
    {
        int newDataSetLength = Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.get();
        int maxDataSetLength = Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.get();
        getActivity().setResult(Activity.RESULT_OK);
        hideLimitExceededNotification(DIRECTION_NONE);
        if (mStartedFromSynchronization && newDataSetLength > maxDataSetLength)
        {
            WarningDialogFragment.getInstance().show(getActivity().getSupportFragmentManager(),
               WarningDialogFragment.class.getSimpleName());
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Indeterminate, with no way for the user to cancel it, shown while the proxy works. It is
     * only closed through dismiss in onRequestFinish or onResume.
     */
    public static final class ProgressDialogFragment extends DialogFragment
    {
        public static ProgressDialogFragment getInstance()
        {
            ProgressDialogFragment fr = new ProgressDialogFragment();
            fr.setCancelable(false);
            return fr;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            ProgressDialog dialog = new ProgressDialog(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getResources().getString(R.string.label_ol_limit_progress_dialog_message));
            dialog.setTitle(getResources().getString(R.string.label_ol_limit_progress_dialog_header));
            return dialog;
        }
    }

    /**
     * Asks the user to confirm leaving while over the limit. Both buttons finish the host
     * activity, with RESULT_OK for the positive button and RESULT_CANCELED for the negative one.
     */
    public static final class WarningDialogFragment extends DialogFragment
    {
        public static WarningDialogFragment getInstance()
        {
            WarningDialogFragment fr = new WarningDialogFragment();
            fr.setCancelable(true);
            return fr;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return new AlertDialog.Builder(requireActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        Activity parent = getActivity();
                        parent.setResult(Activity.RESULT_OK);
                        parent.finish();
                    })
                    .setNegativeButton(com.solroren.sw.corelib.R.string.label_cancel, (dialog, which) -> {
                        Activity parent = getActivity();
                        parent.setResult(Activity.RESULT_CANCELED);
                        parent.finish();
                    })
                    .setCancelable(false)
                    .setMessage(R.string.label_ol_limit_warning_dialog_message)
                    .setTitle(R.string.label_ol_limit_warning_dialog_title)
                    .create();
        }
    }

    /**
     * Caches the name and count views of a row. newView stores it as the view's tag so bindView
     * can skip repeated lookups.
     */
    private static final class ViewHolder
    {
        final TextView name;
        final TextView count;

        ViewHolder(View v)
        {
            name = v.findViewById(R.id.frg_ol_limit_subject_types_list_item_name);
            count = v.findViewById(R.id.frg_ol_limit_subject_types_list_item_count);
        }
    }

    private static final class Adapter extends EntityListAdapter<SubjectTypeModel>
    {
        public Adapter(Context context, List<SubjectTypeModel> items)
        {
            super(context, items);
        }

        /**
         * Uses the subject type id as the row id. onItemClick relies on this to tell type rows
         * apart from the map header.
         */
        @Override
        public long getItemId(int position)
        {
            return getItem(position).mSubjectTypeId;
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.frg_ol_limit_subject_types_list_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, int position)
        {
            SubjectTypeModel item = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.name.setText(item.mSubjectTypeName);
            // No count is shown when nothing is selected. Otherwise the number or the "is used"
            // label appears, depending on mShowCount. For example, a count of 3 with mShowCount
            // true shows "3", and with mShowCount false it shows the label.
            holder.count.setText(item.mSelectedCount > 0 ? (item.mShowCount ? Integer.toString(item.mSelectedCount) : mContext.getString(R.string.label_ol_limit_is_used)) : "");
        }
    }
}
