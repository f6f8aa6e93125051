/*
 * Holds typed references to the views of the filter_documents_date layout: a RelativeLayout root
 * with two buttons for the end and start dates and a LinearLayout named filterHolder. The inflate
 * overloads create the root, and bind resolves the three children by id. bind returns a binding
 * only when all three are found; otherwise it throws with the resource name of the first missing
 * id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FilterDocumentsDateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The end-date button is looked up before the start-date button, so when both are missing the
   * error names filter_documents_date_date_end.
   */
  @NonNull
  public final AppCompatButton filterDocumentsDateDateEnd;

  @NonNull
  public final AppCompatButton filterDocumentsDateDateStart;

  @NonNull
  public final LinearLayout filterHolder;

  private FilterDocumentsDateBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton filterDocumentsDateDateEnd,
      @NonNull AppCompatButton filterDocumentsDateDateStart, @NonNull LinearLayout filterHolder) {
    this.rootView = rootView;
    this.filterDocumentsDateDateEnd = filterDocumentsDateDateEnd;
    this.filterDocumentsDateDateStart = filterDocumentsDateDateStart;
    this.filterHolder = filterHolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterDocumentsDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterDocumentsDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the RelativeLayout root that bind casts.
    // When attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.filter_documents_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterDocumentsDateBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.filter_documents_date_date_end;
      // The assignment checks the found view against AppCompatButton. A view of another type under
      // this id throws ClassCastException instead of reaching the missing-view path.
      AppCompatButton filterDocumentsDateDateEnd = ViewBindings.findChildViewById(rootView, id);
      if (filterDocumentsDateDateEnd == null) {
        break missingId;
      }

      id = R.id.filter_documents_date_date_start;
      AppCompatButton filterDocumentsDateDateStart = ViewBindings.findChildViewById(rootView, id);
      if (filterDocumentsDateDateStart == null) {
        break missingId;
      }

      id = R.id.filter_holder;
      LinearLayout filterHolder = ViewBindings.findChildViewById(rootView, id);
      if (filterHolder == null) {
        break missingId;
      }

      // The root itself is cast here. Any view that is not a RelativeLayout throws
      // ClassCastException, after all three lookups have succeeded.
      return new FilterDocumentsDateBinding((RelativeLayout) rootView, filterDocumentsDateDateEnd,
          filterDocumentsDateDateStart, filterHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
