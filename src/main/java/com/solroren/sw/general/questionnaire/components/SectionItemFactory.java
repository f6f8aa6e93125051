/*
 * Builds the widget view for one questionnaire question and keeps that widget and its SectionItem
 * in sync. createView picks a control model subclass. The ContentOnly response format takes
 * priority, and otherwise the item's integer control type decides. The model names a layout based
 * on the item's value type. That layout is inflated as a QuestionnaireWidget, attached to the
 * model, and update() is called. On attachment most models push the item's stored or default value
 * into the widget. On change they copy the widget value back into the item and refresh its error
 * text or appearance. The multiple-choice and spinner models also map selected rule values to
 * external codes stored on the item.
 */
package com.solroren.sw.general.questionnaire.components;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.general.questionnaire.enums.ResponseFormat;
import com.solroren.sw.general.questionnaire.widgets.QuestionnaireWidget;
import com.solroren.sw.general.questionnaire.widgets.SpinnerInputWidget;
import com.solroren.sw.general.questionnaire.widgets.StringInputWidget;
import com.solroren.sw.general.questionnaire.widgets.multiple_choice_input_widget.MultipleChoiceInputWidget;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class SectionItemFactory
{
    /**
     * Control type codes compared with SectionItem.getControlType() in createView; a code outside
     * 0 to 6 produces no model.
     */
    public static final int CTRL_TYPE_EDIT = 0;
    public static final int CTRL_TYPE_SPINNER = 1;
    public static final int CTRL_TYPE_DATETIME = 2;
    public static final int CTRL_TYPE_CHECKBOX = 3;
    public static final int CTRL_TYPE_TARGET = 4;
    public static final int CTRL_TYPE_DIVIDER = 5;
    public static final int CTRL_TYPE_MULTIPLE_CHOICE = 6;

    /**
     * Returns null when the response format is not ContentOnly and the control type matches no
     * case, so callers must check the result. When the chosen layout is the plain string input,
     * context must be an Activity because of the cast used for the NFC check.
     */
    public static View createView(Context context,
                                  SectionItem sectionItem)
    {
        View result = null;

        QCtrlModelAbs qCtrlModel = null;

        // ContentOnly overrides any control type, so such an item is never rendered as an input
        // control.
        if (sectionItem.getResponseFormat().equals(ResponseFormat.ContentOnly))
        {
            qCtrlModel = new QCtrlModelContentOnly(sectionItem);
        }
        else
        {
            switch (sectionItem.getControlType())
            {
                case CTRL_TYPE_EDIT:
                    qCtrlModel = new QCtrlModelTextEdit(sectionItem);
                    break;

                case CTRL_TYPE_MULTIPLE_CHOICE:
                    qCtrlModel = new QCtrlModelMultipleChoice(sectionItem);
                    break;

                case CTRL_TYPE_SPINNER:
                    qCtrlModel = new QCtrlModelSpinner(sectionItem);
                    break;

                case CTRL_TYPE_DATETIME:
                    qCtrlModel = new QCtrlModelDateTimePicker(sectionItem);
                    break;

                case CTRL_TYPE_CHECKBOX:
                    qCtrlModel = new QCtrlModelThreeStateCheckbox(sectionItem);
                    break;

                case CTRL_TYPE_TARGET:
                    qCtrlModel = new QCtrlModelTargetTextEdit(sectionItem);
                    break;
                case CTRL_TYPE_DIVIDER:
                    qCtrlModel = new QCtrlModelDivider(sectionItem);
                    break;
            }
        }

        if (qCtrlModel != null)
        {
            QuestionnaireWidget itemView = (QuestionnaireWidget) LayoutInflater.from(context)
                    .inflate(qCtrlModel.getLayoutId(), null);

            // nfc scanned questionnaire ico
            if (qCtrlModel.getLayoutId() == R.layout.svm_questionnaire_string_input)
            {
                if (AbsModel.getNfcStatus((Activity) context))
                    ((StringInputWidget) itemView).setValueDrawable(R.drawable.ic_scanned_nfc_questionary);
            }

            // The widget must be attached before update(), because the models' hooks read
            // mWidgetView.
            qCtrlModel.setQuestionnaireWidget(itemView);
            qCtrlModel.update();
            result = (View) itemView;
        }

        return result;
    }

    /**
     * Free-text input whose widget layout depends on the item's value type.
     */
    public static class QCtrlModelTextEdit extends QCtrlModelAbs
    {
        public QCtrlModelTextEdit(SectionItem section_item)
        {
            super(section_item);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
        {
            super.setQuestionnaireWidget(widgetView);
            // Shows the stored answer as soon as the widget is attached. The hint comes from the
            // value's pre-response value.
            doSetValue(mSectionItem.getValue());
        }

        @Override
        protected void onChangeReaction()
        {
            // Writes the edited text back and refreshes appearance; unlike the other input models
            // it does not set error text here.
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mSectionItem.updateAppearance();
        }

        @Override
        protected void doSetValue(Value<?> value)
        {
            mWidgetView.setValue(value.getStrValue());
            mWidgetView.setHint(value.getDefValue());
        }

        @Override
        public int getLayoutId()
        {
            // Value type 1 selects the integer layout and 2 the double layout; any other type
            // keeps the string layout.
            int layoutId = R.layout.svm_questionnaire_string_input; // default value

            int type = mSectionItem.getValueType();
            switch (type) {
                case 1:
                    layoutId = R.layout.svm_questionnaire_integer_input;
                    break;
                case 2:
                    layoutId = R.layout.svm_questionnaire_double_input;
                    break;
            }

            return layoutId;
        }

        @Override
        protected void clearValue() {
            // Clears both sides: the item's value becomes null and the widget shows empty text.
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
        }
    }

    /**
     * Text input shown alongside a target, which is taken from the item's default value.
     */
    public static class QCtrlModelTargetTextEdit extends QCtrlModelAbs
    {

        public QCtrlModelTargetTextEdit(SectionItem section_item)
        {
            super(section_item);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
        {
            super.setQuestionnaireWidget(widgetView);
            // The widget gets the current answer first, then the default value's string as its
            // target. This cast requires both dual layouts to inflate a StringInputWidget.
            doSetValue(mSectionItem.getValue());
            ((StringInputWidget) mWidgetView).setTargetValue(
                    mSectionItem.getDefaultValue().getStrValue()
            );
        }

        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            // Error text is recomputed after every edit so validation against the target stays
            // current.
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value)
        {
            mWidgetView.setValue(value.getStrValue());
            mWidgetView.setHint(value.getDefValue());
        }

        @Override
        public int getLayoutId() {
            // Value type 2 selects the dual double layout; every other type uses the dual integer
            // layout.
            int layoutId = R.layout.svm_questionnaire_dual_integer_input; // default value

            int type = mSectionItem.getValueType();
            switch (type) {
                case 2:
                    layoutId = R.layout.svm_questionnaire_dual_double_input;
                    break;
            }
            return layoutId;
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
        }
    }

    /**
     * Visual separator with no value; every hook is empty and only the layout matters.
     */
    public static class QCtrlModelDivider extends QCtrlModelAbs
    {
        public QCtrlModelDivider(SectionItem section_item)
        {
            super(section_item);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
        {
            super.setQuestionnaireWidget(widgetView);
        }

        @Override
        protected void onChangeReaction()
        {
        }

        @Override
        protected void doSetValue(Value<?> value)
        {
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.svm_questionnaire_divider;
        }

        @Override
        protected void clearValue()
        {
        }
    }

    public static class QCtrlModelMultipleChoice extends QCtrlModelAbs
    {
        /**
         * Option list loaded from the item on attachment. Its isChecked flags are set in place by
         * getMultipleChoiceList.
         */
        private ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> mValueMultipleList;

        public QCtrlModelMultipleChoice(SectionItem sectionItem)
        {
            super(sectionItem);
        }



        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
        {
            super.setQuestionnaireWidget(widgetView);
            // The option list must be loaded before doSetValue or doSetValues, because
            // getMultipleChoiceList iterates it.
            mValueMultipleList = mSectionItem.getMultipleChoiceContent();

            // With no stored answer, the item's default values list seeds the checked options
            // instead.
            if(mSectionItem.getValue().isNull())
            {
                ArrayList<Value<?>> values = mSectionItem.getDefaultValuesList();
                doSetValues(values);
            }
            else
            {
                doSetValue(mSectionItem.getValue());
            }

            // The hint always comes from the item's current value, even when the defaults list was
            // used above.
            widgetView.setHint(mSectionItem.getValue().getDefValue());
        }

        @Override
        protected void onChangeReaction()
        {
            // An empty widget value means nothing is selected, so both the external code and the
            // value are set to null.
            if(mWidgetView.getValue().equals(""))
            {
                mSectionItem.setExternalCode(null);
                mSectionItem.setValueFromObservable(null);
            }
            else
            {
                mSectionItem.setExternalCode(this.getExternalCodeString());
                mSectionItem.setValueFromObservable(mWidgetView.getValue());
            }
            mSectionItem.updateAppearance();
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValues(ArrayList<Value<?>> values)
        {
            // Joins each value's string with a trailing ';'. For example, values "A" and "B" give
            // "A;B;", the same form as a stored multi-choice value.
            String strValue = "";
            for(int i = 0; i < values.size(); i++)
            {
                strValue += values.get(i).getStrValue() + ";";
            }
            // getMultipleChoiceList returns the same list instance it updated, so this assignment
            // keeps the same object.
            mValueMultipleList = getMultipleChoiceList(strValue);
            ((MultipleChoiceInputWidget) mWidgetView).setItemSource(mValueMultipleList);
            mWidgetView.setValue(strValue);
            mSectionItem.setExternalCode(getExternalCodeString());
        }

        @Override
        protected void doSetValue(Value<?> value)
        {
            mValueMultipleList = getMultipleChoiceList(value.getStrValue());
            ((MultipleChoiceInputWidget) mWidgetView).setItemSource(mValueMultipleList);
            mWidgetView.setValue(value.getStrValue());
            mWidgetView.setHint(value.getDefValue());
            mSectionItem.setExternalCode(getExternalCodeString());
        }

        @Override
        protected int getLayoutId()
        {
            return R.layout.svm_questionnaire_multi_choice_input;
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
        }

        /**
         * Splits on ';', and Java's split drops trailing empty strings, so "A;B;" yields "A" and
         * "B". Each token checks the first option whose ruleValue equals it. Flags are only ever
         * set here, so options already checked stay checked.
         */
        private ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> getMultipleChoiceList(String strValue)
        {
            String[] masString = strValue.split(";");

            for (String item : masString)
            {
                for (int i = 0; i < mValueMultipleList.size(); i++)
                {
                    if (item.equals(mValueMultipleList.get(i).ruleValue))
                    {
                        mValueMultipleList.get(i).isChecked = true;
                        break;
                    }
                }
            }
            return mValueMultipleList;
        }

        /**
         * Concatenates the external codes of the checked options, each followed by ';'. For
         * example, if options with codes X and Y exist and only Y is checked, the result is "Y;".
         */
        private String getExternalCodeString()
        {
            String result = "";
            for(MultipleChoiceInputWidget.MultipleChoiceModel item : mValueMultipleList)
            {
                if(item.isChecked)
                    result += item.externalCode + ";";
            }
            return result;
        }

    }

    /**
     * Single-choice list whose entries pair a rule value with an external code.
     */
    public static class QCtrlModelSpinner extends QCtrlModelAbs
    {
        /**
         * Copy of the item's spinner content with a single blank entry always at index 0.
         */
        private ArrayList<SpinnerInputWidget.SpinnerListModel> mValueList;
        /**
         * External code of the last entry matched by setSelection; it changes only on a match.
         */
        private String mExternalCode = "";

        public QCtrlModelSpinner(SectionItem section_item)
        {
            super(section_item);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
        {
            super.setQuestionnaireWidget(widgetView);
            // The spinner is initialised from the item's current value, or its default value when
            // no answer is stored.
            doSetValue(mSectionItem.getValue().isNull() ? mSectionItem.getDefaultValue() : mSectionItem.getValue());
        }

        @Override
        protected void onChangeReaction()
        {
            if(mWidgetView.getValue().equals(""))
            {
                mSectionItem.setValueFromObservable(null);
                mSectionItem.setExternalCode("");
            }
            else
            {
                final String externalCode;
                // The widget value is matched against rule values in setSelection, which updates
                // mExternalCode before it is written to the item.
                externalCode = (String) mWidgetView.getValue();
                setSelection(externalCode);

                mSectionItem.setExternalCode(getExternalCode());
                mSectionItem.setValueFromObservable(mWidgetView.getValue());
            }

            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value)
        {
            // The content is copied so that addEmptyElement's removals and insertion do not alter
            // the item's own list.
            mValueList = new ArrayList<>(mSectionItem.getSpinnerContent());
            ((SpinnerInputWidget) mWidgetView).setItemSource(mValueList);
            addEmptyElement();
            // setSelection depends on addEmptyElement having already placed the blank entry at
            // index 0.
            setSelection(value.getStrValue());
            // <DefaultValue>
            mWidgetView.setHint(value.getDefValue());
        }

        private void setSelection(String strFromData)
        {
            // Position 0, the blank entry, is the fallback for empty or unmatched strings. For
            // example, with rule values "", "a" and "b", the input "b" selects position 2 and "c"
            // selects position 0.
            int position = 0;
            if (!TextUtils.isEmpty(strFromData))
            {
                for (int i = 0; i < mValueList.size(); i++)
                {
                    if (strFromData.equals(mValueList.get(i).ruleValue))
                    {
                        position = i;
                        mExternalCode = mValueList.get(i).externalCode;
                        break;
                    }
                }
            }
            ((SpinnerInputWidget) mWidgetView).setSelectedPosition(position);
        }

        @Override
        protected int getLayoutId()
        {
            return R.layout.svm_questionnaire_spinner_input;
        }

        @Override
        protected void clearValue()
        {
            // Position -1 deselects everything, which differs from the blank entry at position 0.
            mSectionItem.setNullValue();
            ((SpinnerInputWidget) mWidgetView).setSelectedPosition(-1);
        }

        // replaces empty elements of the data with a single empty element at the top
        private boolean addEmptyElement()
        {
            // Returns true only when the data held no blank rule values. For example, rule values
            // "", "a" and "" collect indices 0 and 2. Index 2 is removed before index 0, and then
            // one blank entry is inserted, giving "" and "a".
            boolean result = true; // no empty element in the data
            ArrayList<Integer> listForDel = new ArrayList<Integer>(2);

            int count = mValueList.size();
            for (int i = 0; i < count; i++)
            {
                SpinnerInputWidget.SpinnerListModel spinnerListModel = mValueList.get(i);
                if (spinnerListModel.ruleValue.equals(""))
                {
                    listForDel.add(i);
                    result = false; // data contained an empty element
                }
            }

            // remove from the end so the remaining indices stay valid
            for (int i = listForDel.size() - 1; i >= 0; i--)
                mValueList.remove(listForDel.get(i).intValue());

            listForDel.removeAll(listForDel);// free

            SpinnerInputWidget.SpinnerListModel spinnerListModel = new SpinnerInputWidget.SpinnerListModel("", "");
            // Inserting at index 0 guarantees setSelection's fallback position always points to
            // the blank entry.
            mValueList.add(0, spinnerListModel);

            return result;
        }

        private String getExternalCode()
        {
            return mExternalCode;
        }
    }

    /**
     * Checkbox whose widget receives the typed value object rather than its string form.
     */
    public static class QCtrlModelThreeStateCheckbox extends QCtrlModelAbs
    {
        public QCtrlModelThreeStateCheckbox(SectionItem section_item)
        {
            super(section_item);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
        {
            super.setQuestionnaireWidget(widgetView);
            doSetValue(mSectionItem.getValue());
        }

        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value)
        {
            mWidgetView.setValue(value.getValue());
            mWidgetView.setHint(value.getDefValue());
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            mWidgetView.setValue("null");
        }

        @Override
        protected int getLayoutId()
        {
            return R.layout.svm_questionnaire_three_state_checkbox_input;
        }

    }

    /**
     * Display-only item: nothing is pushed into the widget, but any change the widget reports is
     * still written back and validated.
     */
    public static class QCtrlModelContentOnly extends QCtrlModelAbs
    {
        public QCtrlModelContentOnly(SectionItem section_item)
        {
            super(section_item);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
        {
            super.setQuestionnaireWidget(widgetView);
        }

        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> answer_value)
        {
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.svm_questionnaire_content_only;
        }

        @Override
        protected void clearValue()
        {
        }
    }

    /**
     * Date and time input that passes the typed value object straight to the widget.
     */
    public static class QCtrlModelDateTimePicker extends QCtrlModelAbs
    {
        public QCtrlModelDateTimePicker(SectionItem section_item)
        {
            super(section_item);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
        {
            super.setQuestionnaireWidget(widgetView);
            doSetValue(mSectionItem.getValue());
        }

        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value)
        {
            mWidgetView.setValue(value.getValue());
            mWidgetView.setHint(value.getDefValue());
        }

        @Override
        protected int getLayoutId()
        {
            // default
            int layoutId = R.layout.svm_questionnaire_date_time_input;

            // Value type 4 selects the date-only layout and 5 the time-only layout; any other type
            // keeps the combined date-time layout.
            int type = mSectionItem.getValueType();
            switch (type)
            {
                case 4:
                    layoutId = R.layout.svm_questionnaire_date_input;
                    break;
                case 5:
                    layoutId = R.layout.svm_questionnaire_time_input;
                    break;
            }
            return layoutId;
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            // The item becomes null while the widget is reset to a new GregorianCalendar, which
            // holds the current moment.
            mWidgetView.setValue(new GregorianCalendar());
        }
    }
}
