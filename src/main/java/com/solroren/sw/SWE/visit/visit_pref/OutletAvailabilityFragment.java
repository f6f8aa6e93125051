/*
 * Shows a screen where the user picks why an outlet was not accessible and types a comment, both
 * stored on the visit held by the host activity's BizModel. The host must be an
 * OutletAvailabilityActivity, kept from attach to detach and used for every BizModel lookup. When
 * the view is built, the reason spinner is filled from a database query, preselected from the
 * visit's reason id, and the visit is flagged inaccessible. A picked reason is written to the
 * visit at once, but the comment reaches the visit only when saveComment is called, and it
 * survives recreation through the saved state bundle.
 */
package com.solroren.sw.SWE.visit.visit_pref;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.List;

public class OutletAvailabilityFragment extends ToolbarFragment {

    private static final String BUNDLE_KEY_COMMENT = "BUNDLE_KEY_COMMENT";

    private static final int COMMENT_MAX_LENGTH = 100;

    private StyledSpinner mSpinnerAvailability;
    private EditText mCommentEdit;

    private OutletAvailabilityActivity mActivity;

    public OutletAvailabilityFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = (OutletAvailabilityActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // getBizModel goes through this reference, so it only works between onAttach and onDetach.
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getBizModel().getVisit() != null) {
            // Copies the current distribution capture mode preference onto the visit on every
            // resume, but only when a visit exists.
            getBizModel().getVisit().setDistributionMode(UserPrefs.getObj().DISTRIBUTION_CAPTURE_MODE.get());
        }

    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_visit_outlet_availability;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String comment = "";
        // On first creation the text comes from the visit; after recreation it comes from the
        // bundle, which can hold edits that saveComment never wrote to the visit.
        if (savedInstanceState == null) {
            comment = getBizModel().getVisit().getComments();
        } else {
            comment = savedInstanceState.getString(BUNDLE_KEY_COMMENT);
        }
        // The 100-character filter is added only when there is a comment to show. The cursor is
        // then put after the last character.
        if (!TextUtils.isEmpty(comment)) {
            mCommentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(COMMENT_MAX_LENGTH) });
            mCommentEdit.setText(comment);
            mCommentEdit.setSelection(comment.length());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_COMMENT, mCommentEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        View view = inflater.inflate(R.layout.frg_outlet_availability, parent, false);
        mSpinnerAvailability = (StyledSpinner) view.findViewById(R.id.frg_outlet_availability_spinner);
        mCommentEdit = (EditText) view.findViewById(R.id.frg_outlet_availability_comment);
        parent.addView(view);
        // Without a visit the spinner is left with no adapter and no listener, and the visit is
        // not flagged inaccessible.
        if (getBizModel().getVisit() != null) {
            initAvailabilitySpinner();
        }
    }

    public void saveComment() {
        getBizModel().getVisit().setComments(mCommentEdit.getText().toString());
    }

    private void initAvailabilitySpinner() {
        // Each query row becomes one SimpleSpinnerModelStr through its Cursor constructor.
        List<SimpleSpinnerModelStr> items = MainDbProvider.queryForList(SimpleSpinnerModelStr::new, DbVisitPref.getInaccessibilityReasonsListSql());
        final BizModel bizModel = getBizModel();
        final SimpleSpinnerAdapter adapterObligation = new SimpleSpinnerAdapter(getToolbarActivity(), items);
        mSpinnerAvailability.setAdapter(adapterObligation);
        // Ids are kept as strings, so the visit's int reason is turned into text before the
        // search, for example 7 becomes "7". A result of -1 leaves the spinner on its default
        // item.
        int itemIdx = adapterObligation.getItemPositionByID(Integer.toString(bizModel.getVisit().getReasonId()));
        if (itemIdx >= 0) {
            mSpinnerAvailability.setSelection(itemIdx);
        }
        mSpinnerAvailability.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is read by position because getItemId always returns -1. A non-numeric
                // id makes Integer.valueOf throw NumberFormatException. The reason name is also
                // copied into the spinner's text field.
                int selectedReason = Integer.valueOf(((SimpleSpinnerModelStr) mSpinnerAvailability.getAdapter().getItem(position)).mId);
                mSpinnerAvailability.getEditText().setText(((SimpleSpinnerModelStr) mSpinnerAvailability.getAdapter().getItem(position)).mValue);
                bizModel.getVisit().setReasonId(selectedReason);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs whenever the spinner is set up, before and regardless of any user selection.
        bizModel.getVisit().setInaccessible(true);

    }

    private BizModel getBizModel() {
        return mActivity.getBizModel();
    }

    /**
     * One reason row. The constructor reads the ID and Name columns directly from the cursor.
     */
    public static class SimpleSpinnerModelStr implements SimpleSpinnerModel {

        @Column(name = "ID")
        public String mId;

        @Column(name = "Name")
        public String mValue;

        SimpleSpinnerModelStr(Cursor cursor) {
            mId = cursor.getString(cursor.getColumnIndex("ID"));
            mValue = cursor.getString(cursor.getColumnIndex("Name"));
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    protected static class SimpleSpinnerAdapter extends EntityListAdapter<SimpleSpinnerModelStr> {

        public SimpleSpinnerAdapter(Context context, List<SimpleSpinnerModelStr> adapterList) {
            super(context, adapterList);
        }

        @Override
        protected View newView(ViewGroup viewGroup, int position) {
            return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }

        @Override
        protected void bindView(View pView, int position) {
            TextView tView = (TextView) pView;
            tView.setText(mCollection.get(position).getValue());
        }

        /**
         * Reuses convertView when given one, and lets the text wrap with content height so long
         * reason names show in full in the drop-down.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(mCollection.get(position).getValue());
            textView.setSingleLine(false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(params);
            return convertView;
        }

        /**
         * A linear search that returns the first item whose id equals itemID exactly, or -1 when
         * none matches.
         */
        public int getItemPositionByID(String itemID) {
            for (int i = 0; i < mCollection.size(); i++)
                if (mCollection.get(i).mId.equals(itemID)) {
                    return i;
                }
            return -1;
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }
    }

    /**
     * Gives the display text that the adapter's bindView and getDropDownView put in each row.
     */
    private interface SimpleSpinnerModel {
        String getValue();

    }


}
