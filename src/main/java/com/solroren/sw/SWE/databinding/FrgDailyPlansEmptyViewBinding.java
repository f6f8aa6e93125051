/*
 * Binds the frg_daily_plans_empty_view layout, a LinearLayout root with one TextView for a
 * message. The root is also exposed through a second field, so callers can reach it either through
 * that field or through getRoot. Both inflate overloads delegate to bind, which needs only the
 * text view to be found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgDailyPlansEmptyViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView layoutEmptyStateListEmptyMessage;

  /**
   * This is the same object as rootView, because bind assigns the root to it without any lookup.
   */
  @NonNull
  public final LinearLayout svmEditEventItemFrgEmptyView;

  private FrgDailyPlansEmptyViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView layoutEmptyStateListEmptyMessage,
      @NonNull LinearLayout svmEditEventItemFrgEmptyView) {
    this.rootView = rootView;
    this.layoutEmptyStateListEmptyMessage = layoutEmptyStateListEmptyMessage;
    this.svmEditEventItemFrgEmptyView = svmEditEventItemFrgEmptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgDailyPlansEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDailyPlansEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_daily_plans_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgDailyPlansEmptyViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_empty_state_list_empty_message;
      // The message view is the only lookup, so it is the only id the exception can name. The
      // second field comes from the root below and cannot be missing.
      TextView layoutEmptyStateListEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyStateListEmptyMessage == null) {
        break missingId;
      }

      LinearLayout svmEditEventItemFrgEmptyView = (LinearLayout) rootView;

      return new FrgDailyPlansEmptyViewBinding((LinearLayout) rootView,
          layoutEmptyStateListEmptyMessage, svmEditEventItemFrgEmptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
