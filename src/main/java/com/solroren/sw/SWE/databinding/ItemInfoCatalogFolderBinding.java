/*
 * Binds a catalog folder item: a description text, a download status image and a name text under a
 * LinearLayout root. inflate builds the view and forwards it to bind. bind checks the three IDs in
 * the order description, status, name. It builds the binding only when all three are present.
 * Otherwise it throws a NullPointerException naming the first ID it could not find.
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

public final class ItemInfoCatalogFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgItemInfoCatalogFolderDescription;

  @NonNull
  public final ImageView frgItemInfoCatalogFolderDownloadStatus;

  @NonNull
  public final TextView frgItemInfoCatalogFolderName;

  private ItemInfoCatalogFolderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgItemInfoCatalogFolderDescription,
      @NonNull ImageView frgItemInfoCatalogFolderDownloadStatus,
      @NonNull TextView frgItemInfoCatalogFolderName) {
    this.rootView = rootView;
    this.frgItemInfoCatalogFolderDescription = frgItemInfoCatalogFolderDescription;
    this.frgItemInfoCatalogFolderDownloadStatus = frgItemInfoCatalogFolderDownloadStatus;
    this.frgItemInfoCatalogFolderName = frgItemInfoCatalogFolderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInfoCatalogFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached view with no container layout params. The caller is responsible for
    // adding it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInfoCatalogFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the folder item's root. When attachToParent
    // is true, it is added below with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_info_catalog_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInfoCatalogFolderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      // The description is looked up first. If the description and name are both missing, the
      // error names frg_item_info_catalog_folder_description, not the name.
      id = R.id.frg_item_info_catalog_folder_description;
      TextView frgItemInfoCatalogFolderDescription = ViewBindings.findChildViewById(rootView, id);
      if (frgItemInfoCatalogFolderDescription == null) {
        break missingId;
      }

      id = R.id.frg_item_info_catalog_folder_download_status;
      // An ImageView field. A view of another class under this ID fails the assignment with a
      // ClassCastException rather than reaching the null check.
      ImageView frgItemInfoCatalogFolderDownloadStatus = ViewBindings.findChildViewById(rootView, id);
      if (frgItemInfoCatalogFolderDownloadStatus == null) {
        break missingId;
      }

      id = R.id.frg_item_info_catalog_folder_name;
      TextView frgItemInfoCatalogFolderName = ViewBindings.findChildViewById(rootView, id);
      if (frgItemInfoCatalogFolderName == null) {
        break missingId;
      }

      // All three children were found. A root that is not a LinearLayout still fails here on the
      // cast.
      return new ItemInfoCatalogFolderBinding((LinearLayout) rootView,
          frgItemInfoCatalogFolderDescription, frgItemInfoCatalogFolderDownloadStatus,
          frgItemInfoCatalogFolderName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
