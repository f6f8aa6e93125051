/*
 * Turns a questionnaire item into an Android view by choosing a widget model from the item's
 * control type, inflating that model's layout, linking it to the view and filling it. Every model
 * copies the item's value into the widget when the widget is attached, through doSetValue. Widget
 * edits go back through onChangeReaction, which sets the item's value, so the response is written,
 * then refreshes the error text or, for plain text edits, the section appearance. clearValue nulls
 * the item's value and puts the widget into an empty state.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.questionnaire.Value;
import com.solroren.sw.supervisor.questionnaire.widgets.QuestionnaireWidget;
import com.solroren.sw.supervisor.questionnaire.widgets.SpinnerInputWidget;
import com.solroren.sw.supervisor.questionnaire.widgets.StringInputWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class SectionItemFactory
{
	/**
	 * Codes matched against SectionItem.getControlType(); CTRL_TYPE_CONTENT_ONLY is also forced
	 * there by the ContentOnly response format.
	 */
	public static final int CTRL_TYPE_EDIT      = 0;
	public static final int CTRL_TYPE_SPINNER   = 1;
	public static final int CTRL_TYPE_DATETIME  = 2;
	public static final int CTRL_TYPE_CHECKBOX  = 3;
	public static final int CTRL_TYPE_TARGET    = 4;
	public static final int CTRL_TYPE_CONTENT_ONLY = 5;

	/**
	 * An unknown control type leaves the model null and the method returns null, which callers
	 * skip. The inflated layout root must be a QuestionnaireWidget, and update() runs only after
	 * the widget is attached.
	 */
	public static View createView(Context context, SectionItem item)
	{
		QCtrlModelAbs widgetModel = null;

		switch (item.getControlType())
		{
			case CTRL_TYPE_EDIT:
				widgetModel = new QCtrlModelTextEdit(item);
				break;
			case CTRL_TYPE_SPINNER:
				widgetModel = new QCtrlModelSpinner(item);
				break;
			case CTRL_TYPE_DATETIME:
				widgetModel = new QCtrlModelDateTimePicker(item);
				break;
			case CTRL_TYPE_CHECKBOX:
				widgetModel = new QCtrlModelCheckBox(item);
				break;
			case CTRL_TYPE_TARGET:
				widgetModel = new QCtrlModelTargetTextEdit(item);
				break;
			case CTRL_TYPE_CONTENT_ONLY:
				widgetModel = new QCtrlModelContentOnly(item);
				break;
		}

		View view = null;
		if (widgetModel != null)
		{
			view = LayoutInflater.from(context).inflate(widgetModel.getLayoutId(), null);
			if (widgetModel.getLayoutId() == R.layout.svm_questionnaire_string_input) {
                // Only for the string input layout: the context is cast to Activity to read NFC
                // status, and a scanned icon is shown when it is on.
                if (AbsModel.getNfcStatus((Activity) context))
                    ((StringInputWidget)view).setValueDrawable(R.drawable.ic_scanned_nfc_questionary);
            }
			widgetModel.setQuestionnaireWidget((QuestionnaireWidget) view);
			widgetModel.update();
		}

		return view;
	}

	public static class QCtrlModelSpinner extends QCtrlModelAbs
	{
		private List<String> mValueList;

		public QCtrlModelSpinner(SectionItem sectionItem)
		{
			super(sectionItem);
		}

		@Override
		public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
		{
			super.setQuestionnaireWidget(widgetView);
			
			// Shows the item's stored value.
			doSetValue(mSectionItem.getValue());
		}

		@Override
		protected void onChangeReaction()
		{
			// Choosing the empty placeholder stores a null value rather than an empty string.
			if(mWidgetView.getValue().equals(SectionItem.EMPTY_ELEMENT))
				mSectionItem.setNullValue();
			else
				mSectionItem.setValueFromObservable(mWidgetView.getValue());
			mWidgetView.setErrorText(mSectionItem.calculateErrorText());
		}

		@Override
		protected void doSetValue(Value<?> value)
		{
			// The option list is rebuilt from the item's rules on each call, so the choices follow
			// the current rule conditions.
			mValueList = new ArrayList<String>(Arrays.asList(mSectionItem.getSpinnerContent()));
			
			((SpinnerInputWidget)mWidgetView).setItemSource(mValueList);
			addEmptyElement();
			setSelection(value);
		}
		
		/**
		 * Selects the first option equal to the value's text; a null value, null text or no match
		 * selects index 0, the empty placeholder. Example: options "", "A", "B" and value "B"
		 * select index 2.
		 */
		private void setSelection(Value<?> value)
		{
			int nSelPos = 0; //empty element is by default
			if (value != null)
			{
				String strVal = value.getStrValue();
				if (strVal != null)
					for (int i = 0; i < mValueList.size(); i++)
						if (strVal.equals(mValueList.get(i)))
						{
							nSelPos = i;
							break;
						}
			}
			((SpinnerInputWidget)mWidgetView).setSelectedPosition(nSelPos);
		}

		@Override
	    protected int getLayoutId()
	    {
	        return R.layout.svm_questionnaire_spinner_input;
	    }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            ((SpinnerInputWidget)mWidgetView).setSelectedPosition(-1);
        }

        /**
         * Removes every empty entry produced by the rules and puts one placeholder at index 0;
         * returns false if the rules had produced an empty entry.
         */
        private boolean addEmptyElement()
		{
			boolean included = true;
			Iterator<String> iterator = mValueList.iterator();
			while (iterator.hasNext())
				if (iterator.next().equals(SectionItem.EMPTY_ELEMENT))
				{
					iterator.remove();
					included = false;
				}
			mValueList.add(0, SectionItem.EMPTY_ELEMENT);
			return included;
		}
	}

	public static class QCtrlModelTextEdit extends QCtrlModelAbs
	{
		public QCtrlModelTextEdit(SectionItem sectionItem)
		{
			super(sectionItem);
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
			// Unlike the other models this refreshes the section's appearance instead of the error
			// text.
			mSectionItem.setValueFromObservable(mWidgetView.getValue());
			mSectionItem.updateSectionAppearence();
		}

		@Override
		protected void doSetValue(Value<?> value)
		{
			mWidgetView.setValue(value.getStrValue());
		}

		@Override
		public int getLayoutId()
		{
			int layoutId = R.layout.svm_questionnaire_string_input;

			// Value type 1 selects the integer layout, 2 the double layout, any other the string
			// layout.
			switch (mSectionItem.getValueType())
			{
				case 1:
					layoutId = R.layout.svm_questionnaire_integer_input;
					break;
				case 2:
					layoutId = R.layout.svm_questionnaire_double_input;
					break;

				default:
					break;
			}
			return layoutId;
		}

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
        }
	}

	public static class QCtrlModelDateTimePicker extends QCtrlModelAbs
	{

		public QCtrlModelDateTimePicker(SectionItem sectionItem)
		{
			super(sectionItem);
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
			// Passes the raw value object, not its text, to the picker.
			mWidgetView.setValue(value.getValue());
		}

		@Override
		protected int getLayoutId()
		{
			int layoutId = R.layout.svm_questionnaire_date_time_input;

			// Value type 5 selects a time-only layout, 4 a date-only layout, others the combined
			// date-time layout.
			switch (mSectionItem.getValueType())
			{
				case  5:
					layoutId = R.layout.svm_questionnaire_time_input;
					break;
				case  4:
					layoutId = R.layout.svm_questionnaire_date_input;
					break;

				default:
					break;
			}
			return layoutId;
		}

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            // While the item's value is null the picker shows the current date and time.
            mWidgetView.setValue(new GregorianCalendar());
        }
	}

	/**
	 * Shows content without a value: doSetValue and clearValue do nothing.
	 */
	public static class QCtrlModelContentOnly extends QCtrlModelAbs
	{
		public QCtrlModelContentOnly(SectionItem sectionItem)
		{
			super(sectionItem);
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
		protected void doSetValue(Value<?> value)
		{

		}

		@Override
		public int getLayoutId()
		{
			return R.layout.svm_questionnaire_content_only;
		}

        @Override
        protected void clearValue()
        {}
	}

	public static class QCtrlModelCheckBox extends QCtrlModelAbs
	{

		public QCtrlModelCheckBox(SectionItem sectionItem)
		{
			super(sectionItem);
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
			// Unboxing requires the value to hold a non-null Boolean.
			boolean newState = (Boolean)value.getValue();
			mWidgetView.setValue(newState);
		}

		@Override
		public int getLayoutId()
		{
			return R.layout.svm_questionnaire_checkbox_input;
		}

		@Override
		protected void clearValue()
		{
            mSectionItem.setNullValue();
            mWidgetView.setValue(false);
		}
	}

    public static class QCtrlModelTargetTextEdit extends QCtrlModelAbs
    {
        public QCtrlModelTargetTextEdit(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widgetView)
        {
            super.setQuestionnaireWidget(widgetView);

            doSetValue(mSectionItem.getValue());
            ((StringInputWidget)mWidgetView).setTargetValue(mSectionItem.getDefaultValue().getStrValue());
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
            mWidgetView.setValue(value.getStrValue());
        }

        @Override
        public int getLayoutId()
        {
            int layoutId = R.layout.svm_questionnaire_dual_integer_input;

            // Value type 2 selects the dual double layout; every other type uses the dual integer
            // layout.
            switch (mSectionItem.getValueType())
            {
                case 2:
                    layoutId = R.layout.svm_questionnaire_dual_double_input;
                    break;

                default:
                    break;
            }
            return layoutId;
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
        }
    }
}
