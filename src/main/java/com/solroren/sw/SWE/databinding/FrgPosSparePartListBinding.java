/*
 * Gives typed access to the root RelativeLayout and four child views of the
 * frg_pos_spare_part_list layout: a TextInputLayout, an EditText, a ListViewEmpty and an
 * AddFloatingActionButton. inflate inflates the layout and passes the root to bind. bind resolves
 * every child by id in a fixed order, then builds the object, or throws naming the first id it
 * could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Every reference is final and non-null, since the private constructor is reached only from bind
 * after every lookup succeeds.
 */
@SuppressWarnings("RedundantSuppression")
public final class FrgPosSparePartListBinding implements ViewBinding {
    /**
     * The root here is a RelativeLayout, and getRoot returns it with that type.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextInputLayout frgPosRequestApprovalCommentHolder;

    @NonNull
    public final EditText frgPosRequestSparePartsComment;

    @NonNull
    public final AddFloatingActionButton frgPosSparePartAddBtn;

    @NonNull
    public final ListViewEmpty frgPosSparePartListview;

    /**
     * The call in bind must pass these four views in exactly this order.
     */
    private FrgPosSparePartListBinding(@NonNull RelativeLayout rootView,
            @NonNull TextInputLayout frgPosRequestApprovalCommentHolder,
            @NonNull EditText frgPosRequestSparePartsComment,
            @NonNull AddFloatingActionButton frgPosSparePartAddBtn,
            @NonNull ListViewEmpty frgPosSparePartListview) {
        this.rootView = rootView;
        this.frgPosRequestApprovalCommentHolder = frgPosRequestApprovalCommentHolder;
        this.frgPosRequestSparePartsComment = frgPosRequestSparePartsComment;
        this.frgPosSparePartAddBtn = frgPosSparePartAddBtn;
        this.frgPosSparePartListview = frgPosSparePartListview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgPosSparePartListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgPosSparePartListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflated root as the result, while parent only supplies layout
        // params. With attachToParent true, parent must be non-null or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.frg_pos_spare_part_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be a RelativeLayout. The cast runs only after all four lookups
     * succeed, so a missing child is reported first.
     */
    @NonNull
    public static FrgPosSparePartListBinding bind(@NonNull View rootView) {
        // Looks up each required child view; the first missing one is reported by its resource name.
        int id;
        // A null lookup breaks out with id still naming the view sought. Example: if only the add
        // button is absent, the first two lookups pass, id is R.id.frg_pos_spare_part_add_btn, and
        // the message names that entry.
        missingId: {
            id = R.id.frg_pos_request_approval_comment_holder;
            TextInputLayout frgPosRequestApprovalCommentHolder = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestApprovalCommentHolder == null) {
                break missingId;
            }

            id = R.id.frg_pos_request_spare_parts_comment;
            EditText frgPosRequestSparePartsComment = ViewBindings.findChildViewById(rootView, id);
            if (frgPosRequestSparePartsComment == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_add_btn;
            AddFloatingActionButton frgPosSparePartAddBtn = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartAddBtn == null) {
                break missingId;
            }

            id = R.id.frg_pos_spare_part_listview;
            ListViewEmpty frgPosSparePartListview = ViewBindings.findChildViewById(rootView, id);
            if (frgPosSparePartListview == null) {
                break missingId;
            }

            return new FrgPosSparePartListBinding((RelativeLayout) rootView,
                    frgPosRequestApprovalCommentHolder, frgPosRequestSparePartsComment,
                    frgPosSparePartAddBtn, frgPosSparePartListview);
        }
        // getResourceName gives the package:id/entry form of the last id tried, which is always
        // the one that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
