/*
 * Binds the edit-contact dialog layout, whose root is a ScrollView, to typed fields for three
 * EditTexts and one StyledSpinner. Both inflate overloads end in bind, and callers holding an
 * already inflated root can call bind directly. bind looks up each child by id in a fixed order
 * and throws NullPointerException naming the first id it cannot find, so every object it returns
 * holds all four views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.StyledSpinner;

public final class FrgOutletDetailsEditContactDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText frgOutletDetailsContactEmailEt;

  @NonNull
  public final EditText frgOutletDetailsContactNameEt;

  @NonNull
  public final EditText frgOutletDetailsContactPhoneEt;

  @NonNull
  public final StyledSpinner frgOutletDetailsContactPositionSp;

  /**
   * Private, so instances come only from bind, which has already rejected any missing view; the
   * constructor stores the references without checking them.
   */
  private FrgOutletDetailsEditContactDialogBinding(@NonNull ScrollView rootView,
      @NonNull EditText frgOutletDetailsContactEmailEt,
      @NonNull EditText frgOutletDetailsContactNameEt,
      @NonNull EditText frgOutletDetailsContactPhoneEt,
      @NonNull StyledSpinner frgOutletDetailsContactPositionSp) {
    this.rootView = rootView;
    this.frgOutletDetailsContactEmailEt = frgOutletDetailsContactEmailEt;
    this.frgOutletDetailsContactNameEt = frgOutletDetailsContactNameEt;
    this.frgOutletDetailsContactPhoneEt = frgOutletDetailsContactPhoneEt;
    this.frgOutletDetailsContactPositionSp = frgOutletDetailsContactPositionSp;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletDetailsEditContactDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletDetailsEditContactDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of parent, while a
    // non-null parent still supplies layout params; attaching is done by hand below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.frg_outlet_details_edit_contact_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletDetailsEditContactDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.frg_outlet_details_contact_email_et;
      // findChildViewById searches below rootView, not rootView itself, and its generic result is
      // checked against EditText on assignment, so a view of another class under this id throws
      // ClassCastException.
      EditText frgOutletDetailsContactEmailEt = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactEmailEt == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_name_et;
      EditText frgOutletDetailsContactNameEt = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactNameEt == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_phone_et;
      EditText frgOutletDetailsContactPhoneEt = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactPhoneEt == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_position_sp;
      StyledSpinner frgOutletDetailsContactPositionSp = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactPositionSp == null) {
        break missingId;
      }

      return new FrgOutletDetailsEditContactDialogBinding((ScrollView) rootView,
          frgOutletDetailsContactEmailEt, frgOutletDetailsContactNameEt,
          frgOutletDetailsContactPhoneEt, frgOutletDetailsContactPositionSp);
    }
    // Reached only through a break, with id still set to the lookup that failed; getResourceName
    // gives the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
