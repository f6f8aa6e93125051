/*
 * View binding for the act_change_pos layout, built around a LinearLayout root. It holds four
 * spinners and a label TextView. inflate creates the view tree from the layout and forwards it to
 * bind. bind resolves each child by id in a fixed order and builds the holder only when all five
 * are found; otherwise it throws NullPointerException with the resource name of the first missing
 * one. The fields are final and never change after construction.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActChangePosBinding implements ViewBinding {
    /**
     * Returned by getRoot with its concrete LinearLayout type.
     */
    @NonNull private final LinearLayout rootView;

    @NonNull public final Spinner actChangePosBrand;

    @NonNull public final Spinner actChangePosSerialNumber;

    /**
     * The only non-spinner child; a layout change that drops or retypes it breaks bind just as a
     * missing spinner would.
     */
    @NonNull public final TextView actChangePosSerialNumberLabel;

    @NonNull public final Spinner actChangePosType;

    @NonNull public final Spinner actChangePosYear;

    /**
     * Private; bind is the sole caller and passes only views it has already null-checked.
     */
    private ActChangePosBinding(@NonNull LinearLayout rootView, @NonNull Spinner actChangePosBrand,
                                @NonNull Spinner actChangePosSerialNumber,
                                @NonNull TextView actChangePosSerialNumberLabel,
                                @NonNull Spinner actChangePosType, @NonNull Spinner actChangePosYear) {
        this.rootView = rootView;
        this.actChangePosBrand = actChangePosBrand;
        this.actChangePosSerialNumber = actChangePosSerialNumber;
        this.actChangePosSerialNumberLabel = actChangePosSerialNumberLabel;
        this.actChangePosType = actChangePosType;
        this.actChangePosYear = actChangePosYear;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActChangePosBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating without a parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActChangePosBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the returned View is the layout root itself;
        // attaching manually below keeps bind working on the right view.
        View root = inflater.inflate(R.layout.act_change_pos, parent, false);
        if (attachToParent) {
            // A null parent combined with attachToParent set to true throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActChangePosBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The lookups run brand, serial number, serial-number label, type, year; id is updated
        // before each one so the failure message names the view that was not found.
        missingId: {
            id = R.id.act_change_pos_brand;
            Spinner actChangePosBrand = ViewBindings.findChildViewById(rootView, id);
            if (actChangePosBrand == null) {
                break missingId;
            }

            id = R.id.act_change_pos_serial_number;
            Spinner actChangePosSerialNumber = ViewBindings.findChildViewById(rootView, id);
            if (actChangePosSerialNumber == null) {
                break missingId;
            }

            id = R.id.act_change_pos_serial_number_label;
            TextView actChangePosSerialNumberLabel = ViewBindings.findChildViewById(rootView, id);
            if (actChangePosSerialNumberLabel == null) {
                break missingId;
            }

            id = R.id.act_change_pos_type;
            Spinner actChangePosType = ViewBindings.findChildViewById(rootView, id);
            if (actChangePosType == null) {
                break missingId;
            }

            id = R.id.act_change_pos_year;
            Spinner actChangePosYear = ViewBindings.findChildViewById(rootView, id);
            if (actChangePosYear == null) {
                break missingId;
            }

            // Casting the root to LinearLayout fails with ClassCastException if the layout's top
            // element is changed to another type.
            return new ActChangePosBinding((LinearLayout) rootView, actChangePosBrand,
                    actChangePosSerialNumber, actChangePosSerialNumberLabel, actChangePosType,
                    actChangePosYear);
        }
        // Turns the numeric id into a name like "com.solroren.sw.SWE:id/act_change_pos_year" for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
