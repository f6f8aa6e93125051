/*
 * Wraps the item_personal_task_group_row layout: a RelativeLayout root with one ImageView and two
 * TextViews, each held in a final field. inflate builds the view tree and hands it to bind. bind
 * looks up the three ids in order, throws on the first that is absent, and otherwise constructs
 * the binding.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemPersonalTaskGroupRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemExpandableGroupRowIndicator;

  @NonNull
  public final TextView itemExpandableGroupRowTitle;

  @NonNull
  public final TextView itemOutletTaskExecutionStatistics;

  /**
   * Called only from bind once all three views were found, so the fields are never null.
   */
  private ItemPersonalTaskGroupRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView itemExpandableGroupRowIndicator,
      @NonNull TextView itemExpandableGroupRowTitle,
      @NonNull TextView itemOutletTaskExecutionStatistics) {
    this.rootView = rootView;
    this.itemExpandableGroupRowIndicator = itemExpandableGroupRowIndicator;
    this.itemExpandableGroupRowTitle = itemExpandableGroupRowTitle;
    this.itemOutletTaskExecutionStatistics = itemOutletTaskExecutionStatistics;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPersonalTaskGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPersonalTaskGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the group row root, not the parent, is returned and passed to
    // bind.
    View root = inflater.inflate(R.layout.item_personal_task_group_row, parent, false);
    // Needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPersonalTaskGroupRowBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // First lookup: if the indicator and the title were both missing, the indicator's id is the
      // one reported.
      id = R.id.item_expandable_group_row_indicator;
      ImageView itemExpandableGroupRowIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemExpandableGroupRowIndicator == null) {
        break missingId;
      }

      id = R.id.item_expandable_group_row_title;
      TextView itemExpandableGroupRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemExpandableGroupRowTitle == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_execution_statistics;
      TextView itemOutletTaskExecutionStatistics = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskExecutionStatistics == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws a ClassCastException here rather than the
      // missing-view exception.
      return new ItemPersonalTaskGroupRowBinding((RelativeLayout) rootView,
          itemExpandableGroupRowIndicator, itemExpandableGroupRowTitle,
          itemOutletTaskExecutionStatistics);
    }
    // Reached only by a break; the int held in id is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
