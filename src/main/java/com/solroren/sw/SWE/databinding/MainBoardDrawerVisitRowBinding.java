/*
 * Binds a RelativeLayout row with a divider and a title, and exposes the root a second time as
 * mainBoardDrawerRow. inflate creates the view from R.layout.main_board_drawer_visit_row and
 * passes it to bind. bind checks divider and then title. It returns the binding or throws
 * NullPointerException naming the first ID it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class MainBoardDrawerVisitRowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final RelativeLayout mainBoardDrawerRow;

    @NonNull
    public final TextView title;

    private MainBoardDrawerVisitRowBinding(@NonNull RelativeLayout rootView,
            @NonNull View divider, @NonNull RelativeLayout mainBoardDrawerRow,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.divider = divider;
        this.mainBoardDrawerRow = mainBoardDrawerRow;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBoardDrawerVisitRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater gets the parent only for layout params. addView attaches the root just when
     * attachToParent is true, and in that case the parent must not be null.
     */
    @NonNull
    public static MainBoardDrawerVisitRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.main_board_drawer_visit_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root cast runs after the divider lookup. A missing divider is reported first, while a
     * wrong root type with a present divider ends in ClassCastException. If divider exists but
     * title does not, id is R.id.title when the break fires.
     */
    @NonNull
    public static MainBoardDrawerVisitRowBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its ID.
        int id;
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // This is not a lookup, so it cannot fail by returning null. It is the same object
            // stored as rootView.
            RelativeLayout mainBoardDrawerRow = (RelativeLayout) rootView;

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new MainBoardDrawerVisitRowBinding((RelativeLayout) rootView, divider,
                    mainBoardDrawerRow, title);
        }
        // The resource name is the full package:type/entry form of the ID that broke the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
