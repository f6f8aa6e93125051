/*
 * Binds the frg_sales_planes_data_filter layout: a RelativeLayout root with a LinearLayout holder
 * and four AppCompatButtons, which by their ids are date start, date end, apply and clean. Either
 * inflate overload builds the tree and calls bind with its root, and bind can also wrap an
 * existing view. bind looks the five children up in alphabetical order of id and creates the
 * binding only if every one is found. Otherwise it throws NullPointerException naming the first
 * missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgSalesPlanesDataFilterBinding implements ViewBinding {
    /**
     * Returned from getRoot. bind casts its argument to RelativeLayout, so the layout's root
     * element must be one.
     */
    private final RelativeLayout rootView;
    public final LinearLayout filterHolder;
    /**
     * The four buttons share the type AppCompatButton, so nothing but the argument order in the
     * constructor call keeps, for example, the start and end buttons from being swapped.
     */
    public final AppCompatButton frgSalesPlanesFilterDateApplyButton;
    public final AppCompatButton frgSalesPlanesFilterDateCleanButton;
    public final AppCompatButton frgSalesPlanesFilterDateEnd;
    public final AppCompatButton frgSalesPlanesFilterDateStart;

    /**
     * The constructor is private, so bindings are created only by bind, after every view has been
     * checked non-null. The order of the four button parameters must match the call in bind
     * exactly.
     */
    private FrgSalesPlanesDataFilterBinding(RelativeLayout rootView, LinearLayout filterHolder,
            AppCompatButton frgSalesPlanesFilterDateApplyButton,
            AppCompatButton frgSalesPlanesFilterDateCleanButton,
            AppCompatButton frgSalesPlanesFilterDateEnd,
            AppCompatButton frgSalesPlanesFilterDateStart) {
        this.rootView = rootView;
        this.filterHolder = filterHolder;
        this.frgSalesPlanesFilterDateApplyButton = frgSalesPlanesFilterDateApplyButton;
        this.frgSalesPlanesFilterDateCleanButton = frgSalesPlanesFilterDateCleanButton;
        this.frgSalesPlanesFilterDateEnd = frgSalesPlanesFilterDateEnd;
        this.frgSalesPlanesFilterDateStart = frgSalesPlanesFilterDateStart;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static FrgSalesPlanesDataFilterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FrgSalesPlanesDataFilterBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflation is done unattached so that the return value is the layout root rather than
        // parent, while parent still provides layout params. Attaching follows only when
        // requested.
        View root = inflater.inflate(R.layout.frg_sales_planes_data_filter, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must not be null, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FrgSalesPlanesDataFilterBinding bind(View rootView) {
        // The id of the view being looked up is kept so a missing one can be named in the exception.
        int id;
        // A failed lookup leaves id at the missing view and jumps past the return. The order is
        // filter_holder, apply, clean, end, start, so if both date buttons are absent the message
        // names frg_sales_planes_filter_date_end.
        missingId: {
            id = R.id.filter_holder;
            LinearLayout filterHolder = ViewBindings.findChildViewById(rootView, id);
            if (filterHolder == null) {
                break missingId;
            }

            id = R.id.frg_sales_planes_filter_date_apply_button;
            // findChildViewById is generic, so a view with this id that is not an AppCompatButton
            // throws ClassCastException at this assignment rather than being reported missing.
            AppCompatButton frgSalesPlanesFilterDateApplyButton = ViewBindings.findChildViewById(rootView, id);
            if (frgSalesPlanesFilterDateApplyButton == null) {
                break missingId;
            }

            id = R.id.frg_sales_planes_filter_date_clean_button;
            AppCompatButton frgSalesPlanesFilterDateCleanButton = ViewBindings.findChildViewById(rootView, id);
            if (frgSalesPlanesFilterDateCleanButton == null) {
                break missingId;
            }

            id = R.id.frg_sales_planes_filter_date_end;
            AppCompatButton frgSalesPlanesFilterDateEnd = ViewBindings.findChildViewById(rootView, id);
            if (frgSalesPlanesFilterDateEnd == null) {
                break missingId;
            }

            id = R.id.frg_sales_planes_filter_date_start;
            AppCompatButton frgSalesPlanesFilterDateStart = ViewBindings.findChildViewById(rootView, id);
            if (frgSalesPlanesFilterDateStart == null) {
                break missingId;
            }

            // This line is reached only when all five lookups succeed. A root that is not a
            // RelativeLayout fails here with ClassCastException.
            return new FrgSalesPlanesDataFilterBinding((RelativeLayout) rootView, filterHolder,
                    frgSalesPlanesFilterDateApplyButton, frgSalesPlanesFilterDateCleanButton,
                    frgSalesPlanesFilterDateEnd, frgSalesPlanesFilterDateStart);
        }
        // getResourceName resolves the id left by the failed lookup to a package:id/entry string,
        // which is appended to the fixed prefix of the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
