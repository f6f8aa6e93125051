/*
 * Builds a shared details screen that shows either a van selling request or a document, chosen
 * from the hosting activity's intent extras. onCreateView inflates the common layout, reads the
 * saved header state and the extras (type, request type, id, editable flag), and throws when they
 * are missing or invalid. It then runs initEditability, initDiffLabels and initParamsView in that
 * order before adding the view to the content frame. The open/closed state of the header container
 * is shared by initParamsView, the chevron click listener and onSaveInstanceState, which keeps it
 * across recreation.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * Abstract, so it is only shown through a subclass; it fills in the fields that subclasses read:
 * mIsEditable, mDocumentId, mRequestType and mRootContainer.
 */
public abstract class VanSellingDetails extends ToolbarFragment {
    /**
     * Keys of the activity intent extras read in onCreateView; KEY_TYPE holds one of the
     * EXTRAS_TYPE values and KEY_REQUEST_TYPE one of the EXTRAS_REQUEST_TYPE values.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_REQUEST_TYPE = "KEY_REQUEST_TYPE";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_EDITABLE = "KEY_EDITABLE";

    /**
     * Bundle.getShort returns 0 for an absent key, so a missing KEY_TYPE arrives as UNKNOWN, takes
     * the default branch and throws.
     */
    public static final short EXTRAS_TYPE_UNKNOWN = 0;
    public static final short EXTRAS_TYPE_REQUEST = 1;
    public static final short EXTRAS_TYPE_DOCUMENT = 2;

    /**
     * Zero means "not a request": a request with this value, or with no KEY_REQUEST_TYPE at all,
     * is rejected, and a document is always given this value.
     */
    public static final short EXTRAS_REQUEST_TYPE_IN_NOT_REQUEST = 0;
    public static final short EXTRAS_REQUEST_TYPE_ADD = 1;
    public static final short EXTRAS_REQUEST_TYPE_RETURN = 2;
    public static final short EXTRAS_REQUEST_TYPE_ADJUSTMENT = 3;

    protected boolean mIsEditable;
    protected String mDocumentId;
    private short mType;
    protected short mRequestType;

    protected RelativeLayout mRootContainer;

    /**
     * Set from saved state, recomputed in initParamsView, flipped by the chevron and saved in
     * onSaveInstanceState.
     */
    protected boolean mIsDocumentHeaderContainerOpen;
    private View mDocumentHeaderContainer;
    private ImageView mChevron;
    /**
     * True only when the fragment starts without saved state; initParamsView uses it to open the
     * header for a new editable request.
     */
    private boolean mIsJustCreated;

    private static final String KEY_SHEVRON_STATE = "KEY_SHEVRON_STATE";

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentView, Bundle savedStateState) {
        super.onCreateView(inflater, contentView, savedStateState);
        View detailView = inflater.inflate(R.layout.frg_document_detail, null);
        mRootContainer = detailView.findViewById(R.id.frg_document_detail_root_container);

        // On a first start the header flag keeps its default false; after recreation it takes the
        // saved value, and a missing key also gives false.
        if (savedStateState == null) {
            mIsJustCreated = true;
        } else {
            mIsJustCreated = false;
            mIsDocumentHeaderContainerOpen = savedStateState.getBoolean(KEY_SHEVRON_STATE);
        }

        // Initial data comes from the activity's intent, not from fragment arguments, so every
        // fragment in that activity sees the same extras.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            mType = extras.getShort(KEY_TYPE);
            switch (mType) {
                case EXTRAS_TYPE_REQUEST:
                    mRequestType = extras.getShort(KEY_REQUEST_TYPE);
                    // For example, KEY_TYPE=1 with no KEY_REQUEST_TYPE reads 0 here and throws
                    // instead of showing an empty request.
                    if (mRequestType == EXTRAS_REQUEST_TYPE_IN_NOT_REQUEST) {
                        throw new NullPointerException("Can't find initial data. Maybe you forgot specify it?");
                    }
                    mDocumentId = extras.getString(KEY_ID);
                    mIsEditable = extras.getBoolean(KEY_EDITABLE);
                    break;

                case EXTRAS_TYPE_DOCUMENT:
                    // Documents are read-only whatever KEY_EDITABLE holds.
                    mRequestType = EXTRAS_REQUEST_TYPE_IN_NOT_REQUEST;
                    mDocumentId = extras.getString(KEY_ID);
                    mIsEditable = false;
                    break;

                default:
                    throw new NullPointerException("Can't find initial data. Maybe you forgot specify it?");
            }
        } else {
            throw new NullPointerException("Can't find initial data. Maybe you forgot specify it?");
        }

        // mType, mRequestType and mIsEditable must already be set, because each of these init
        // calls branches on them.
        initEditability(detailView);
        initDiffLabels(detailView);
        initParamsView(detailView, savedStateState != null);

        contentView.addView(detailView);
    }

    private void initEditability(View detailView) {
        // Each branch touches one view that the other leaves alone: status is only enabled and
        // planned date only disabled, so otherwise they keep their layout state. In edit mode the
        // document number field is hidden as well.
        if (mIsEditable) {
            StyledSpinner spinnerCentralWarehouse = detailView.findViewById(R.id.frg_document_detail_spinner_warehouse);
            spinnerCentralWarehouse.getEditText().setEnabled(true);

            StyledSpinner spinnerVANWarehouse = detailView.findViewById(R.id.frg_document_detail_spinner_VAN_warehouse);
            spinnerVANWarehouse.getEditText().setEnabled(true);

            detailView.findViewById(R.id.frg_document_detail_et_comment).setEnabled(true);

            detailView.findViewById(R.id.frg_document_detail_spinner_status).setEnabled(true);

            detailView.findViewById(R.id.frg_document_detail_doc_number_label).setVisibility(View.GONE);
        } else {
            StyledSpinner spinnerCentralWarehouse = detailView.findViewById(R.id.frg_document_detail_spinner_warehouse);
            spinnerCentralWarehouse.getEditText().setEnabled(false);

            StyledSpinner spinnerVANWarehouse = detailView.findViewById(R.id.frg_document_detail_spinner_VAN_warehouse);
            spinnerVANWarehouse.getEditText().setEnabled(false);

            detailView.findViewById(R.id.frg_document_detail_et_comment).setEnabled(false);

            detailView.findViewById(R.id.frg_document_detail_spinner_planned_date).setEnabled(false);
        }
    }

    /**
     * Чтобы не создавать слишком много лейблов, используем общие и меняем их в зависимости от типа данных
     */
    private void initDiffLabels(View detailView) {
        // Only REQUEST or DOCUMENT can reach here, because onCreateView throws for any other type.
        switch (mType) {
            case VanSellingDetails.EXTRAS_TYPE_REQUEST:
                TextInputLayout tilType = detailView.findViewById(R.id.frg_document_detail_type_label);
                tilType.setHint(R.string.label_van_selling_request_type);

                TextInputLayout tilNumber = detailView.findViewById(R.id.frg_document_detail_doc_number_label);
                tilNumber.setHint(R.string.label_van_selling_document_number);

                TextInputLayout tilComment = detailView.findViewById(R.id.frg_document_detail_comment_label);
                tilComment.setHint(R.string.label_van_selling_request_comment);

                // An adjustment reuses the two warehouse columns as current and adjusted balance
                // and the quantity column as their difference.
                if (mRequestType == VanSellingDetails.EXTRAS_REQUEST_TYPE_ADJUSTMENT) {
                    TextView tvCentralWarehouseTitle = detailView.findViewById(R.id.frg_document_detail_central_warehouse_title);
                    tvCentralWarehouseTitle.setText(R.string.label_van_selling_current_balance);
                    TextView tvVANWarehouseTitle = detailView.findViewById(R.id.frg_document_detail_VAN_warehouse_title);
                    tvVANWarehouseTitle.setText(R.string.label_van_selling_adjusted_balance);
                    TextView tvQuantityTitle = detailView.findViewById(R.id.frg_document_detail_quantity);
                    tvQuantityTitle.setText(R.string.label_van_selling_difference);
                } else if (mRequestType == VanSellingDetails.EXTRAS_REQUEST_TYPE_ADD) {
                    TextView tvQuantityTitle = detailView.findViewById(R.id.frg_document_detail_quantity);
                    tvQuantityTitle.setText(R.string.label_van_selling_order);
                } else if (mRequestType == VanSellingDetails.EXTRAS_REQUEST_TYPE_RETURN) {
                    TextView tvQuantityTitle = detailView.findViewById(R.id.frg_document_detail_quantity);
                    tvQuantityTitle.setText(R.string.label_van_selling_return);
                }

                // A document later hides only the quantity filter icon, so these views stay as the
                // layout defines them when a document is shown.
                detailView.findViewById(R.id.frg_document_detail_warehouse_filter_icon).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.frg_document_detail_central_warehouse_container).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.frg_document_detail_VAN_warehouse_container).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.frg_document_detail_VAN_warehouse_filter_icon).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.frg_document_detail_quantity_filter_icon).setVisibility(View.VISIBLE);

                break;
            case VanSellingDetails.EXTRAS_TYPE_DOCUMENT:
                TextInputLayout tilDocType = detailView.findViewById(R.id.frg_document_detail_type_label);
                tilDocType.setHint(R.string.label_van_selling_document_type);

                TextInputLayout tilDocNumber = detailView.findViewById(R.id.frg_document_detail_doc_number_label);
                tilDocNumber.setHint(R.string.label_van_selling_request_number);

                TextInputLayout tilDocComment = detailView.findViewById(R.id.frg_document_detail_comment_label);
                tilDocComment.setHint(R.string.label_van_selling_document_comment);

                TextView tvDocQuantityTitle = detailView.findViewById(R.id.frg_document_detail_quantity);
                tvDocQuantityTitle.setText(R.string.label_van_selling_quantity);

                detailView.findViewById(R.id.frg_document_detail_quantity_filter_icon).setVisibility(View.GONE);

                break;
        }
    }

    private void initParamsView(final View detailView, boolean activityRebuilded) {
        mDocumentHeaderContainer = detailView.findViewById(R.id.frg_document_detail_header_container);
        // Example: a new editable request gives true, and a restored screen keeps its saved value.
        // On a phone without recreation the next check then forces it to false, so it opens by
        // default only on tablets.
        mIsDocumentHeaderContainerOpen = (mIsEditable && mIsJustCreated) || mIsDocumentHeaderContainerOpen;
        if (!isTablet() && !activityRebuilded) {
            mIsDocumentHeaderContainerOpen = false;
        }

        mChevron = detailView.findViewById(R.id.frg_document_detail_chevron);
        // Applies the computed state to the container and chevron icon before clicks can flip it.
        expandCollapseDocumentHeaderContainer();

        mChevron.setOnClickListener(onClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView to restore the header state after recreation.
        outState.putBoolean(KEY_SHEVRON_STATE, mIsDocumentHeaderContainerOpen);
        super.onSaveInstanceState(outState);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the shared flag and then redraws, so the saved state always matches what is
            // shown.
            mIsDocumentHeaderContainerOpen = !mIsDocumentHeaderContainerOpen;
            expandCollapseDocumentHeaderContainer();
        }
    };

    private void expandCollapseDocumentHeaderContainer() {
        // GONE rather than INVISIBLE, so the closed header takes no space; the chevron points up
        // when the header is open.
        mDocumentHeaderContainer.setVisibility(mIsDocumentHeaderContainerOpen ? View.VISIBLE : View.GONE);
        mChevron.setImageResource(mIsDocumentHeaderContainerOpen ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
    }
}
