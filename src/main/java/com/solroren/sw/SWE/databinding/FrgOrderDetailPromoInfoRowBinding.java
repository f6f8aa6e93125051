/*
 * Binds the promotion info row of an order detail, whose root is a LinearLayout, to nine child
 * views: an expand/collapse button, an expandable text, a WebView, an ExpandableWebView
 * description, name, period and type value texts, a type holder and a top divider. inflate builds
 * the row and passes it to bind. bind resolves the nine ids one after another and constructs the
 * binding only when every one is found. If any is absent, it throws a NullPointerException naming
 * the first absent id, so a layout change that drops a view shows up here rather than later in
 * code that uses the field.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.promo.ExpandableWebView;

public final class FrgOrderDetailPromoInfoRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton expandCollapse;

  @NonNull
  public final TextView expandableText;

  /**
   * A plain WebView under its own id, separate from the ExpandableWebView held in
   * frgPromoDescription.
   */
  @NonNull
  public final WebView expandableWebview;

  @NonNull
  public final TextView frgPromoActivityNameValue;

  @NonNull
  public final TextView frgPromoActivityPeriodValue;

  @NonNull
  public final ExpandableWebView frgPromoDescription;

  /**
   * Declared as plain View, so any view class under this id is accepted.
   */
  @NonNull
  public final View frgPromoTopDivider;

  @NonNull
  public final LinearLayout frgPromoTypeHolder;

  @NonNull
  public final TextView frgPromoTypeValue;

  private FrgOrderDetailPromoInfoRowBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton expandCollapse, @NonNull TextView expandableText,
      @NonNull WebView expandableWebview, @NonNull TextView frgPromoActivityNameValue,
      @NonNull TextView frgPromoActivityPeriodValue,
      @NonNull ExpandableWebView frgPromoDescription, @NonNull View frgPromoTopDivider,
      @NonNull LinearLayout frgPromoTypeHolder, @NonNull TextView frgPromoTypeValue) {
    this.rootView = rootView;
    this.expandCollapse = expandCollapse;
    this.expandableText = expandableText;
    this.expandableWebview = expandableWebview;
    this.frgPromoActivityNameValue = frgPromoActivityNameValue;
    this.frgPromoActivityPeriodValue = frgPromoActivityPeriodValue;
    this.frgPromoDescription = frgPromoDescription;
    this.frgPromoTopDivider = frgPromoTopDivider;
    this.frgPromoTypeHolder = frgPromoTypeHolder;
    this.frgPromoTypeValue = frgPromoTypeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOrderDetailPromoInfoRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached row. The root's layout_* attributes have no parent to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOrderDetailPromoInfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this row's root. Attaching happens in the
    // branch below only when requested.
    View root = inflater.inflate(R.layout.frg_order_detail_promo_info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOrderDetailPromoInfoRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block groups all nine lookups. A break exits with id set to the first view not
    // found, and later lookups are skipped.
    missingId: {
      id = R.id.expand_collapse;
      AppCompatButton expandCollapse = ViewBindings.findChildViewById(rootView, id);
      if (expandCollapse == null) {
        break missingId;
      }

      id = R.id.expandable_text;
      TextView expandableText = ViewBindings.findChildViewById(rootView, id);
      if (expandableText == null) {
        break missingId;
      }

      id = R.id.expandable_webview;
      // The variable type sets the expected class. A view of another class under this id fails
      // here with ClassCastException instead of the missing-id error.
      WebView expandableWebview = ViewBindings.findChildViewById(rootView, id);
      if (expandableWebview == null) {
        break missingId;
      }

      id = R.id.frg_promo_activity_name_value;
      TextView frgPromoActivityNameValue = ViewBindings.findChildViewById(rootView, id);
      if (frgPromoActivityNameValue == null) {
        break missingId;
      }

      id = R.id.frg_promo_activity_period_value;
      TextView frgPromoActivityPeriodValue = ViewBindings.findChildViewById(rootView, id);
      if (frgPromoActivityPeriodValue == null) {
        break missingId;
      }

      id = R.id.frg_promo_description;
      // The description must be an ExpandableWebView specifically, or the assignment raises
      // ClassCastException.
      ExpandableWebView frgPromoDescription = ViewBindings.findChildViewById(rootView, id);
      if (frgPromoDescription == null) {
        break missingId;
      }

      id = R.id.frg_promo_top_divider;
      View frgPromoTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (frgPromoTopDivider == null) {
        break missingId;
      }

      id = R.id.frg_promo_type_holder;
      LinearLayout frgPromoTypeHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgPromoTypeHolder == null) {
        break missingId;
      }

      id = R.id.frg_promo_type_value;
      TextView frgPromoTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (frgPromoTypeValue == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. The arguments follow the constructor's
      // parameter order.
      return new FrgOrderDetailPromoInfoRowBinding((LinearLayout) rootView, expandCollapse,
          expandableText, expandableWebview, frgPromoActivityNameValue,
          frgPromoActivityPeriodValue, frgPromoDescription, frgPromoTopDivider,
          frgPromoTypeHolder, frgPromoTypeValue);
    }
    // For example, if everything up to the divider is found but the type holder is not, id holds
    // R.id.frg_promo_type_holder and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
