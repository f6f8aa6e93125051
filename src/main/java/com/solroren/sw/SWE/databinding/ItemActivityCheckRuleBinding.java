/*
 * Gives typed access to seven child views of the item_activity_check_rule layout, which sits under
 * a RelativeLayout root. Both inflate overloads end in bind, which looks each view up in a fixed
 * order. bind then either builds the binding or throws an exception naming the first id it could
 * not find. The constructor is private, so bind is the only way to get an instance, and every
 * field is non-null once one exists. All fields are final and no other state is kept, so an
 * instance stays valid as long as its views do.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemActivityCheckRuleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView filterIcon;

  @NonNull
  public final ImageView frgTargetItemRuleIgnoreIconCheckActivity;

  @NonNull
  public final TextView itemActivityCheckRuleDescription;

  @NonNull
  public final FrameLayout itemActivityCheckRuleFilterIconContainer;

  @NonNull
  public final FrameLayout itemActivityCheckRuleIgnoreIconContainer;

  /**
   * This field is typed as a plain View, so any widget with this id is accepted. The other fields
   * need a matching subclass, or their assignment in bind throws ClassCastException.
   */
  @NonNull
  public final View itemActivityCheckRuleIndicator;

  @NonNull
  public final TextView itemActivityCheckRuleLabel;

  private ItemActivityCheckRuleBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView filterIcon,
      @NonNull ImageView frgTargetItemRuleIgnoreIconCheckActivity,
      @NonNull TextView itemActivityCheckRuleDescription,
      @NonNull FrameLayout itemActivityCheckRuleFilterIconContainer,
      @NonNull FrameLayout itemActivityCheckRuleIgnoreIconContainer,
      @NonNull View itemActivityCheckRuleIndicator, @NonNull TextView itemActivityCheckRuleLabel) {
    this.rootView = rootView;
    this.filterIcon = filterIcon;
    this.frgTargetItemRuleIgnoreIconCheckActivity = frgTargetItemRuleIgnoreIconCheckActivity;
    this.itemActivityCheckRuleDescription = itemActivityCheckRuleDescription;
    this.itemActivityCheckRuleFilterIconContainer = itemActivityCheckRuleFilterIconContainer;
    this.itemActivityCheckRuleIgnoreIconContainer = itemActivityCheckRuleIgnoreIconContainer;
    this.itemActivityCheckRuleIndicator = itemActivityCheckRuleIndicator;
    this.itemActivityCheckRuleLabel = itemActivityCheckRuleLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActivityCheckRuleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent inflates the row without any container's layout parameters. Use the
    // three-argument form when the row will be placed in a known parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActivityCheckRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater and the view is added by hand. That way the returned
    // view is the inflated RelativeLayout itself and not the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.item_activity_check_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActivityCheckRuleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order and stop at the first null, so only one absent view is ever
    // reported. For example, if both the indicator and the label are missing, the break leaves id
    // at R.id.item_activity_check_rule_indicator, because the indicator is checked before the
    // label.
    missingId: {
      id = R.id.filter_icon;
      AppCompatImageView filterIcon = ViewBindings.findChildViewById(rootView, id);
      if (filterIcon == null) {
        break missingId;
      }

      id = R.id.frg_target_item_rule_ignore_icon_check_activity;
      ImageView frgTargetItemRuleIgnoreIconCheckActivity = ViewBindings.findChildViewById(rootView, id);
      if (frgTargetItemRuleIgnoreIconCheckActivity == null) {
        break missingId;
      }

      id = R.id.item_activity_check_rule_description;
      TextView itemActivityCheckRuleDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemActivityCheckRuleDescription == null) {
        break missingId;
      }

      id = R.id.item_activity_check_rule_filter_icon_container;
      FrameLayout itemActivityCheckRuleFilterIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemActivityCheckRuleFilterIconContainer == null) {
        break missingId;
      }

      id = R.id.item_activity_check_rule_ignore_icon_container;
      FrameLayout itemActivityCheckRuleIgnoreIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemActivityCheckRuleIgnoreIconContainer == null) {
        break missingId;
      }

      id = R.id.item_activity_check_rule_indicator;
      View itemActivityCheckRuleIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemActivityCheckRuleIndicator == null) {
        break missingId;
      }

      id = R.id.item_activity_check_rule_label;
      TextView itemActivityCheckRuleLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemActivityCheckRuleLabel == null) {
        break missingId;
      }

      // This line is reached only when all seven lookups found a view. The cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new ItemActivityCheckRuleBinding((RelativeLayout) rootView, filterIcon,
          frgTargetItemRuleIgnoreIconCheckActivity, itemActivityCheckRuleDescription,
          itemActivityCheckRuleFilterIconContainer, itemActivityCheckRuleIgnoreIconContainer,
          itemActivityCheckRuleIndicator, itemActivityCheckRuleLabel);
    }
    // getResourceName turns the integer id into its package:type/entry name. So the message ends
    // with a readable name such as id/item_activity_check_rule_indicator rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
