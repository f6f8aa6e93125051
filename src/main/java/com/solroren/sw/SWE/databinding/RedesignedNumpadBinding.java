/*
 * Wraps the views of R.layout.redesigned_numpad in one object, so callers reach each view through
 * a typed final field instead of looking it up by id. Either inflate overload inflates the layout
 * and hands the new root to bind. bind looks up twenty-nine child views in a fixed order and stops
 * at the first one that is absent, throwing a NullPointerException that names it. When all are
 * found, it builds the binding with every field set. The instance holds nothing but these
 * references, and all of them are final.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Instances come only from bind, so no public field is ever null. Adding a view means adding a
 * field, a constructor parameter, a lookup in bind and the matching argument in bind's constructor
 * call.
 */
public final class RedesignedNumpadBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object bind received, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout numpadAdditionalButtonsArea;

  /**
   * All ten digit keys, numpadButton0 to numpadButton9, are typed AppCompatButton, so code that
   * handles them alike can treat them as one type.
   */
  @NonNull
  public final AppCompatButton numpadButton0;

  @NonNull
  public final AppCompatButton numpadButton1;

  @NonNull
  public final AppCompatButton numpadButton2;

  @NonNull
  public final AppCompatButton numpadButton3;

  @NonNull
  public final AppCompatButton numpadButton4;

  @NonNull
  public final AppCompatButton numpadButton5;

  @NonNull
  public final AppCompatButton numpadButton6;

  @NonNull
  public final AppCompatButton numpadButton7;

  @NonNull
  public final AppCompatButton numpadButton8;

  @NonNull
  public final AppCompatButton numpadButton9;

  /**
   * Several keys, this one included, are typed TextView rather than AppCompatButton, so callers
   * see only the TextView API for them. If the layout gives this id a view that is not a TextView,
   * the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final TextView numpadButtonAvg;

  @NonNull
  public final AppCompatButton numpadButtonCalcMode;

  @NonNull
  public final AppCompatButton numpadButtonClear;

  @NonNull
  public final TextView numpadButtonDivide;

  @NonNull
  public final AppCompatButton numpadButtonDot;

  @NonNull
  public final TextView numpadButtonEnter;

  @NonNull
  public final TextView numpadButtonMinus;

  @NonNull
  public final TextView numpadButtonMultiply;

  @NonNull
  public final TextView numpadButtonPlus;

  @NonNull
  public final TextView numpadButtonPlusMinus;

  @NonNull
  public final TextView numpadButtonRecomendation;

  @NonNull
  public final TextView numpadButtonRemainder;

  @NonNull
  public final TextView numpadButtonSimplePlus;

  /**
   * The only Spinner in the binding; nothing here sets its adapter or selection, so the caller
   * must supply them.
   */
  @NonNull
  public final Spinner numpadConsumerUnitsSpinner;

  @NonNull
  public final LinearLayout numpadFunctionArea;

  @NonNull
  public final TextView numpadInputAreaTop;

  @NonNull
  public final LinearLayout numpadMathOperationArea;

  @NonNull
  public final TextView numpadTitle;

  /**
   * Private, so bind is the only way in. Parameters follow the field order; swapping two
   * parameters of the same type would still compile but bind the wrong view.
   */
  private RedesignedNumpadBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout numpadAdditionalButtonsArea, @NonNull AppCompatButton numpadButton0,
      @NonNull AppCompatButton numpadButton1, @NonNull AppCompatButton numpadButton2,
      @NonNull AppCompatButton numpadButton3, @NonNull AppCompatButton numpadButton4,
      @NonNull AppCompatButton numpadButton5, @NonNull AppCompatButton numpadButton6,
      @NonNull AppCompatButton numpadButton7, @NonNull AppCompatButton numpadButton8,
      @NonNull AppCompatButton numpadButton9, @NonNull TextView numpadButtonAvg,
      @NonNull AppCompatButton numpadButtonCalcMode, @NonNull AppCompatButton numpadButtonClear,
      @NonNull TextView numpadButtonDivide, @NonNull AppCompatButton numpadButtonDot,
      @NonNull TextView numpadButtonEnter, @NonNull TextView numpadButtonMinus,
      @NonNull TextView numpadButtonMultiply, @NonNull TextView numpadButtonPlus,
      @NonNull TextView numpadButtonPlusMinus, @NonNull TextView numpadButtonRecomendation,
      @NonNull TextView numpadButtonRemainder, @NonNull TextView numpadButtonSimplePlus,
      @NonNull Spinner numpadConsumerUnitsSpinner, @NonNull LinearLayout numpadFunctionArea,
      @NonNull TextView numpadInputAreaTop, @NonNull LinearLayout numpadMathOperationArea,
      @NonNull TextView numpadTitle) {
    this.rootView = rootView;
    this.numpadAdditionalButtonsArea = numpadAdditionalButtonsArea;
    this.numpadButton0 = numpadButton0;
    this.numpadButton1 = numpadButton1;
    this.numpadButton2 = numpadButton2;
    this.numpadButton3 = numpadButton3;
    this.numpadButton4 = numpadButton4;
    this.numpadButton5 = numpadButton5;
    this.numpadButton6 = numpadButton6;
    this.numpadButton7 = numpadButton7;
    this.numpadButton8 = numpadButton8;
    this.numpadButton9 = numpadButton9;
    this.numpadButtonAvg = numpadButtonAvg;
    this.numpadButtonCalcMode = numpadButtonCalcMode;
    this.numpadButtonClear = numpadButtonClear;
    this.numpadButtonDivide = numpadButtonDivide;
    this.numpadButtonDot = numpadButtonDot;
    this.numpadButtonEnter = numpadButtonEnter;
    this.numpadButtonMinus = numpadButtonMinus;
    this.numpadButtonMultiply = numpadButtonMultiply;
    this.numpadButtonPlus = numpadButtonPlus;
    this.numpadButtonPlusMinus = numpadButtonPlusMinus;
    this.numpadButtonRecomendation = numpadButtonRecomendation;
    this.numpadButtonRemainder = numpadButtonRemainder;
    this.numpadButtonSimplePlus = numpadButtonSimplePlus;
    this.numpadConsumerUnitsSpinner = numpadConsumerUnitsSpinner;
    this.numpadFunctionArea = numpadFunctionArea;
    this.numpadInputAreaTop = numpadInputAreaTop;
    this.numpadMathOperationArea = numpadMathOperationArea;
    this.numpadTitle = numpadTitle;
  }

  /**
   * Narrows ViewBinding.getRoot to LinearLayout, so callers can use LinearLayout methods on the
   * root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_* attributes have nothing to resolve against and the
   * view is not attached; the caller adds it to a container itself.
   */
  @NonNull
  public static RedesignedNumpadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since a true flag with a null parent
   * reaches parent.addView and throws a NullPointerException.
   */
  @NonNull
  public static RedesignedNumpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: with true, LayoutInflater would return parent instead of
    // the inflated root, and bind needs the root itself. parent is still passed so the root's
    // layout params are built for it.
    View root = inflater.inflate(R.layout.redesigned_numpad, parent, false);
    // Adding the view by hand gives the same result as attachToRoot true, while root keeps
    // pointing at the numpad's own LinearLayout.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after the root is already inside
    // parent.
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere, provided it is a LinearLayout whose descendants
   * carry all twenty-nine ids.
   */
  @NonNull
  public static RedesignedNumpadBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // ViewBindings.findChildViewById searches the children of rootView and their descendants but
    // not rootView itself, and returns null when rootView is not a ViewGroup. Its result is cast
    // to the local's type, so a view of the wrong class fails with a ClassCastException rather
    // than a null.
    missingId: {
      id = R.id.numpad_additional_buttons_area;
      FrameLayout numpadAdditionalButtonsArea = ViewBindings.findChildViewById(rootView, id);
      if (numpadAdditionalButtonsArea == null) {
        break missingId;
      }

      // Lookups run in the alphabetical order of the field names, and the first null result ends
      // the block. Example: if button_0 to button_2 exist but numpad_button_3 does not, id still
      // holds R.id.numpad_button_3 at the break, so the message names it, and button_4 onward are
      // never looked up.
      id = R.id.numpad_button_0;
      AppCompatButton numpadButton0 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton0 == null) {
        break missingId;
      }

      id = R.id.numpad_button_1;
      AppCompatButton numpadButton1 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton1 == null) {
        break missingId;
      }

      id = R.id.numpad_button_2;
      AppCompatButton numpadButton2 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton2 == null) {
        break missingId;
      }

      id = R.id.numpad_button_3;
      AppCompatButton numpadButton3 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton3 == null) {
        break missingId;
      }

      id = R.id.numpad_button_4;
      AppCompatButton numpadButton4 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton4 == null) {
        break missingId;
      }

      id = R.id.numpad_button_5;
      AppCompatButton numpadButton5 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton5 == null) {
        break missingId;
      }

      id = R.id.numpad_button_6;
      AppCompatButton numpadButton6 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton6 == null) {
        break missingId;
      }

      id = R.id.numpad_button_7;
      AppCompatButton numpadButton7 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton7 == null) {
        break missingId;
      }

      id = R.id.numpad_button_8;
      AppCompatButton numpadButton8 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton8 == null) {
        break missingId;
      }

      id = R.id.numpad_button_9;
      AppCompatButton numpadButton9 = ViewBindings.findChildViewById(rootView, id);
      if (numpadButton9 == null) {
        break missingId;
      }

      id = R.id.numpad_button_avg;
      TextView numpadButtonAvg = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonAvg == null) {
        break missingId;
      }

      id = R.id.numpad_button_calc_mode;
      AppCompatButton numpadButtonCalcMode = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonCalcMode == null) {
        break missingId;
      }

      id = R.id.numpad_button_clear;
      AppCompatButton numpadButtonClear = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonClear == null) {
        break missingId;
      }

      id = R.id.numpad_button_divide;
      TextView numpadButtonDivide = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonDivide == null) {
        break missingId;
      }

      id = R.id.numpad_button_dot;
      AppCompatButton numpadButtonDot = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonDot == null) {
        break missingId;
      }

      id = R.id.numpad_button_enter;
      TextView numpadButtonEnter = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonEnter == null) {
        break missingId;
      }

      id = R.id.numpad_button_minus;
      TextView numpadButtonMinus = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonMinus == null) {
        break missingId;
      }

      id = R.id.numpad_button_multiply;
      TextView numpadButtonMultiply = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonMultiply == null) {
        break missingId;
      }

      id = R.id.numpad_button_plus;
      TextView numpadButtonPlus = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonPlus == null) {
        break missingId;
      }

      id = R.id.numpad_button_plus_minus;
      TextView numpadButtonPlusMinus = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonPlusMinus == null) {
        break missingId;
      }

      id = R.id.numpad_button_recomendation;
      TextView numpadButtonRecomendation = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonRecomendation == null) {
        break missingId;
      }

      id = R.id.numpad_button_remainder;
      TextView numpadButtonRemainder = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonRemainder == null) {
        break missingId;
      }

      id = R.id.numpad_button_simple_plus;
      TextView numpadButtonSimplePlus = ViewBindings.findChildViewById(rootView, id);
      if (numpadButtonSimplePlus == null) {
        break missingId;
      }

      // After the TextView keys come the spinner, the two LinearLayout areas, the input area and
      // the title; only the first missing view among all twenty-nine is ever reported.
      id = R.id.numpad_consumer_units_spinner;
      Spinner numpadConsumerUnitsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (numpadConsumerUnitsSpinner == null) {
        break missingId;
      }

      id = R.id.numpad_function_area;
      LinearLayout numpadFunctionArea = ViewBindings.findChildViewById(rootView, id);
      if (numpadFunctionArea == null) {
        break missingId;
      }

      id = R.id.numpad_input_area_top;
      TextView numpadInputAreaTop = ViewBindings.findChildViewById(rootView, id);
      if (numpadInputAreaTop == null) {
        break missingId;
      }

      id = R.id.numpad_math_operation_area;
      LinearLayout numpadMathOperationArea = ViewBindings.findChildViewById(rootView, id);
      if (numpadMathOperationArea == null) {
        break missingId;
      }

      id = R.id.numpad_title;
      TextView numpadTitle = ViewBindings.findChildViewById(rootView, id);
      if (numpadTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast then throws a ClassCastException if
      // rootView is some other ViewGroup, so the root's class is checked last.
      return new RedesignedNumpadBinding((LinearLayout) rootView, numpadAdditionalButtonsArea,
          numpadButton0, numpadButton1, numpadButton2, numpadButton3, numpadButton4, numpadButton5,
          numpadButton6, numpadButton7, numpadButton8, numpadButton9, numpadButtonAvg,
          numpadButtonCalcMode, numpadButtonClear, numpadButtonDivide, numpadButtonDot,
          numpadButtonEnter, numpadButtonMinus, numpadButtonMultiply, numpadButtonPlus,
          numpadButtonPlusMinus, numpadButtonRecomendation, numpadButtonRemainder,
          numpadButtonSimplePlus, numpadConsumerUnitsSpinner, numpadFunctionArea,
          numpadInputAreaTop, numpadMathOperationArea, numpadTitle);
    }
    // Reached only through a break, when id holds the missing view's id; getResourceName turns
    // that into its full resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception comes from bind itself rather than from a later use of a null field, so no
    // binding with a null field is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
