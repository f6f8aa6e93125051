/*
 * Binds the frg_outlet_details_contact_row layout, whose FrameLayout root holds text views for
 * name, position, phone and email with their labels, plus a menu icon, a divider and a vertical
 * guideline. inflate builds the tree with an optional parent and hands it to bind, which requires
 * all nine child views before calling the private constructor. Each call to inflate produces a
 * separate tree, so each binding refers only to the views of its own row.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgOutletDetailsContactRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so bind accepts any view class at this ID and only checks that the ID is
   * present.
   */
  @NonNull
  public final View frgOutletDetailsContactDivider;

  @NonNull
  public final TextView frgOutletDetailsContactEmail;

  @NonNull
  public final TextView frgOutletDetailsContactEmailLabel;

  /**
   * A Guideline is an invisible ConstraintLayout positioning helper but still a view with an ID,
   * so bind requires it like the visible children; removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline frgOutletDetailsContactGuidelineVertical;

  /**
   * The layout element at this ID must be an ImageView or a subclass for the assignment in bind to
   * succeed.
   */
  @NonNull
  public final ImageView frgOutletDetailsContactMenu;

  @NonNull
  public final TextView frgOutletDetailsContactName;

  @NonNull
  public final TextView frgOutletDetailsContactPhone;

  @NonNull
  public final TextView frgOutletDetailsContactPhoneLabel;

  @NonNull
  public final TextView frgOutletDetailsContactPosition;

  /**
   * Private; bind is the only caller and passes the nine children in declaration order after
   * checking each.
   */
  private FrgOutletDetailsContactRowBinding(@NonNull FrameLayout rootView,
      @NonNull View frgOutletDetailsContactDivider,
      @NonNull TextView frgOutletDetailsContactEmail,
      @NonNull TextView frgOutletDetailsContactEmailLabel,
      @NonNull Guideline frgOutletDetailsContactGuidelineVertical,
      @NonNull ImageView frgOutletDetailsContactMenu,
      @NonNull TextView frgOutletDetailsContactName,
      @NonNull TextView frgOutletDetailsContactPhone,
      @NonNull TextView frgOutletDetailsContactPhoneLabel,
      @NonNull TextView frgOutletDetailsContactPosition) {
    this.rootView = rootView;
    this.frgOutletDetailsContactDivider = frgOutletDetailsContactDivider;
    this.frgOutletDetailsContactEmail = frgOutletDetailsContactEmail;
    this.frgOutletDetailsContactEmailLabel = frgOutletDetailsContactEmailLabel;
    this.frgOutletDetailsContactGuidelineVertical = frgOutletDetailsContactGuidelineVertical;
    this.frgOutletDetailsContactMenu = frgOutletDetailsContactMenu;
    this.frgOutletDetailsContactName = frgOutletDetailsContactName;
    this.frgOutletDetailsContactPhone = frgOutletDetailsContactPhone;
    this.frgOutletDetailsContactPhoneLabel = frgOutletDetailsContactPhoneLabel;
    this.frgOutletDetailsContactPosition = frgOutletDetailsContactPosition;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletDetailsContactRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Rows are inflated without attaching so bind sees the row's own root; when attachToParent is
   * true, the parent must be non-null or addView throws a NullPointerException.
   */
  @NonNull
  public static FrgOutletDetailsContactRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_outlet_details_contact_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletDetailsContactRowBinding bind(@NonNull View rootView) {
    // Records the ID being looked up so the code after the labeled block can report which child
    // was absent.
    int id;
    missingId: {
      // Checks start with the divider, so the exception names the earliest absent view in this
      // order, for example the divider even when the phone is also absent.
      id = R.id.frg_outlet_details_contact_divider;
      View frgOutletDetailsContactDivider = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactDivider == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_email;
      TextView frgOutletDetailsContactEmail = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactEmail == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_email_label;
      TextView frgOutletDetailsContactEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactEmailLabel == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_guideline_vertical;
      Guideline frgOutletDetailsContactGuidelineVertical = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactGuidelineVertical == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_menu;
      ImageView frgOutletDetailsContactMenu = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactMenu == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_name;
      TextView frgOutletDetailsContactName = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactName == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_phone;
      TextView frgOutletDetailsContactPhone = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactPhone == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_phone_label;
      TextView frgOutletDetailsContactPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactPhoneLabel == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_position;
      TextView frgOutletDetailsContactPosition = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactPosition == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned a view; the root is cast to FrameLayout, so a
      // different root type throws a ClassCastException here.
      return new FrgOutletDetailsContactRowBinding((FrameLayout) rootView,
          frgOutletDetailsContactDivider, frgOutletDetailsContactEmail,
          frgOutletDetailsContactEmailLabel, frgOutletDetailsContactGuidelineVertical,
          frgOutletDetailsContactMenu, frgOutletDetailsContactName, frgOutletDetailsContactPhone,
          frgOutletDetailsContactPhoneLabel, frgOutletDetailsContactPosition);
    }
    // Converts the failed ID into its resource name and throws a NullPointerException with it, so
    // no row binding with a null field is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
