/*
 * Binds the eight TextViews of the frg_requests_notifications_list_row layout, under a
 * LinearLayout root, to typed fields. Both inflate overloads create the row and pass its root to
 * bind, which can also wrap a row that already exists. bind checks each id in order and stops at
 * the first view it cannot find. It reports that view by resource name in a NullPointerException,
 * and it builds the binding only when all eight are present.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgRequestsNotificationsListRowBinding implements ViewBinding {
    /**
     * getRoot exposes this view. Because bind casts its argument to LinearLayout, the layout's
     * root element must be a LinearLayout.
     */
    private final LinearLayout rootView;
    public final TextView frgRequestsNotoficationsRowComment;
    public final TextView frgRequestsNotoficationsRowCommentLabel;
    public final TextView frgRequestsNotoficationsRowName;
    public final TextView frgRequestsNotoficationsRowOutletAddress;
    public final TextView frgRequestsNotoficationsRowOutletName;
    public final TextView frgRequestsNotoficationsRowReasonsCanceling;
    public final TextView frgRequestsNotoficationsRowReasonsCancelingLabel;
    public final TextView frgRequestsNotoficationsRowStatusResult;

    /**
     * All eight view arguments are TextViews, so the compiler cannot catch a swapped pair. The
     * order here must stay identical to the call in bind, or labels and values would end up bound
     * to each other's fields.
     */
    private FrgRequestsNotificationsListRowBinding(LinearLayout rootView,
            TextView frgRequestsNotoficationsRowComment,
            TextView frgRequestsNotoficationsRowCommentLabel,
            TextView frgRequestsNotoficationsRowName,
            TextView frgRequestsNotoficationsRowOutletAddress,
            TextView frgRequestsNotoficationsRowOutletName,
            TextView frgRequestsNotoficationsRowReasonsCanceling,
            TextView frgRequestsNotoficationsRowReasonsCancelingLabel,
            TextView frgRequestsNotoficationsRowStatusResult) {
        this.rootView = rootView;
        this.frgRequestsNotoficationsRowComment = frgRequestsNotoficationsRowComment;
        this.frgRequestsNotoficationsRowCommentLabel = frgRequestsNotoficationsRowCommentLabel;
        this.frgRequestsNotoficationsRowName = frgRequestsNotoficationsRowName;
        this.frgRequestsNotoficationsRowOutletAddress = frgRequestsNotoficationsRowOutletAddress;
        this.frgRequestsNotoficationsRowOutletName = frgRequestsNotoficationsRowOutletName;
        this.frgRequestsNotoficationsRowReasonsCanceling = frgRequestsNotoficationsRowReasonsCanceling;
        this.frgRequestsNotoficationsRowReasonsCancelingLabel = frgRequestsNotoficationsRowReasonsCancelingLabel;
        this.frgRequestsNotoficationsRowStatusResult = frgRequestsNotoficationsRowStatusResult;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FrgRequestsNotificationsListRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FrgRequestsNotificationsListRowBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Unattached inflation returns the row root itself rather than the parent, while still
        // taking layout params from parent. The optional attach follows.
        View root = inflater.inflate(R.layout.frg_requests_notifications_list_row, parent, false);
        if (attachToParent) {
            // This path needs a non-null parent; with attachToParent true and parent null, addView
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FrgRequestsNotificationsListRowBinding bind(View rootView) {
        // The id of the view being looked up is kept so a missing one can be named in the exception.
        int id;
        // Breaking out leaves id holding the first view that was not found. For example, if only
        // status_result is absent, seven lookups succeed, id ends at
        // frg_requests_notofications_row_status_result, and the message below names it.
        missingId: {
            id = R.id.frg_requests_notofications_row_comment;
            TextView frgRequestsNotoficationsRowComment = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestsNotoficationsRowComment == null) {
                break missingId;
            }

            // The label and its value are looked up as separate views, so both must keep their ids
            // in the layout. Losing either makes bind throw for the whole row.
            id = R.id.frg_requests_notofications_row_comment_label;
            TextView frgRequestsNotoficationsRowCommentLabel = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestsNotoficationsRowCommentLabel == null) {
                break missingId;
            }

            id = R.id.frg_requests_notofications_row_name;
            TextView frgRequestsNotoficationsRowName = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestsNotoficationsRowName == null) {
                break missingId;
            }

            id = R.id.frg_requests_notofications_row_outlet_address;
            TextView frgRequestsNotoficationsRowOutletAddress = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestsNotoficationsRowOutletAddress == null) {
                break missingId;
            }

            id = R.id.frg_requests_notofications_row_outlet_name;
            TextView frgRequestsNotoficationsRowOutletName = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestsNotoficationsRowOutletName == null) {
                break missingId;
            }

            id = R.id.frg_requests_notofications_row_reasons_canceling;
            TextView frgRequestsNotoficationsRowReasonsCanceling = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestsNotoficationsRowReasonsCanceling == null) {
                break missingId;
            }

            // The canceling-reasons label is checked after its value, so when both are missing
            // only the value's id is reported.
            id = R.id.frg_requests_notofications_row_reasons_canceling_label;
            TextView frgRequestsNotoficationsRowReasonsCancelingLabel = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestsNotoficationsRowReasonsCancelingLabel == null) {
                break missingId;
            }

            id = R.id.frg_requests_notofications_row_status_result;
            TextView frgRequestsNotoficationsRowStatusResult = ViewBindings.findChildViewById(rootView, id);
            if (frgRequestsNotoficationsRowStatusResult == null) {
                break missingId;
            }

            // This line is reached only after all eight lookups succeed. The root cast throws
            // ClassCastException if the layout root is not a LinearLayout.
            return new FrgRequestsNotificationsListRowBinding((LinearLayout) rootView,
                    frgRequestsNotoficationsRowComment, frgRequestsNotoficationsRowCommentLabel,
                    frgRequestsNotoficationsRowName, frgRequestsNotoficationsRowOutletAddress,
                    frgRequestsNotoficationsRowOutletName,
                    frgRequestsNotoficationsRowReasonsCanceling,
                    frgRequestsNotoficationsRowReasonsCancelingLabel,
                    frgRequestsNotoficationsRowStatusResult);
        }
        // getResourceName resolves the failing id to a package:id/entry name, which is appended to
        // the message prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
