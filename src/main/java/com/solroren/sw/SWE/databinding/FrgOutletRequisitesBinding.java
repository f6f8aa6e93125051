/*
 * Gives typed access to the input fields of the frg_outlet_requisites layout: seven EditText
 * fields plus an inner LinearLayout, all under a ScrollView root. The inflate overloads create the
 * tree and pass it to bind, which must find all eight children before a binding is made. There is
 * no partial result.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgOutletRequisitesBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText ewOutletRequisitesBankAddress;

  @NonNull
  public final EditText ewOutletRequisitesBankCode;

  @NonNull
  public final EditText ewOutletRequisitesBankName;

  @NonNull
  public final EditText ewOutletRequisitesErdpou;

  @NonNull
  public final EditText ewOutletRequisitesIpn;

  @NonNull
  public final EditText ewOutletRequisitesPpdv;

  /**
   * Found by id like the EditText fields rather than taken from the root, so it must exist as a
   * descendant carrying ew_outlet_requisites_root.
   */
  @NonNull
  public final LinearLayout ewOutletRequisitesRoot;

  @NonNull
  public final EditText ewOutletRequisitesRr;

  /**
   * Private, so bind is the only way to obtain an instance, and every argument has already been
   * checked for null there.
   */
  private FrgOutletRequisitesBinding(@NonNull ScrollView rootView,
      @NonNull EditText ewOutletRequisitesBankAddress,
      @NonNull EditText ewOutletRequisitesBankCode,
      @NonNull EditText ewOutletRequisitesBankName, @NonNull EditText ewOutletRequisitesErdpou,
      @NonNull EditText ewOutletRequisitesIpn, @NonNull EditText ewOutletRequisitesPpdv,
      @NonNull LinearLayout ewOutletRequisitesRoot, @NonNull EditText ewOutletRequisitesRr) {
    this.rootView = rootView;
    this.ewOutletRequisitesBankAddress = ewOutletRequisitesBankAddress;
    this.ewOutletRequisitesBankCode = ewOutletRequisitesBankCode;
    this.ewOutletRequisitesBankName = ewOutletRequisitesBankName;
    this.ewOutletRequisitesErdpou = ewOutletRequisitesErdpou;
    this.ewOutletRequisitesIpn = ewOutletRequisitesIpn;
    this.ewOutletRequisitesPpdv = ewOutletRequisitesPpdv;
    this.ewOutletRequisitesRoot = ewOutletRequisitesRoot;
    this.ewOutletRequisitesRr = ewOutletRequisitesRr;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletRequisitesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching. Callers that need parent-derived layout
    // params should use the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletRequisitesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false at the inflater. When attachToParent is true, the root is added
    // by addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.frg_outlet_requisites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletRequisitesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The eight lookups run in field order and stop at the first missing view. For example, if
    // only the ppdv and rr fields were absent, id would hold ew_outlet_requisites_ppdv, and that
    // is the one reported.
    missingId: {
      id = R.id.ew_outlet_requisites_bank_address;
      EditText ewOutletRequisitesBankAddress = ViewBindings.findChildViewById(rootView, id);
      if (ewOutletRequisitesBankAddress == null) {
        break missingId;
      }

      id = R.id.ew_outlet_requisites_bank_code;
      EditText ewOutletRequisitesBankCode = ViewBindings.findChildViewById(rootView, id);
      if (ewOutletRequisitesBankCode == null) {
        break missingId;
      }

      id = R.id.ew_outlet_requisites_bank_name;
      EditText ewOutletRequisitesBankName = ViewBindings.findChildViewById(rootView, id);
      if (ewOutletRequisitesBankName == null) {
        break missingId;
      }

      id = R.id.ew_outlet_requisites_erdpou;
      EditText ewOutletRequisitesErdpou = ViewBindings.findChildViewById(rootView, id);
      if (ewOutletRequisitesErdpou == null) {
        break missingId;
      }

      id = R.id.ew_outlet_requisites_ipn;
      EditText ewOutletRequisitesIpn = ViewBindings.findChildViewById(rootView, id);
      if (ewOutletRequisitesIpn == null) {
        break missingId;
      }

      id = R.id.ew_outlet_requisites_ppdv;
      EditText ewOutletRequisitesPpdv = ViewBindings.findChildViewById(rootView, id);
      if (ewOutletRequisitesPpdv == null) {
        break missingId;
      }

      id = R.id.ew_outlet_requisites_root;
      LinearLayout ewOutletRequisitesRoot = ViewBindings.findChildViewById(rootView, id);
      if (ewOutletRequisitesRoot == null) {
        break missingId;
      }

      id = R.id.ew_outlet_requisites_rr;
      EditText ewOutletRequisitesRr = ViewBindings.findChildViewById(rootView, id);
      if (ewOutletRequisitesRr == null) {
        break missingId;
      }

      // The root has not been type-checked up to this point, so a root of any type other than
      // ScrollView fails here with a ClassCastException after all children were found.
      return new FrgOutletRequisitesBinding((ScrollView) rootView, ewOutletRequisitesBankAddress,
          ewOutletRequisitesBankCode, ewOutletRequisitesBankName, ewOutletRequisitesErdpou,
          ewOutletRequisitesIpn, ewOutletRequisitesPpdv, ewOutletRequisitesRoot,
          ewOutletRequisitesRr);
    }
    // Reached only through a break, never by falling through, since the block above always
    // returns. id then names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
