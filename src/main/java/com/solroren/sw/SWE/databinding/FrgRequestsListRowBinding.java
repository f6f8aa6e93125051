/*
 * Holds typed references to the eleven child views of the frg_requests_list_row layout: eight
 * TextViews, two nested LinearLayouts and one ImageView, all under a LinearLayout root. The
 * inflate overloads create a row and pass its root to bind, and bind can also be called directly
 * on an existing row view. bind looks the children up one by one in alphabetical order of their
 * ids. It constructs the binding only when every child exists; otherwise it throws
 * NullPointerException naming the first absent id. All fields are final, so a binding keeps
 * pointing at the same views for its whole lifetime.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgRequestsListRowBinding implements ViewBinding {
    /**
     * getRoot returns this view. bind casts whatever root it receives to LinearLayout, so the row
     * layout's root element must be a LinearLayout.
     */
    private final LinearLayout rootView;
    public final TextView frgRequestListRowCommentCanceling;
    public final LinearLayout frgRequestListRowCommentCancelingLayout;
    public final TextView frgRequestListRowCreateDate;
    public final TextView frgRequestListRowCreateStatus;
    public final ImageView frgRequestListRowMore;
    public final TextView frgRequestListRowName;
    public final TextView frgRequestListRowOutletAddress;
    public final TextView frgRequestListRowReasonCanceling;
    public final LinearLayout frgRequestListRowReasonCancelingLayout;
    public final TextView frgRequestListRowRequestType;
    public final TextView frgRequestListRowResult;

    /**
     * The constructor is private, so instances come only from bind, which passes views already
     * checked to be non-null. Most arguments share the type TextView, so the argument order must
     * match the field list: swapping two of them would still compile and would silently bind the
     * wrong text.
     */
    private FrgRequestsListRowBinding(LinearLayout rootView,
            TextView frgRequestListRowCommentCanceling,
            LinearLayout frgRequestListRowCommentCancelingLayout,
            TextView frgRequestListRowCreateDate, TextView frgRequestListRowCreateStatus,
            ImageView frgRequestListRowMore, TextView frgRequestListRowName,
            TextView frgRequestListRowOutletAddress, TextView frgRequestListRowReasonCanceling,
            LinearLayout frgRequestListRowReasonCancelingLayout,
            TextView frgRequestListRowRequestType, TextView frgRequestListRowResult) {
        this.rootView = rootView;
        this.frgRequestListRowCommentCanceling = frgRequestListRowCommentCanceling;
        this.frgRequestListRowCommentCancelingLayout = frgRequestListRowCommentCancelingLayout;
        this.frgRequestListRowCreateDate = frgRequestListRowCreateDate;
        this.frgRequestListRowCreateStatus = frgRequestListRowCreateStatus;
        this.frgRequestListRowMore = frgRequestListRowMore;
        this.frgRequestListRowName = frgRequestListRowName;
        this.frgRequestListRowOutletAddress = frgRequestListRowOutletAddress;
        this.frgRequestListRowReasonCanceling = frgRequestListRowReasonCanceling;
        this.frgRequestListRowReasonCancelingLayout = frgRequestListRowReasonCancelingLayout;
        this.frgRequestListRowRequestType = frgRequestListRowRequestType;
        this.frgRequestListRowResult = frgRequestListRowResult;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FrgRequestsListRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FrgRequestsListRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false keeps the return value as the row root instead of the
        // parent, so bind gets the view it expects. Layout params still come from parent.
        View root = inflater.inflate(R.layout.frg_requests_list_row, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FrgRequestsListRowBinding bind(View rootView) {
        // The id of the view being looked up is kept so a missing one can be named in the exception.
        int id;
        // A failed lookup breaks out of this block with id left at that view. For example, if both
        // create_date and result are absent, the search stops at create_date, so the message names
        // frg_request_list_row_create_date and result is never looked up.
        missingId: {
            id = R.id.frg_request_list_row_comment_canceling;
            TextView frgRequestListRowCommentCanceling = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowCommentCanceling == null) {
                break missingId;
            }

            id = R.id.frg_request_list_row_comment_canceling_layout;
            // The container and the TextView are found separately from the root, so the layout
            // needs an id on both. Removing either id makes bind throw.
            LinearLayout frgRequestListRowCommentCancelingLayout = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowCommentCancelingLayout == null) {
                break missingId;
            }

            id = R.id.frg_request_list_row_create_date;
            TextView frgRequestListRowCreateDate = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowCreateDate == null) {
                break missingId;
            }

            id = R.id.frg_request_list_row_create_status;
            TextView frgRequestListRowCreateStatus = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowCreateStatus == null) {
                break missingId;
            }

            // This is the only ImageView lookup here. findChildViewById is generic, so a view with
            // this id of an incompatible class surfaces as ClassCastException at this assignment,
            // not as a missing view.
            id = R.id.frg_request_list_row_more;
            ImageView frgRequestListRowMore = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowMore == null) {
                break missingId;
            }

            id = R.id.frg_request_list_row_name;
            TextView frgRequestListRowName = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowName == null) {
                break missingId;
            }

            id = R.id.frg_request_list_row_outlet_address;
            TextView frgRequestListRowOutletAddress = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowOutletAddress == null) {
                break missingId;
            }

            id = R.id.frg_request_list_row_reason_canceling;
            TextView frgRequestListRowReasonCanceling = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowReasonCanceling == null) {
                break missingId;
            }

            id = R.id.frg_request_list_row_reason_canceling_layout;
            LinearLayout frgRequestListRowReasonCancelingLayout = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowReasonCancelingLayout == null) {
                break missingId;
            }

            id = R.id.frg_request_list_row_request_type;
            TextView frgRequestListRowRequestType = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowRequestType == null) {
                break missingId;
            }

            id = R.id.frg_request_list_row_result;
            TextView frgRequestListRowResult = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestListRowResult == null) {
                break missingId;
            }

            // This line is reached only when all eleven lookups succeed. A root that is not a
            // LinearLayout fails here with ClassCastException.
            return new FrgRequestsListRowBinding((LinearLayout) rootView,
                    frgRequestListRowCommentCanceling, frgRequestListRowCommentCancelingLayout,
                    frgRequestListRowCreateDate, frgRequestListRowCreateStatus,
                    frgRequestListRowMore, frgRequestListRowName, frgRequestListRowOutletAddress,
                    frgRequestListRowReasonCanceling, frgRequestListRowReasonCancelingLayout,
                    frgRequestListRowRequestType, frgRequestListRowResult);
        }
        // getResourceName turns the failing id into a package:id/entry string, which is appended
        // to the fixed message prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
