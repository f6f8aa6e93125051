/*
 * Binds a catalog file item with a download status image and a name text under a LinearLayout
 * root. inflate creates the view, optionally adds it to a parent, and passes it to bind. bind
 * finds both children in order and throws a NullPointerException naming the first missing ID, so a
 * returned binding always has both fields set.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemInfoCatalogFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as ImageView. If a different view class sits under this ID, the assignment in bind
   * throws a ClassCastException.
   */
  @NonNull
  public final ImageView frgItemInfoCatalogFileDownloadStatus;

  @NonNull
  public final TextView frgItemInfoCatalogFileName;

  private ItemInfoCatalogFileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView frgItemInfoCatalogFileDownloadStatus,
      @NonNull TextView frgItemInfoCatalogFileName) {
    this.rootView = rootView;
    this.frgItemInfoCatalogFileDownloadStatus = frgItemInfoCatalogFileDownloadStatus;
    this.frgItemInfoCatalogFileName = frgItemInfoCatalogFileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInfoCatalogFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInfoCatalogFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create suitable layout params. attaching stays
    // under the control of attachToParent.
    View root = inflater.inflate(R.layout.item_info_catalog_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInfoCatalogFileBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.frg_item_info_catalog_file_download_status;
      // The status image is checked before the name, so an item missing both reports
      // frg_item_info_catalog_file_download_status.
      ImageView frgItemInfoCatalogFileDownloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (frgItemInfoCatalogFileDownloadStatus == null) {
        break missingId;
      }

      id = R.id.frg_item_info_catalog_file_name;
      TextView frgItemInfoCatalogFileName = ViewBindings.findChildViewById(rootView, id);
      if (frgItemInfoCatalogFileName == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ItemInfoCatalogFileBinding((LinearLayout) rootView,
          frgItemInfoCatalogFileDownloadStatus, frgItemInfoCatalogFileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
