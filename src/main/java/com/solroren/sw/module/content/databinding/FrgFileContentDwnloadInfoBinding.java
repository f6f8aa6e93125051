/*
 * Binds the download-info screen's layout, a ConstraintLayout with a header row, header text and a
 * ListViewEmpty list, to typed fields. Both inflate overloads inflate the layout and hand the root
 * to bind. bind looks up every child by ID and constructs the binding only when all three exist;
 * otherwise it throws, so callers never receive a partly filled binding.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.R;

public final class FrgFileContentDwnloadInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout frgFileContentDownloadInfoHeader;

  @NonNull
  public final TextView frgFileContentDownloadInfoHeaderText;

  @NonNull
  public final ListViewEmpty frgFileContentDownloadInfoList;

  private FrgFileContentDwnloadInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout frgFileContentDownloadInfoHeader,
      @NonNull TextView frgFileContentDownloadInfoHeaderText,
      @NonNull ListViewEmpty frgFileContentDownloadInfoList) {
    this.rootView = rootView;
    this.frgFileContentDownloadInfoHeader = frgFileContentDownloadInfoHeader;
    this.frgFileContentDownloadInfoHeaderText = frgFileContentDownloadInfoHeaderText;
    this.frgFileContentDownloadInfoList = frgFileContentDownloadInfoList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgFileContentDwnloadInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgFileContentDwnloadInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, and parent only supplies layout parameters. Attaching by hand
    // below keeps the returned root as the inflated layout rather than the parent.
    View root = inflater.inflate(R.layout.frg_file_content_dwnload_info, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgFileContentDwnloadInfoBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break leaves it on the missing view. For example, if
    // the header is found but its text is not, the message names the header text ID.
    missingId: {
      id = R.id.frg_file_content_download_info_header;
      LinearLayout frgFileContentDownloadInfoHeader = ViewBindings.findChildViewById(rootView, id);
      if (frgFileContentDownloadInfoHeader == null) {
        break missingId;
      }

      id = R.id.frg_file_content_download_info_header_text;
      TextView frgFileContentDownloadInfoHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (frgFileContentDownloadInfoHeaderText == null) {
        break missingId;
      }

      id = R.id.frg_file_content_download_info_list;
      ListViewEmpty frgFileContentDownloadInfoList = ViewBindings.findChildViewById(rootView, id);
      if (frgFileContentDownloadInfoList == null) {
        break missingId;
      }

      // The cast runs only after all lookups pass; a root of another type fails with
      // ClassCastException.
      return new FrgFileContentDwnloadInfoBinding((ConstraintLayout) rootView,
          frgFileContentDownloadInfoHeader, frgFileContentDownloadInfoHeaderText,
          frgFileContentDownloadInfoList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
