/*
 * Wraps an inflated merch_include_facing_place layout in an object that holds typed references to
 * its root LinearLayout and six child views, so callers look each view up only once. Both inflate
 * overloads end in bind, which does every lookup and either returns a fully filled binding or
 * throws. A caller that inflated the layout some other way can call bind directly on that view.
 * All fields are final, so a binding stays tied to the one view tree it was built from.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Instances come only from bind, because the constructor is private, so every public field is
 * non-null once an instance exists.
 */
public final class MerchIncludeFacingPlaceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView frgMerchItemFpContent;

    @NonNull
    public final ImageView frgMerchItemFpPhoto;

    @NonNull
    public final TextView frgMerchItemStandardEvals;

    @NonNull
    public final ImageView frgMerchItemStatus;

    @NonNull
    public final TextView frgMerchItemSubtitle;

    @NonNull
    public final TextView frgMerchItemTitle;

    /**
     * Only stores the views that bind found and does no checking of its own, so it relies on bind
     * having already rejected any missing view.
     */
    private MerchIncludeFacingPlaceBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView frgMerchItemFpContent, @NonNull ImageView frgMerchItemFpPhoto,
            @NonNull TextView frgMerchItemStandardEvals, @NonNull ImageView frgMerchItemStatus,
            @NonNull TextView frgMerchItemSubtitle, @NonNull TextView frgMerchItemTitle) {
        this.rootView = rootView;
        this.frgMerchItemFpContent = frgMerchItemFpContent;
        this.frgMerchItemFpPhoto = frgMerchItemFpPhoto;
        this.frgMerchItemStandardEvals = frgMerchItemStandardEvals;
        this.frgMerchItemStatus = frgMerchItemStatus;
        this.frgMerchItemSubtitle = frgMerchItemSubtitle;
        this.frgMerchItemTitle = frgMerchItemTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MerchIncludeFacingPlaceBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing no parent means the inflater has no ViewGroup to build LayoutParams from, so the
        // root's layout_ attributes are not applied here.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MerchIncludeFacingPlaceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, because with attach set it returns the parent
        // instead of the layout root, and bind needs the root; attaching is done by hand below,
        // while passing parent still lets the root's layout parameters be resolved against it.
        View root = inflater.inflate(R.layout.merch_include_facing_place, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MerchIncludeFacingPlaceBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each lookup sets id before searching, so when a view is missing and the block is left
        // early, id still holds the id that failed and the later ids are never searched.
        missingId: {
            id = R.id.frg_merch_item_fp_content;
            // findChildViewById searches the views below rootView, not rootView itself, and yields
            // null when none of them has the id.
            ImageView frgMerchItemFpContent = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemFpContent == null) {
                break missingId;
            }

            id = R.id.frg_merch_item_fp_photo;
            ImageView frgMerchItemFpPhoto = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemFpPhoto == null) {
                break missingId;
            }

            id = R.id.frg_merch_item_standard_evals;
            TextView frgMerchItemStandardEvals = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemStandardEvals == null) {
                break missingId;
            }

            id = R.id.frg_merch_item_status;
            ImageView frgMerchItemStatus = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemStatus == null) {
                break missingId;
            }

            id = R.id.frg_merch_item_subtitle;
            TextView frgMerchItemSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemSubtitle == null) {
                break missingId;
            }

            id = R.id.frg_merch_item_title;
            TextView frgMerchItemTitle = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemTitle == null) {
                break missingId;
            }

            // The cast throws ClassCastException if rootView is not a LinearLayout, even when all
            // six children were found.
            return new MerchIncludeFacingPlaceBinding((LinearLayout) rootView, frgMerchItemFpContent,
                    frgMerchItemFpPhoto, frgMerchItemStandardEvals, frgMerchItemStatus,
                    frgMerchItemSubtitle, frgMerchItemTitle);
        }
        // Reached only through a break; getResourceName turns the numeric id into its full name,
        // so a missing title view gives a message ending in the "package:id/frg_merch_item_title"
        // form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
