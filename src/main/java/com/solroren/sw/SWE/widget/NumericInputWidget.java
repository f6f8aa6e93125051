/*
 * A labeled numeric field that either edits its value inline or, after setAlternativeAppearance,
 * shows the value as plain text and edits it in a dialog. Every text change in the edit field
 * reaches onDataChange through the watcher. Each focus change runs validateText, which rewrites
 * the text in normalized BigDecimal form. setInputTypeInteger and setInputTypeDecimal each install
 * a pair of filters: a regex filter, then a range check that rebuilds the text as it would read
 * after the edit. The dialog copies those filters, and updateWidget copies the dialog's value into
 * both views.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.math.BigDecimal;

public class NumericInputWidget extends BaseWidget
{
	/**
	 * Number of measure passes made while the edit field holds focus before onMeasure clears that
	 * focus. The counter is not reset when focus is lost, so passes from earlier focus periods
	 * count too.
	 */
	private static int NUMBER_OF_KEYBOARD_HIDE_INVOKE = 3;
	private static final int DEF_VALUE = -1;
	
	/**
	 * Describes either a lone 0 or an optionally signed integer with no leading zero, such as -42
	 * or +7; how much of the text must match is left to PartialRegexInputFilter.
	 */
	public static String INTEGER_FORMAT_REGEX = "(^0)|(^(\\+|-)?[1-9]\\d*)";
	/**
	 * Describes an optionally negative number with a decimal point and at least one digit after
	 * it, such as -0.5 or 12.25. The integer part is 0 or starts with 1-9, and no plus sign is
	 * allowed.
	 */
	public static String DECIMAL_FORMAT_REGEX = "(-?(0|([1-9](\\d{1,})?))\\.\\d{1,})";
	
	private TextView mLabel;
	private TextView mValue;
	private EditText mValueInput;
	/**
	 * Created anew on each click in alternative appearance; updateWidget reads its value, so a
	 * dialog must exist before that call.
	 */
	private NumericInputDialog mDialog;
	private int shownCounter = 0;
	/**
	 * Chooses which view getValue reads: the edit field while true, the plain text view after
	 * setAlternativeAppearance.
	 */
	private boolean isPrimaryAppearance = true;
	
	private TextWatcher watcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			// Runs after every edit, including the setText calls in validateText, setValue and
			// updateWidget.
			onDataChange();
		}
	};
	
	public NumericInputWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);	
		// initViews must run first because the attribute handling below writes into mLabel and
		// mValueInput.
		initViews();
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);
        int labelId = a.getResourceId(R.styleable.Widget_label, DEF_VALUE);
        // -1 marks a missing attribute. Any inputType other than 4098, including none, keeps the
        // signed decimal type set in initViews.
        int inputType = a.getInt(R.styleable.Widget_android_inputType, DEF_VALUE);
        a.recycle();
        if (labelId != DEF_VALUE)
        	mLabel.setText(context.getResources().getString(labelId));
        if (inputType == 4098)
        	this.setInputTypeInteger();
        
	}
	
	public NumericInputWidget(Context context, String value)
	{
		super(context);
		initViews();
		if(value != null)
			mValueInput.setText(value);
	}
	
	public void clearFocus()
	{
		mValueInput.clearFocus();
	}
	
	public void setEnabled(boolean enabled)
	{
		// Focusability is switched together with the enabled state, so a disabled field cannot
		// take focus from touch or navigation.
		mValueInput.setEnabled(enabled);
		mValueInput.setFocusable(enabled);
		mValueInput.setFocusableInTouchMode(enabled);
		super.setEnabled(enabled);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// drop the focus after a few measure passes while focused
		if(mValueInput.isFocused())
		{
			// Example: focused through three measure passes, the field keeps focus after the first
			// two and loses it on the third, which also resets the count.
			shownCounter++;
			if(shownCounter == NUMBER_OF_KEYBOARD_HIDE_INVOKE)
			{
				mValueInput.clearFocus();
				shownCounter = 0;
			}
		}
	}
	
	protected void initViews()
	{
		// Attaches the layout's children to this view, so the findViewById lookups below resolve
		// within it.
		LayoutInflater.from(getContext()).inflate(R.layout.widget_numeric_input, this, true);
		
		// A background set by XML attributes is kept; the default drawable applies only when none
		// was set.
		if (getBackground() == null)
		{
			setBackgroundResource(R.drawable.spiner_widget_white);
		}
		setOnClickListener(new OnClickListener()
		{
				
			@Override
			public void onClick(View v)
			{
				// Acts only while the inline field is visible; setAlternativeAppearance replaces
				// this listener with one that opens the dialog.
				if(mValueInput.isShown())
				{
					mValueInput.requestFocusFromTouch();
					InputMethodManager imm = 
							(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mValueInput, InputMethodManager.SHOW_FORCED);
				}
				
			}
		});
		
		mLabel = (TextView)findViewById(R.id.widget_numeric_input_label);
		mValue = (TextView)findViewById(R.id.widget_numeric_input_value);
		mValueInput = (EditText)findViewById(R.id.widget_numeric_input_value_input);
		// The default type accepts signed decimals; setInputTypeInteger or setInputTypeDecimal
		// replace it.
		mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		mValueInput.addTextChangedListener(watcher);
		mValueInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Runs on both gaining and losing focus. On gain the caret is then placed after
				// the rewritten text.
				validateText();
				if(hasFocus)
					mValueInput.setSelection(mValueInput.length());
			}
		});
	}
	
	@Override
	protected void updateWidget()
	{
		// Both views get the dialog's text, so getValue returns it whichever appearance is active.
		mValue.setText(mDialog.getValue());
		mValueInput.setText(mDialog.getValue());
	}
	
	public void setAlternativeBackground()
	{
		setPadding(0, 0, 0, 0);
		setBackgroundResource(R.drawable.list_widget_selector_white);
	}
	
	public void setAlternativeAppearance()
	{
		setPadding(0, 0, 0, 0);
		setBackgroundResource(R.drawable.list_widget_selector_white);
		mValue.setVisibility(View.VISIBLE);
		mValueInput.setVisibility(View.GONE);
		
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog starts from the displayed text and the label, and a fresh instance
				// replaces mDialog on every click.
				mDialog = new NumericInputDialog(getContext(), mLabel.getText().toString(), mValue.getText().toString());
				mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mDialog.show();
				
			}
		});
		isPrimaryAppearance = false;
		
	}
	
	public void setInputFilter(InputFilter []inputFilter)
	{
		// Replaces all current filters, including those set by setInputTypeInteger or
		// setInputTypeDecimal, and those methods likewise replace these.
		mValueInput.setFilters(inputFilter);
	}
	
	public void setLabel(String label)
	{
		mLabel.setText(label);
	}
	
	public String getValue()
	{
        return isPrimaryAppearance?mValueInput.getText().toString():mValue.getText().toString();
	}
	
	public void setValue(CharSequence value)
	{
		mValueInput.setText(value);
		// mValue copies the edit field's resulting text, which its filters may have changed, so
		// both views stay equal.
		mValue.setText(mValueInput.getText());
	}
	
	public EditText getValueInput()
	{
		return mValueInput;
	}
	
	public void setInputTypeInteger()
	{
		mValueInput.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		// MaxIntegerCheck keeps the value within int range after the regex filter has checked the
		// format.
		mValueInput.setFilters(new InputFilter[]{new PartialRegexInputFilter(INTEGER_FORMAT_REGEX), 
				new MaxIntegerCheck()});
	}
	
	/**
	 * lenght is the total digit count and precision the digits allowed after the point.
	 */
	public void setInputTypeDecimal(int lenght, int precision)
	{
		mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		mValueInput.setFilters(new InputFilter[]{new PartialRegexInputFilter(DECIMAL_FORMAT_REGEX), 
				new DecimalInputCheck(lenght, precision)});
	}	
	
	private boolean validateText()
	{
		try 
		{
			// Example: "+5" becomes "5", while "-0.50" stays "-0.50" because toPlainString keeps
			// the scale. setText here fires the watcher again.
			BigDecimal newDecimal = new BigDecimal(mValueInput.getText().toString());
			mValueInput.setText(newDecimal.toPlainString());
			return true;
		}
		catch (NumberFormatException e)
		{
		    // Unparseable non-empty text, such as a lone "-", becomes "0"; empty text stays empty,
		    // and both cases return false.
		    if(mValueInput.getText().toString().length() != 0)
		    	mValueInput.setText(BigDecimal.ZERO.toPlainString());
		}
		return false;
	}
	
	private class NumericInputDialog extends BaseDialog
	{
		private TextView mHeader;
		private EditText mValueInput;
		private Button mOkButton;
		private Button mCancelButton;
		
		public NumericInputDialog(Context context, String label, String value)
		{
			super(context);
			setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_string_input_widget, null, false).getRootView());
			initViews();
			mHeader.setText(label);
			// The dialog's own mValueInput shadows the widget's, so the qualified name is needed
			// to copy the widget's filters.
			mValueInput.setFilters(NumericInputWidget.this.mValueInput.getFilters());
			mValueInput.setText(value);
			setOnShowFocudedView(mValueInput);
		}
		
		@Override
		protected void onStart()
		{
			super.onStart();
		}
		
		public String getValue()
		{
			return mValueInput.getText().toString();
		}
		
		private void initViews()
		{
			mHeader = (TextView)findViewById(R.id.dialog_string_input_widget_label);
			mValueInput = (EditText)findViewById(R.id.dialog_string_input_widget_value_input);
			mValueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			mOkButton = (Button)findViewById(R.id.dialog_string_input_widget_ok);
			mOkButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The cancel button is hidden below, leaving OK as the only button; it calls
					// updateWidget before dismissing.
					updateWidget();
					dismiss();
				}
			});
			mCancelButton = (Button)findViewById(R.id.dialog_string_input_widget_cancel);
			mCancelButton.setVisibility(View.GONE);
		}
		
	}
	
	public static class MaxIntegerCheck implements InputFilter
	{
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			
			// Rebuilds the full text as it would read after the edit: the part of dest before the
			// replaced range, then the new characters, then the rest of dest.
			String editText = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
			+ dest.subSequence(dend, dest.length()).toString();
			try 
			{
				Integer.valueOf(editText);
			}
			catch (NumberFormatException e) 
			{
			    // A lone sign is accepted so a signed number can be started. Anything else that
			    // fails to parse, such as 2147483648 or a letter, returns "" to drop the inserted
			    // text. For a deletion the source is already empty, so returning "" still lets the
			    // deletion through.
			    if((!editText.equals("-"))&&
			    		(!editText.equals("+")))
			    	return "";
			}
			// null accepts the edit unchanged.
			return null;
			
		}
	}

	
	public static class DecimalInputCheck implements InputFilter
	{
		
		private int afterDot;
		private int beforeDot;
		private int length;
		
		/**
		 * Example: length 5 and precision 2 allow 3 digits before the point and 2 after, so 123.45
		 * passes.
		 */
		public DecimalInputCheck(int length, int precision)
		{
			this.length = length;
			this.afterDot = precision;
			this.beforeDot = length - precision; 
		}
		

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			
			String editText = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
			+ dest.subSequence(dend, dest.length()).toString();
			try 
			{
				// Empty text skips all checks and is accepted.
				if(!editText.equals(""))
				{
					BigDecimal newDecimal = new BigDecimal(editText);
					int sc = newDecimal.scale();
					// BigDecimal precision counts significant digits and scale counts digits after
					// the point, so sz - sc is the digit count before it. With length 5 and
					// precision 2: 1234 fails (4 > 3), 1.234 fails (scale 3 > 2), and 0.05 passes
					// (precision 1, scale 2).
					int sz = newDecimal.precision();
					
					if (sz > this.length)
						return "";
					else
						//we consider a precision like the max digits past the decimal point
						if(sc > this.afterDot)
							return "";
						else
							if((sz-sc) > this.beforeDot)
								return "";
				}
			}
			catch (Exception e) 
			{
			    // Text that BigDecimal cannot parse is rejected, except a lone sign.
			    if((!editText.equals("-"))&&
			    		(!editText.equals("+")))
			    	return "";
			}
			return null;
			
		}
		
	}

}
