/*
 * Binds the frg_questionnaire layout: a ListView, a FrameLayout timer header and a TextView for
 * timer info, all under a root LinearLayout. inflate builds the tree and passes its root to bind.
 * bind looks the three views up in order and constructs the binding only when all are found;
 * otherwise it throws with the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgQuestionnaireBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView frgQuestionnaireList;

    /**
     * timerHeader and timerInfo are each looked up from the root, so bind only checks that both
     * exist somewhere below it, not that timerInfo sits inside timerHeader.
     */
    @NonNull
    public final FrameLayout timerHeader;

    @NonNull
    public final TextView timerInfo;

    private FrgQuestionnaireBinding(@NonNull LinearLayout rootView,
            @NonNull ListView frgQuestionnaireList, @NonNull FrameLayout timerHeader,
            @NonNull TextView timerInfo) {
        this.rootView = rootView;
        this.frgQuestionnaireList = frgQuestionnaireList;
        this.timerHeader = timerHeader;
        this.timerInfo = timerInfo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrgQuestionnaireBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrgQuestionnaireBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. Attaching is manual, so the result wraps the
        // inflated root, and a null parent requires attachToParent to be false.
        View root = inflater.inflate(R.layout.frg_questionnaire, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrgQuestionnaireBinding bind(@NonNull View rootView) {
        // Leaving the block means a required view was not found; id holds its resource id.
        int id;
        missingId: {
            id = R.id.frg_questionnaire_list;
            ListView frgQuestionnaireList = ViewBindings.findChildViewById(rootView, id);
            if (frgQuestionnaireList == null) {
                break missingId;
            }

            // Reached only when the list was found. If timer_header is missing, the error names
            // timer_header even when timer_info is missing as well.
            id = R.id.timer_header;
            FrameLayout timerHeader = ViewBindings.findChildViewById(rootView, id);
            if (timerHeader == null) {
                break missingId;
            }

            id = R.id.timer_info;
            TextView timerInfo = ViewBindings.findChildViewById(rootView, id);
            if (timerInfo == null) {
                break missingId;
            }

            return new FrgQuestionnaireBinding((LinearLayout) rootView, frgQuestionnaireList,
                    timerHeader, timerInfo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
