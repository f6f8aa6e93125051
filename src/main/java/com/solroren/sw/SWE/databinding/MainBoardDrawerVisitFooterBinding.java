/*
 * Binds a RelativeLayout row that holds a divider, a nested RelativeLayout and a title. The root
 * doubles as the mainBoardDrawerRow field. inflate uses R.layout.main_board_drawer_visit_footer
 * and delegates to bind. bind resolves divider, the root cast, navigation_pause_visit and title in
 * that order. It returns a binding only when every lookup succeeds; otherwise it throws naming the
 * first missing ID.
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

public final class MainBoardDrawerVisitFooterBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The declared type is plain View, so any view type under R.id.divider is accepted without a
     * narrowing cast.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final RelativeLayout mainBoardDrawerRow;

    @NonNull
    public final RelativeLayout navigationPauseVisit;

    @NonNull
    public final TextView title;

    private MainBoardDrawerVisitFooterBinding(@NonNull RelativeLayout rootView,
            @NonNull View divider, @NonNull RelativeLayout mainBoardDrawerRow,
            @NonNull RelativeLayout navigationPauseVisit, @NonNull TextView title) {
        this.rootView = rootView;
        this.divider = divider;
        this.mainBoardDrawerRow = mainBoardDrawerRow;
        this.navigationPauseVisit = navigationPauseVisit;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainBoardDrawerVisitFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent lends layout params during inflation while attachToRoot stays false. addView then
     * attaches only on request, and a null parent with attachToParent true throws
     * NullPointerException.
     */
    @NonNull
    public static MainBoardDrawerVisitFooterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.main_board_drawer_visit_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast at the second step sits between lookups. A missing divider is therefore reported as
     * a missing view even when the root has the wrong type. Once divider is found, a
     * non-RelativeLayout root throws ClassCastException before navigation_pause_visit is checked.
     */
    @NonNull
    public static MainBoardDrawerVisitFooterBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its ID.
        int id;
        missingId: {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // This is not a lookup, so it never triggers the break. It is the same object as
            // rootView.
            RelativeLayout mainBoardDrawerRow = (RelativeLayout) rootView;

            id = R.id.navigation_pause_visit;
            RelativeLayout navigationPauseVisit = ViewBindings.findChildViewById(rootView, id);
            if (navigationPauseVisit == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only after divider, navigation_pause_visit and title were all found.
            return new MainBoardDrawerVisitFooterBinding((RelativeLayout) rootView, divider,
                    mainBoardDrawerRow, navigationPauseVisit, title);
        }
        // id holds the last ID assigned before the break. For example, if title is missing, id is
        // R.id.title and the message ends in id/title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
