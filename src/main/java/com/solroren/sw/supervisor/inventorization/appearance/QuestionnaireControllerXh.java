/*
 * A questionnaire that mixes checkbox questions with two numeric counts. Checkbox items fall back
 * to the base row and input. Count items get a caption on top and a digits-only EditText below it,
 * which writes an Integer, or null when empty, into the model on every edit. isValid() requires
 * all nine fields to be non-null unless the controller is hidden, and clear() nulls them and
 * redraws.
 */
package com.solroren.sw.supervisor.inventorization.appearance;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.module.questionnaire.widgets.IntegerInputWidget;
import com.solroren.sw.supervisor.inventorization.utils.InputFilterMinMax;

import java.util.ArrayList;

public class QuestionnaireControllerXh extends QuestionnaireController {
    public QuestionnaireControllerXh(LinearLayout parent, InventorizationModel model) {
        super(parent, model);
    }

    @Override
    protected View initRow(QuestionnaireItem item) {
        // Only count items take the stacked layout below.
        if (item.isCheckbox())
            return super.initRow(item);

        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        TextView textView = new TextView(parent.getContext());
        TextViewCompat.setTextAppearance(textView, R.style._TextAppearance_Caption);
        // The caption gets a fixed id so the EditText can be placed below it.
        textView.setId(R.id.id_dialog_list_value);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.rightMargin = dp(5);
        textView.setLayoutParams(params);
        // The caption must be added before addInputView() runs, because that method finds it as
        // child 0 of the container.
        relativeLayout.addView(textView);

        View inputView = addInputView(item, relativeLayout);
        inputView.setEnabled(isEnabled);
        relativeLayout.addView(inputView);

        textView.setText(parent.getContext().getString(item.getStringId()));

        return relativeLayout;
    }

    @Override
    protected View addInputView(QuestionnaireItem item, ViewGroup container) {
        if (item.isCheckbox())
            return super.addInputView(item, container);

        EditText editText = new EditText(parent.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, container.getChildAt(0).getId());
        params.topMargin = dp(5);
        editText.setLayoutParams(params);
        // Unlike the checkbox path, the raw list index is used here; the two count items sit at
        // indices 4 and 6, so neither id is 0.
        editText.setId(list.indexOf(item));
        int inputType = IntegerInputWidget.isSamsung() ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        editText.setInputType(inputType);
        editText.setLines(1);
        // Input is capped at ten characters; the key listener admits only the digits 0 to 9, so a
        // sign or separator cannot be typed.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilterMinMax(0, Integer.MAX_VALUE)});
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        String variant = (String) model.getAttribute(item.getDbFieldName());
        // A missing value, or the literal text null, shows as an empty field.
        editText.setText(variant == null || variant.equals("null") ? "" : variant);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text stores null, which isValid() treats as unanswered; otherwise the text
                // is parsed, so "12" stores 12.
                Integer value = TextUtils.isEmpty(s.toString()) ? null : Integer.parseInt(s.toString());
                model.setAttribute(item.getDbFieldName(), value);
            }
        });

        return editText;
    }

    @Override
    public boolean isValid() {
        // A hidden questionnaire never blocks validation.
        if (!isVisible)
            return true;

        if (!isFieldValid(model.isSidesOk))
            return false;

        if (!isFieldValid(model.areScreenAndBrandOk))
            return false;

        if (!isFieldValid(model.isBottomGridOnFront))
            return false;

        if (!isFieldValid(model.areDoorsOK))
            return false;

        if (!isFieldValid(model.shelvesAmount))
            return false;

        if (!isFieldValid(model.areShelvesOK))
            return false;

        if (!isFieldValid(model.shelveHoldersAmount))
            return false;

        if (!isFieldValid(model.isClean))
            return false;

        if (!isFieldValid(model.isPackedIsMarked))
            return false;

        return true;
    }

    @Override
    public void clear() {
        model.isSidesOk = null;
        model.areScreenAndBrandOk = null;
        model.isBottomGridOnFront = null;
        model.areDoorsOK = null;
        // Clearing a count field leaves its EditText empty after the redraw.
        model.shelvesAmount = null;
        model.areShelvesOK = null;
        model.shelveHoldersAmount = null;
        model.isClean = null;
        model.isPackedIsMarked = null;
        update(null);
    }

    @Override
    void initList() {
        list = new ArrayList<>();
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_isSidesOk, "IsSidesOK", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_areScreenAndBrandOk, "AreScreenAndBrandOK", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_isBottomGridOnFront, "IsBottomGridOnFront", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_AreDoorsOK, "AreDoorsOK", true));
        // The false flag makes this a numeric count row instead of a checkbox; the same holds for
        // the holders count below.
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_ShelvesAmmount, "ShelvesAmmount", false));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_AreShelvesOK, "AreShelvesOK", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_ShelveHoldersAmmount, "ShelveHoldersAmmount", false));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_IsClean, "IsClean", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_IsPackedIsMarked, "IsPackedIsMarked", true));
    }
}
