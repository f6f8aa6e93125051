/*
 * Binds a LinearLayout list item, exposed again as evaluationContentContainer, that holds two text
 * views, an EditTextWithBackListener and a ThreeStateCheckBox. inflate builds
 * R.layout.merch_general_list_item and passes the root to bind. bind casts the root, then looks up
 * four children in order, and throws for the first one missing. The resulting instance keeps the
 * same root reference in two fields.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;

public final class MerchGeneralListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, obtained by cast in bind rather than by ID.
   */
  @NonNull
  public final LinearLayout evaluationContentContainer;

  @NonNull
  public final TextView evaluationTargetValue;

  @NonNull
  public final TextView evaluationValue;

  @NonNull
  public final EditTextWithBackListener evaluationValueText;

  @NonNull
  public final ThreeStateCheckBox merchGeneralListItemCheckbox;

  private MerchGeneralListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout evaluationContentContainer,
      @NonNull TextView evaluationTargetValue, @NonNull TextView evaluationValue,
      @NonNull EditTextWithBackListener evaluationValueText,
      @NonNull ThreeStateCheckBox merchGeneralListItemCheckbox) {
    this.rootView = rootView;
    this.evaluationContentContainer = evaluationContentContainer;
    this.evaluationTargetValue = evaluationTargetValue;
    this.evaluationValue = evaluationValue;
    this.evaluationValueText = evaluationValueText;
    this.merchGeneralListItemCheckbox = merchGeneralListItemCheckbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MerchGeneralListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params while attachToRoot is false. addView attaches only when
   * attachToParent is true, and a null parent in that case throws NullPointerException.
   */
  @NonNull
  public static MerchGeneralListItemBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.merch_general_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root that is not a LinearLayout throws ClassCastException at the first step, before any
   * lookup. The later lookups cast to EditTextWithBackListener and ThreeStateCheckBox, so a view
   * of another class under those IDs also throws ClassCastException.
   */
  @NonNull
  public static MerchGeneralListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      LinearLayout evaluationContentContainer = (LinearLayout) rootView;

      id = R.id.evaluation_target_value;
      TextView evaluationTargetValue = ViewBindings.findChildViewById(rootView, id);
      if (evaluationTargetValue == null) {
        break missingId;
      }

      id = R.id.evaluation_value;
      TextView evaluationValue = ViewBindings.findChildViewById(rootView, id);
      if (evaluationValue == null) {
        break missingId;
      }

      // If both this view and the checkbox are missing, the break fires here and only
      // evaluation_value_text is named.
      id = R.id.evaluation_value_text;
      EditTextWithBackListener evaluationValueText = ViewBindings.findChildViewById(rootView, id);
      if (evaluationValueText == null) {
        break missingId;
      }

      id = R.id.merch_general_list_item_checkbox;
      ThreeStateCheckBox merchGeneralListItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (merchGeneralListItemCheckbox == null) {
        break missingId;
      }

      // This line runs only after all four lookups returned non-null, and it passes the root both
      // as rootView and as evaluationContentContainer.
      return new MerchGeneralListItemBinding((LinearLayout) rootView, evaluationContentContainer,
          evaluationTargetValue, evaluationValue, evaluationValueText, merchGeneralListItemCheckbox);
    }
    // The message names the ID held at the break in package:type/entry form, for example ending in
    // id/merch_general_list_item_checkbox when only the checkbox is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
