/*
 * Binds the dialog_outlet_info_edit layout, a scrolling form of nine text input fields. inflate
 * builds the view tree, and bind resolves each field by ID in declaration order. The private
 * constructor runs only after all nine lookups succeed, so a returned binding never holds a null
 * field. The first ID that is not found stops the lookups and is reported by name in a
 * NullPointerException, leaving the rest unchecked.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.solroren.sw.SWE.R;

public final class DialogOutletInfoEditBinding implements ViewBinding {
  /**
   * The root is a NestedScrollView rather than a LinearLayout, and getRoot returns that type.
   * Callers that need the form's container must therefore look inside it.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each input field below is final and set once in the constructor. Reading or writing its text
   * goes straight to the view, with no copy kept here.
   */
  @NonNull
  public final TextInputEditText etAccountant;

  @NonNull
  public final TextInputEditText etAccountantPhone;

  @NonNull
  public final TextInputEditText etDirectorName;

  @NonNull
  public final TextInputEditText etDirectorPhone;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etFax;

  @NonNull
  public final TextInputEditText etManagerName;

  @NonNull
  public final TextInputEditText etMerchantName;

  @NonNull
  public final TextInputEditText etMerchantPhone;

  private DialogOutletInfoEditBinding(@NonNull NestedScrollView rootView,
      @NonNull TextInputEditText etAccountant, @NonNull TextInputEditText etAccountantPhone,
      @NonNull TextInputEditText etDirectorName, @NonNull TextInputEditText etDirectorPhone,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etFax,
      @NonNull TextInputEditText etManagerName, @NonNull TextInputEditText etMerchantName,
      @NonNull TextInputEditText etMerchantPhone) {
    this.rootView = rootView;
    this.etAccountant = etAccountant;
    this.etAccountantPhone = etAccountantPhone;
    this.etDirectorName = etDirectorName;
    this.etDirectorPhone = etDirectorPhone;
    this.etEmail = etEmail;
    this.etFax = etFax;
    this.etManagerName = etManagerName;
    this.etMerchantName = etMerchantName;
    this.etMerchantPhone = etMerchantPhone;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOutletInfoEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is created detached, with only the layout params
    // the layout itself declares.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOutletInfoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, whatever the caller passes; attachToParent only decides
    // whether addView runs below. When it does, parent must not be null.
    View root = inflater.inflate(R.layout.dialog_outlet_info_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOutletInfoEditBinding bind(@NonNull View rootView) {
    int id;
    // Each of the nine steps sets id before its lookup. If, for example, et_email is absent after
    // four fields were found, the break leaves id as R.id.et_email, and the earlier results are
    // discarded.
    missingId: {
      id = R.id.et_accountant;
      TextInputEditText etAccountant = ViewBindings.findChildViewById(rootView, id);
      if (etAccountant == null) {
        break missingId;
      }

      id = R.id.et_accountant_phone;
      TextInputEditText etAccountantPhone = ViewBindings.findChildViewById(rootView, id);
      if (etAccountantPhone == null) {
        break missingId;
      }

      id = R.id.et_director_name;
      TextInputEditText etDirectorName = ViewBindings.findChildViewById(rootView, id);
      if (etDirectorName == null) {
        break missingId;
      }

      id = R.id.et_director_phone;
      TextInputEditText etDirectorPhone = ViewBindings.findChildViewById(rootView, id);
      if (etDirectorPhone == null) {
        break missingId;
      }

      id = R.id.et_email;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_fax;
      TextInputEditText etFax = ViewBindings.findChildViewById(rootView, id);
      if (etFax == null) {
        break missingId;
      }

      id = R.id.et_manager_name;
      TextInputEditText etManagerName = ViewBindings.findChildViewById(rootView, id);
      if (etManagerName == null) {
        break missingId;
      }

      id = R.id.et_merchant_name;
      TextInputEditText etMerchantName = ViewBindings.findChildViewById(rootView, id);
      if (etMerchantName == null) {
        break missingId;
      }

      id = R.id.et_merchant_phone;
      TextInputEditText etMerchantPhone = ViewBindings.findChildViewById(rootView, id);
      if (etMerchantPhone == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast requires the layout root to be a
      // NestedScrollView, and a different root type throws ClassCastException here.
      return new DialogOutletInfoEditBinding((NestedScrollView) rootView, etAccountant,
          etAccountantPhone, etDirectorName, etDirectorPhone, etEmail, etFax, etManagerName,
          etMerchantName, etMerchantPhone);
    }
    // Runs only after a break, so id is the ID that failed. getResourceName converts it to a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
