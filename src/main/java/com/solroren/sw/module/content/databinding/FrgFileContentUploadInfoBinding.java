/*
 * Holds typed references to the upload-info layout: a ConstraintLayout root with a header
 * LinearLayout, its TextView and a ListViewEmpty list. Callers get an instance through inflate or
 * bind. inflate creates the view tree, and bind checks the three children in a fixed order. It
 * either returns a fully populated binding or throws a NullPointerException naming the first
 * absent ID.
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

public final class FrgFileContentUploadInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout frgFileContentUploadInfoHeader;

  @NonNull
  public final TextView frgFileContentUploadInfoHeaderText;

  @NonNull
  public final ListViewEmpty frgFileContentUploadInfoList;

  /**
   * Private: the only caller is bind, after each argument has been checked for null.
   */
  private FrgFileContentUploadInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout frgFileContentUploadInfoHeader,
      @NonNull TextView frgFileContentUploadInfoHeaderText,
      @NonNull ListViewEmpty frgFileContentUploadInfoList) {
    this.rootView = rootView;
    this.frgFileContentUploadInfoHeader = frgFileContentUploadInfoHeader;
    this.frgFileContentUploadInfoHeaderText = frgFileContentUploadInfoHeaderText;
    this.frgFileContentUploadInfoList = frgFileContentUploadInfoList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgFileContentUploadInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgFileContentUploadInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root itself. When
    // attachToParent is set, the root is added by hand to the parent, which must then be non-null.
    View root = inflater.inflate(R.layout.frg_file_content_upload_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgFileContentUploadInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frg_file_content_upload_info_header;
      LinearLayout frgFileContentUploadInfoHeader = ViewBindings.findChildViewById(rootView, id);
      if (frgFileContentUploadInfoHeader == null) {
        break missingId;
      }

      id = R.id.frg_file_content_upload_info_header_text;
      TextView frgFileContentUploadInfoHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (frgFileContentUploadInfoHeaderText == null) {
        break missingId;
      }

      id = R.id.frg_file_content_upload_info_list;
      ListViewEmpty frgFileContentUploadInfoList = ViewBindings.findChildViewById(rootView, id);
      if (frgFileContentUploadInfoList == null) {
        break missingId;
      }

      return new FrgFileContentUploadInfoBinding((ConstraintLayout) rootView,
          frgFileContentUploadInfoHeader, frgFileContentUploadInfoHeaderText,
          frgFileContentUploadInfoList);
    }
    // Reached only through a break; getResourceName turns the numeric ID left in id into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
