/*
 * Binds the merch_include_standard layout: a LinearLayout root and five child views (three
 * TextViews and two ImageViews) are found once and kept in final public fields. Either inflate
 * overload inflates the layout, optionally adds it to a parent, and then hands the root to bind.
 * bind looks the children up in a fixed order and either builds the binding or throws naming the
 * first id it could not find.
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
 * Some of its ids, such as frg_merch_item_status and frg_merch_item_standard_evals, also appear in
 * the facing-place layout; this causes no mix-up, because lookups only search below the root
 * passed to bind.
 */
public final class MerchIncludeStandardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView frgMerchItemStandardDate;

    @NonNull
    public final TextView frgMerchItemStandardEvals;

    @NonNull
    public final ImageView frgMerchItemStandardMenu;

    @NonNull
    public final ImageView frgMerchItemStatus;

    @NonNull
    public final TextView frgMerchStandardItemTitle;

    /**
     * Private, so bind is the only way to get an instance, and a fully checked set of views is the
     * only way to reach this constructor.
     */
    private MerchIncludeStandardBinding(@NonNull LinearLayout rootView,
            @NonNull TextView frgMerchItemStandardDate, @NonNull TextView frgMerchItemStandardEvals,
            @NonNull ImageView frgMerchItemStandardMenu, @NonNull ImageView frgMerchItemStatus,
            @NonNull TextView frgMerchStandardItemTitle) {
        this.rootView = rootView;
        this.frgMerchItemStandardDate = frgMerchItemStandardDate;
        this.frgMerchItemStandardEvals = frgMerchItemStandardEvals;
        this.frgMerchItemStandardMenu = frgMerchItemStandardMenu;
        this.frgMerchItemStatus = frgMerchItemStatus;
        this.frgMerchStandardItemTitle = frgMerchStandardItemTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MerchIncludeStandardBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching; the caller must add
        // getRoot() to a parent itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MerchIncludeStandardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is always false here so that inflate returns the layout root rather than the
        // parent; the optional attach happens next.
        View root = inflater.inflate(R.layout.merch_include_standard, parent, false);
        // When this is true, parent must not be null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MerchIncludeStandardBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // If, for example, frg_merch_item_standard_menu is absent, the break happens with id set
        // to that menu id, and status and title are not searched.
        missingId: {
            id = R.id.frg_merch_item_standard_date;
            TextView frgMerchItemStandardDate = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemStandardDate == null) {
                break missingId;
            }

            id = R.id.frg_merch_item_standard_evals;
            TextView frgMerchItemStandardEvals = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemStandardEvals == null) {
                break missingId;
            }

            id = R.id.frg_merch_item_standard_menu;
            ImageView frgMerchItemStandardMenu = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemStandardMenu == null) {
                break missingId;
            }

            id = R.id.frg_merch_item_status;
            ImageView frgMerchItemStatus = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchItemStatus == null) {
                break missingId;
            }

            id = R.id.frg_merch_standard_item_title;
            TextView frgMerchStandardItemTitle = ViewBindings.findChildViewById(rootView, id);
            if (frgMerchStandardItemTitle == null) {
                break missingId;
            }

            // rootView has to be a LinearLayout, otherwise this cast throws ClassCastException.
            return new MerchIncludeStandardBinding((LinearLayout) rootView, frgMerchItemStandardDate,
                    frgMerchItemStandardEvals, frgMerchItemStandardMenu, frgMerchItemStatus,
                    frgMerchStandardItemTitle);
        }
        // The resource name in the message comes from the view's own Resources, so it shows the
        // full "package:id/name" form of the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
