/*
 * Binds the item_rec_report layout: a LinearLayout root holding a nested LinearLayout, a TextView
 * and a WebView. inflate builds the tree and calls bind. bind finds the three children by id in
 * order and returns a binding over them, or throws naming the first id that is missing.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class ItemRecReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a LinearLayout. If the view with id btn_refresh has another type, the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout btnRefresh;

  @NonNull
  public final TextView tvBtnConfirm;

  @NonNull
  public final WebView wvReport;

  private ItemRecReportBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnRefresh,
      @NonNull TextView tvBtnConfirm, @NonNull WebView wvReport) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.tvBtnConfirm = tvBtnConfirm;
    this.wvReport = wvReport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is this layout's root. A true attachToParent
    // then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.item_rec_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecReportBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btn_refresh;
      LinearLayout btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.tv_btn_confirm;
      TextView tvBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnConfirm == null) {
        break missingId;
      }

      id = R.id.wv_report;
      // Searched last, so a missing wv_report is reported only when btn_refresh and tv_btn_confirm
      // were both found.
      WebView wvReport = ViewBindings.findChildViewById(rootView, id);
      if (wvReport == null) {
        break missingId;
      }

      return new ItemRecReportBinding((LinearLayout) rootView, btnRefresh, tvBtnConfirm, wvReport);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
