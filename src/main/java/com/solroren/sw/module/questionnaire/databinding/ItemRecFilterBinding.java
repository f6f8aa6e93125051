/*
 * Binds the item_rec_filter layout, a RelativeLayout root with a Spinner and a TextView. Either
 * inflate overload builds the layout and passes its root to bind. bind finds the spinner and then
 * the text by id and returns a binding over both, or throws naming the first one that is missing.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class ItemRecFilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Spinner spinnerSortType;

  @NonNull
  public final TextView tvEstTime;

  private ItemRecFilterBinding(@NonNull RelativeLayout rootView, @NonNull Spinner spinnerSortType,
      @NonNull TextView tvEstTime) {
    this.rootView = rootView;
    this.spinnerSortType = spinnerSortType;
    this.tvEstTime = tvEstTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays false so that the layout root, not parent, comes back for bind.
    View root = inflater.inflate(R.layout.item_rec_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecFilterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The spinner is looked up first. If it is absent, the message names spinner_sort_type even
      // when tv_est_time is also absent.
      id = R.id.spinner_sort_type;
      Spinner spinnerSortType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSortType == null) {
        break missingId;
      }

      id = R.id.tv_est_time;
      TextView tvEstTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEstTime == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a RelativeLayout.
      return new ItemRecFilterBinding((RelativeLayout) rootView, spinnerSortType, tvEstTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
