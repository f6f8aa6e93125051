/*
 * Binds the table view list layout: a RelativeLayout root holding a RecyclerView, qTableListView.
 * Both inflate paths end in bind. bind finds the RecyclerView by id beneath the root and throws
 * with the resource name of q_table_list_view if it is absent.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class SvmQuestionnaireTableviewListviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView qTableListView;

  private SvmQuestionnaireTableviewListviewBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView qTableListView) {
    this.rootView = rootView;
    this.qTableListView = qTableListView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireTableviewListviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireTableviewListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so that the returned view is the layout root bind expects;
    // attaching is then done explicitly only when requested.
    View root = inflater.inflate(R.layout.svm_questionnaire_tableview_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireTableviewListviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.q_table_list_view;
      // Yields a RecyclerView only if a view with this id exists among the root's descendants;
      // null leads to the exception after the block.
      RecyclerView qTableListView = ViewBindings.findChildViewById(rootView, id);
      if (qTableListView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new SvmQuestionnaireTableviewListviewBinding((RelativeLayout) rootView, qTableListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
