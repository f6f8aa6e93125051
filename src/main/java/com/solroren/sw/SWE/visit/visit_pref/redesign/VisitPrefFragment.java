/*
 * Shows and edits the settings of one visit: the outlet's name and address, availability reason,
 * distribution mode, visit type, customer and comment. onCreate reads the card ID, the outlet ID
 * and the visit mode from the arguments. onCreateView then fills each spinner from the database
 * and preselects it from the visit held by the host activity's BizModel. onItemSelected writes
 * every later choice back into that same visit and then calls the activity's updateState().
 * onResume runs after the views are built and relies on their state: it may open the previous
 * visit's order comment once, and on its first run it sets the visit's distribution mode from
 * preferences.
 */
package com.solroren.sw.SWE.visit.visit_pref.redesign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.db.units.DbVisitTypes;
import com.solroren.sw.SWE.visit.navigation.VisitDocumentCommentDialog;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizOutlet;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.db.collection.Column;

/**
 * Each of the four spinners reports to this one listener, and the branch is chosen by the
 * spinner's view ID. The comment field and the info icon share the same click handler.
 */
public class VisitPrefFragment extends ToolbarFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private VisitPrefActivity mActivity;

    private TextView mOutletName;
    private TextView mOutletAddress;

    private LinearLayout mCustomersSections;
    private Spinner mSpinnerCustomers;
    private Spinner mSpinnerAvailability;
    private Spinner mSpinnerDistribution;
    private Spinner mSpinnerVisitType;

    /**
     * Read from preferences in onCreate. The value -1 is treated as "no recommended mode": the
     * absence flag is then read from preferences and the spinner is left enabled.
     */
    private int mRecommendedOrderDistrMode;
    /**
     * Starts as true in the constructor. It is replaced from preferences only when the recommended
     * mode is -1, and it selects which distribution mode list is queried.
     */
    private boolean mIsDistributionAbsencePresent;
    private boolean mStartFromTarget;
    /**
     * Makes the override in onResume happen once per fragment instance, so later resumes keep
     * whatever mode the user picked.
     */
    private boolean mDistributionModeInitialized;

    private EditText mComment;
    private ImageView mInfoImageView;
    /**
     * ID of the outlet's earlier visit card. It is -1 when DbVisitPref reports none, and in that
     * case the info icon stays hidden.
     */
    private long mOldOlCardId;
    /**
     * True only when an earlier visit exists and its order comment is non-empty. It is set in
     * initComment and gates both the icon click and the automatic dialog.
     */
    private boolean mInfoButtonVisable;
    private String mVisitComment;
    /**
     * Keeps -1 until initComment copies the visit's comment destination. It is then passed to the
     * comment dialog, so the dialog opens with the current choice.
     */
    private int mSelectedCommentDestination = -1;
    private boolean mVisitEditMode;
    private boolean mVisitRestoreMode;

    private long mOlCardId;
    private long mOutletId;
    /**
     * Tag under which the previous-comments dialog is added. initPreviousVisitOrderCommentDialog
     * looks it up so that a dialog already restored by the FragmentManager is not shown a second
     * time.
     */
    private static String PREVIOUS_VISIT_ORDER_COMMENTS_DIALOG_TAG = "PREVIOUS_VISIT_ORDER_COMMENTS_DIALOG_TAG";
    private static String PREVIOUS_VISIT_ORDER_COMMENTS_DIALOG_SHOWN = "PREVIOUS_VISIT_ORDER_COMMENTS_DIALOG_SHOWN";
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so the automatic dialog opens at most
     * once even when the fragment is recreated.
     */
    private boolean mIsPreviousVisitOrderCommentDialogShown = false;

    public VisitPrefFragment() {
        super();
        mIsDistributionAbsencePresent = true;
        mShowCommonMenuToolbar = false;
    }

    /**
     * Callback with a single method, updateState(). onItemSelected calls updateState() on
     * mActivity after handling every selection.
     */
    public interface VisitPrefUpdateStateListener {
        void updateState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by VisitPrefActivity. Any other host
        // fails here with a ClassCastException.
        mActivity = (VisitPrefActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onItemSelected() skips a selection reported once detached. getBizModel()
        // cannot be used after this point.
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!mStartFromTarget) {
            // Visits started from a target never auto-show the earlier comment. This needs
            // initComment to have run in onCreateView, because mInfoButtonVisable is false until
            // then.
            initPreviousVisitOrderCommentDialog();
        }

        // The first resume overwrites the visit's distribution mode with the capture mode from
        // preferences. The spinner selection is not touched here.
        if (getBizModel().getVisit() != null && !mDistributionModeInitialized) {
            getBizModel().getVisit().setDistributionMode(Preferences.getObj()
                    .getDistributionCaptureMode());
            mDistributionModeInitialized = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mOlCardId = bundle.getLong("KEY_OLCARD_ID");
        mOutletId = bundle.getLong("KEY_OUTLET_ID");
        // Visit mode 2 turns on edit mode and 3 turns on restore mode. Any other value leaves both
        // off, and the fragment then behaves as for a new visit.
        mVisitEditMode = bundle.getInt("KEY_VISIT_MODE") == 2;
        mVisitRestoreMode = bundle.getInt("KEY_VISIT_MODE") == 3;
        mRecommendedOrderDistrMode = Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get();
        if (mRecommendedOrderDistrMode == -1) {
            mIsDistributionAbsencePresent = Preferences.getObj().getIsDistributionAbsencePresent();
        }
        mStartFromTarget = bundle.getBoolean("key_mode_new_visit", false);
        // Without saved state, the flag keeps its initial false, so the automatic dialog may open.
        if (savedInstanceState != null) {
            mIsPreviousVisitOrderCommentDialogShown = savedInstanceState.getBoolean(PREVIOUS_VISIT_ORDER_COMMENTS_DIALOG_SHOWN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(PREVIOUS_VISIT_ORDER_COMMENTS_DIALOG_SHOWN, mIsPreviousVisitOrderCommentDialogShown);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The toolbar inherited from ToolbarFragment is hidden, because this screen shows only the
        // inflated preferences layout.
        mFragmentToolbar.setVisibility(View.GONE);
        View view = inflater.inflate(R.layout.frg_visit_preferences, container, false);

        mOutletName = view.findViewById(R.id.frg_visit_preferences_outlet_name);
        mOutletAddress = view.findViewById(R.id.frg_visit_preferences_outlet_address);
        mCustomersSections = view.findViewById(R.id.frg_visit_preferences_customer_section);
        mSpinnerCustomers = view.findViewById(R.id.frg_visit_preferences_customer);
        mSpinnerAvailability = view.findViewById(R.id.frg_visit_preferences_availability);
        mSpinnerDistribution = view.findViewById(R.id.frg_visit_preferences_distribution);
        mComment = view.findViewById(R.id.frg_visit_preferences_comment);
        mInfoImageView = view.findViewById(R.id.frg_visit_preferences_comment_info);
        mSpinnerVisitType = view.findViewById(R.id.frg_visit_preferences_visit_type);

        view.findViewById(R.id.frg_visit_preferences_visit_type_container).setVisibility(
                Preferences.getObj().getShowVisitType() ? View.VISIBLE : View.GONE);

        container.addView(view);

        // Without a visit, none of the spinners gets an adapter or a listener and the info icon
        // stays disabled. onItemSelected is then never reached, so it cannot dereference a null
        // visit.
        if (getBizModel().getVisit() != null) {
            populateData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_visit_preferences_comment_info:
                if(mInfoButtonVisable) {
                    showPreviousComments();
                }
                break;

            case R.id.frg_visit_preferences_comment:
                // Opens the comment editor with the current text and destination. With this
                // fragment set as its target, the dialog can hand its result back, for example
                // through setCommentValue.
                VisitDocumentCommentDialog dialog = VisitDocumentCommentDialog.newInstance(0,
                        mComment.getText().toString(), mSelectedCommentDestination);
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // A Spinner also reports its initial selection after layout. Because of that, this runs
        // once per spinner when the screen first appears, writing the preselected values back into
        // the visit. A selection can be reported after onDetach(), when there is no visit to write.
        if (mActivity == null)
            return;
        final BizModel bizModel = getBizModel();
        switch (parent.getId()) {
            case R.id.frg_visit_preferences_customer:
                int customerId = Integer.valueOf(((SimpleSpinnerModelStr) mSpinnerCustomers
                        .getAdapter().getItem(position)).mId);
                bizModel.getVisit().setCustId(customerId);
                break;
            case R.id.frg_visit_preferences_availability:
                int reasonId = Integer.valueOf(((SimpleSpinnerModelStr) mSpinnerAvailability
                        .getAdapter().getItem(position)).mId);
                bizModel.getVisit().setReasonId(reasonId);
                // Reason 0 marks the visit as accessible and any other reason marks it as
                // inaccessible. For example, selecting the row with ID "3" stores reasonId 3 and
                // sets inaccessible to true.
                bizModel.getVisit().setInaccessible(reasonId != 0);
                break;
            case R.id.frg_visit_preferences_distribution:
                final int newDistributionMode = Integer.valueOf(((SimpleSpinnerModelStr) mSpinnerDistribution
                        .getAdapter().getItem(position)).mId);
                final int previousDistributionMode = bizModel.getVisit().getDistributionMode();

                // If the mode is unchanged, for example when the spinner reports its preselected
                // row or when the "No" button below resets it, nothing is written.
                if (previousDistributionMode != newDistributionMode) {
                    // When distribution facings were already recorded for this card, changing the
                    // mode needs confirmation. Until the user answers, the visit keeps the old
                    // mode, even though updateState() has already run after the break.
                    if (DbVisitPref.wasDistributionFacingPerformed(mOlCardId)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getToolbarActivity());
                        builder.setTitle(R.string.c_msg_attention);
                        builder.setMessage(R.string.msg_distribution_change_type);
                        builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Confirming deletes the recorded distribution data before the new
                                // mode is stored, so the recorded data and the stored mode do not
                                // disagree.
                                DbVisitPref.clearDistribution(mOlCardId);
                                bizModel.getVisit().setDistributionMode(newDistributionMode);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining moves the spinner back to the old mode's row. The
                                // selection report that follows finds the modes equal and changes
                                // nothing.
                                int previousPosition = ((SimpleSpinnerAdapter) mSpinnerDistribution.getAdapter())
                                        .getItemPositionByID(String.valueOf(previousDistributionMode));
                                mSpinnerDistribution.setSelection(previousPosition);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // Not cancelable, so the dialog can only be closed with Yes or No, and the
                        // spinner and the visit are brought back into agreement.
                        dialog.setCancelable(false);
                        dialog.show();
                        break;
                    } else {
                        bizModel.getVisit().setDistributionMode(newDistributionMode);
                    }
                }
                break;
            case R.id.frg_visit_preferences_visit_type:
                int visitTypeId = Integer.valueOf
                        (((SimpleSpinnerModelStr) mSpinnerVisitType.getAdapter().getItem(position))
                                .mId);
                bizModel.getVisit().setVisitTypeId(visitTypeId);
                break;
        }
        mActivity.updateState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Flags the visit type spinner when its selected row shows empty text. For five seconds the
     * row shows the prompt string in red with an error marker, and the device vibrates for 500 ms.
     * The runnable then clears the text and the marker.
     */
    public void checkVisitTypeSpinnerState() {
        View selectedView = mSpinnerVisitType.getSelectedView();
        if (selectedView != null && selectedView instanceof TextView) {
            final TextView selectedTextView = (TextView) selectedView;
            if (selectedTextView.getText().equals("")) {
                String errorString = selectedTextView.getResources()
                        .getString(R.string.msg_document_pref_visit_type);
                selectedTextView.setError("");
                selectedTextView.setTextColor(Color.RED);
                selectedTextView.setText(errorString);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectedTextView.setError(null);
                        selectedTextView.setText("");
                    }
                }, 5000);

                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
            }
        }
    }

    /**
     * Updates the EditText, the local destination and the visit together, so the next time the
     * comment dialog opens it starts from the values just stored.
     */
    public void setCommentValue(String comments, int selectedDestination) {
        mComment.setText(comments);
        getBizModel().getVisit().setComments(comments);
        mSelectedCommentDestination = selectedDestination;
        getBizModel().getVisit().setCommentsDestination(selectedDestination);
    }

    /**
     * The tag given here is the one initPreviousVisitOrderCommentDialog checks for.
     */
    private void showPreviousComments() {
        PreviousVisitOrderCommentsDialog.newInstance(mVisitComment)
                .show(getFragmentManager(), PREVIOUS_VISIT_ORDER_COMMENTS_DIALOG_TAG);
    }

    /**
     * Called only from onCreateView with a non-null visit. initComment must run before onResume,
     * which reads the mInfoButtonVisable flag it sets.
     */
    private void populateData() {
        initOutletNameAndAddress();
        initAvailabilitySpinner();
        initDistributionSpinner();
        initComment();
        initCustomerSpinner();
        initVisitTypeSpinner();
    }

    /**
     * The database cursor lists the distribution modes and depends on the absence flag. The
     * listener is attached before setSelection, so the preselected row is also reported to
     * onItemSelected.
     */
    private void initDistributionSpinner() {
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getToolbarActivity(),
                DbBase.open(DbVisitPref.getDistributionModeList(mIsDistributionAbsencePresent)),
                SimpleSpinnerModelStr.class);
        mSpinnerDistribution.setAdapter(adapter);
        mSpinnerDistribution.setOnItemSelectedListener(this);

        int selection = 0;
        int orderMode = Preferences.getObj().I_ORDER_MODE.get();
        // Target-started and edited visits show the visit's stored mode. The spinner is locked
        // only when the order mode is 1 and a recommended mode is set.
        if (mStartFromTarget || mVisitEditMode) {
            if (orderMode == 1 && mRecommendedOrderDistrMode != -1) {
                mSpinnerDistribution.setEnabled(false);
            }
            selection = adapter.getItemPositionByID(String.valueOf(getBizModel().getVisit()
                    .getDistributionMode()));
        } else {
            // For other visits, the preference default and the recommended mode are used directly
            // as row positions. For example, order mode 1 with recommended mode 2 selects position
            // 2 and disables the spinner. Order mode 0 uses I_DISTR_CAPTURE_DEFAULT. Any other
            // order mode with a recommended mode set keeps position 0.
            if (orderMode == 0 ||
                    mRecommendedOrderDistrMode == -1) {
                selection = Preferences.getObj().I_DISTR_CAPTURE_DEFAULT.get();
            }
            if (orderMode == 1 && mRecommendedOrderDistrMode != -1) {
                selection = mRecommendedOrderDistrMode;
                mSpinnerDistribution.setEnabled(false);
            }
        }
        mSpinnerDistribution.setSelection(selection);
    }

    private void initOutletNameAndAddress() {
        mOutletName.setText(DbBizOutlet.getOutletName(mOutletId));
        mOutletAddress.setText(DbBizOutlet.getOutletAddress(mOutletId));
    }

    private void initVisitTypeSpinner() {
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getToolbarActivity(),
                DbVisitTypes.getVisitTypesList(mOutletId),
                SimpleSpinnerModelStr.class);
        mSpinnerVisitType.setAdapter(adapter);

        int selection = 0;
        // New visits start on the first visit type row. Target-started or edited visits show the
        // row whose ID matches the visit's stored type.
        if (mStartFromTarget || mVisitEditMode) {
            selection = adapter.getItemPositionByID(String.valueOf(getBizModel().getVisit()
                    .getVisitTypeId()));
        }

        mSpinnerVisitType.setSelection(selection);

        // visit type can be change only for not start from target visits
        mSpinnerVisitType.setOnItemSelectedListener(this);
        // Even for target-started visits, the spinner stays editable when the selection landed on
        // position 0. For example, a stored type found at position 2 locks it, while a type at
        // position 0 leaves it open.
        mSpinnerVisitType.setEnabled(!mStartFromTarget || selection == 0);
    }

    private void initCustomerSpinner() {
        final SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getToolbarActivity(),
                DbCustomers.getVisitCustomers(mOutletId),
                SimpleSpinnerModelStr.class);

        // With zero or one customer, no adapter or listener is set and the section keeps its
        // layout visibility, so the visit's customer ID is not written from here.
        if (adapter.getCount() > 1) {
            mSpinnerCustomers.setAdapter(adapter);
            mSpinnerCustomers.setOnItemSelectedListener(this);

            int selection = adapter.getItemPositionByID(String.valueOf(getBizModel().getVisit()
                    .getCustId()));
            // When the visit's customer is not in the list, the outlet's current customer is
            // preselected instead.
            if (selection == -1) {
                selection = adapter.getItemPositionByID(
                        String.valueOf(DbCustomers.getCurrentOutletCustomerId(mOutletId)));
            }
            mSpinnerCustomers.setSelection(selection);
            mCustomersSections.setVisibility(View.VISIBLE);

            // customer can be changed only for new visits not started from target
            mSpinnerCustomers.setEnabled(!mStartFromTarget && !mVisitRestoreMode && !mVisitEditMode);
        }
    }

    private void initAvailabilitySpinner() {
        BizModel bizModel = getBizModel();
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getToolbarActivity(),
                DbBase.open(DbVisitPref.getAvailabilityList()),
                SimpleSpinnerModelStr.class);
        mSpinnerAvailability.setAdapter(adapter);
        // The preselected reason row is the one whose ID equals the visit's reason ID.
        mSpinnerAvailability.setSelection(adapter.getItemPositionByID(Integer.toString(bizModel.getVisit().getReasonId())));
        mSpinnerAvailability.setOnItemSelectedListener(this);

        // When started from target, the spinner is enabled only for inaccessible visits
        mSpinnerAvailability.setEnabled(!mStartFromTarget || bizModel.getVisit().isInaccessible());
    }

    private void initComment() {
        mComment.setText(getBizModel().getVisit().getComments());
        mComment.setOnClickListener(this);

        mSelectedCommentDestination = getBizModel().getVisit().getCommentsDestination();
        // Finds the outlet's earlier visit card, excluding the current one, and loads that visit's
        // order comment for the info dialog.
        mOldOlCardId = DbVisitPref.getLastVisitId(mOutletId, mOlCardId);
        mVisitComment = DbVisitPref.getLastVisitOrderCooments(mOldOlCardId);
        mInfoButtonVisable = mOldOlCardId != -1 && mVisitComment.length() > 0;
        if (mInfoButtonVisable) {
            mInfoImageView.setOnClickListener(this);
            mInfoImageView.setVisibility(View.VISIBLE);
        }
    }

    private void initPreviousVisitOrderCommentDialog() {
        // All four conditions must hold: there is a comment to show, it has not been shown
        // automatically before, the auto-show preference is on, and no dialog with this tag is
        // already present.
        if (
            mInfoButtonVisable &&
            !mIsPreviousVisitOrderCommentDialogShown &&
            Preferences.getObj().B_AUTO_SHOW_COMMENT.get() &&
            getFragmentManager().findFragmentByTag(PREVIOUS_VISIT_ORDER_COMMENTS_DIALOG_TAG) == null
        ) {
            showPreviousComments();
            mIsPreviousVisitOrderCommentDialogShown = true;
        }
    }

    /**
     * All reads and writes of the visit go through here, so the visit object inside the activity's
     * BizModel is the state shared between this fragment and its host.
     */
    private BizModel getBizModel() {
        return mActivity.getBizModel();
    }

    public static class PreviousVisitOrderCommentsDialog extends DialogFragment {

        /**
         * The comment travels in the arguments rather than a field, so the text is still there
         * when the FragmentManager recreates the dialog.
         */
        public static PreviousVisitOrderCommentsDialog newInstance(String visitOrderComments) {
            Bundle args = new Bundle();
            args.putString("visitOrderComments", visitOrderComments);

            PreviousVisitOrderCommentsDialog previousVisitOrderCommentsDialog =
                    new PreviousVisitOrderCommentsDialog();
            previousVisitOrderCommentsDialog.setArguments(args);
            return previousVisitOrderCommentsDialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            String visitOrderComments = bundle.getString("visitOrderComments");

            // The dialog shows the comment as a plain message and has no buttons.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(visitOrderComments)
                    .create();
            return dialog;
        }
    }

    private interface SimpleSpinnerModel {
        String getValue();
    }

    /**
     * Row model for every spinner on this screen. The annotations name the ID and Name columns of
     * the queried cursor. Because the ID is kept as text, onItemSelected parses it with
     * Integer.valueOf and getItemPositionByID compares it as a string.
     */
    public static class SimpleSpinnerModelStr implements SimpleSpinnerModel {
        @SuppressWarnings("unused")
        @Column(name = "ID")
        public String mId;

        @SuppressWarnings("unused")
        @Column(name = "Name")
        public String mValue;

        @Override
        public String getValue() {
            return mValue;
        }
    }

    public static class SimpleSpinnerAdapter extends DbCollectionAdapter<SimpleSpinnerModel> {

        /**
         * Protected, but the enclosing fragment can still call it because the class is nested.
         */
        protected SimpleSpinnerAdapter(@NonNull Context context, Cursor cursor,
                                       Class<? extends SimpleSpinnerModel> c) {
            super(context, cursor, c);
        }

        /**
         * A Spinner takes only adapters of one view type.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // The root of simple_list_item_1 is a single TextView, which is why bindView can cast
            // the whole view to TextView.
            return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1,
                    parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            TextView textView = (TextView) view;
            textView.setText(mCollection.getItem(position).getValue());
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item,
                        parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(mCollection.getItem(position).getValue());
            // Turning off single-line mode and using WRAP_CONTENT height lets long names wrap in
            // the dropdown instead of being cut off.
            textView.setSingleLine(false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(params);

            return convertView;
        }

        /**
         * Scans the rows in order and returns the first whose ID string equals pId, or -1 if there
         * is none. For example, with rows "0", "1" and "2", the ID "2" gives position 2. The cast
         * means rows must be SimpleSpinnerModelStr.
         */
        public int getItemPositionByID(String pId) {
            for (int i = 0; i < mCollection.getCount(); i++) {
                if (((SimpleSpinnerModelStr) mCollection.getItem(i)).mId.equals(pId)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
