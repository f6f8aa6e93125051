/*
 * Binds the ol_ca_request_license_item layout, a LinearLayout root with five required inputs: two
 * AppCompatButton fields, two Spinner fields and one EditText. Inflation always passes through
 * bind, which resolves the children in a fixed order. It either returns a binding holding all five
 * or throws for the first one it cannot find. The fields are final and the constructor is private,
 * so every instance comes from a completed bind.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class OlCaRequestLicenseItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The start and end fields are both AppCompatButton, so each id must resolve to that class or a
   * subclass of it.
   */
  @NonNull
  public final AppCompatButton frgOlCaRequestLicenseEndDate;

  @NonNull
  public final Spinner frgOlCaRequestLicenseKind;

  @NonNull
  public final EditText frgOlCaRequestLicenseNumber;

  @NonNull
  public final AppCompatButton frgOlCaRequestLicenseStartDate;

  @NonNull
  public final Spinner frgOlCaRequestLicenseType;

  private OlCaRequestLicenseItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton frgOlCaRequestLicenseEndDate,
      @NonNull Spinner frgOlCaRequestLicenseKind, @NonNull EditText frgOlCaRequestLicenseNumber,
      @NonNull AppCompatButton frgOlCaRequestLicenseStartDate,
      @NonNull Spinner frgOlCaRequestLicenseType) {
    this.rootView = rootView;
    this.frgOlCaRequestLicenseEndDate = frgOlCaRequestLicenseEndDate;
    this.frgOlCaRequestLicenseKind = frgOlCaRequestLicenseKind;
    this.frgOlCaRequestLicenseNumber = frgOlCaRequestLicenseNumber;
    this.frgOlCaRequestLicenseStartDate = frgOlCaRequestLicenseStartDate;
    this.frgOlCaRequestLicenseType = frgOlCaRequestLicenseType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OlCaRequestLicenseItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OlCaRequestLicenseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; the root is added to the parent in the next step when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.ol_ca_request_license_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order is end date, kind, number, start date, type. If only the number field is missing, the
   * first two lookups succeed, id holds R.id.frg_ol_ca_request_license_number, and that name
   * appears in the message. A view of the wrong class under a checked id, or a non-LinearLayout
   * root, fails with ClassCastException instead.
   */
  @NonNull
  public static OlCaRequestLicenseItemBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.frg_ol_ca_request_license_end_date;
      AppCompatButton frgOlCaRequestLicenseEndDate = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestLicenseEndDate == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_license_kind;
      Spinner frgOlCaRequestLicenseKind = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestLicenseKind == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_license_number;
      EditText frgOlCaRequestLicenseNumber = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestLicenseNumber == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_license_start_date;
      AppCompatButton frgOlCaRequestLicenseStartDate = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestLicenseStartDate == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_license_type;
      Spinner frgOlCaRequestLicenseType = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestLicenseType == null) {
        break missingId;
      }

      // Reached only after all five lookups returned a view.
      return new OlCaRequestLicenseItemBinding((LinearLayout) rootView,
          frgOlCaRequestLicenseEndDate, frgOlCaRequestLicenseKind, frgOlCaRequestLicenseNumber,
          frgOlCaRequestLicenseStartDate, frgOlCaRequestLicenseType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
