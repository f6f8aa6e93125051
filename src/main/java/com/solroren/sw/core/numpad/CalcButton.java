/*
 * Compound numpad button that inflates widget_calc_button into itself. It shows a title TextView
 * in a title holder, with a selector TextView in a separate holder. Selector width, height and
 * gravity come from XML attributes or code defaults. onFinishInflate binds the child views and
 * applies them, so it must run before any setter that touches a child. Selection only swaps the
 * title holder background; backgroundResourceId remembers the normal background so resetSelection
 * can restore it.
 */
package com.solroren.sw.core.numpad;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class CalcButton extends LinearLayout
{
    /**
     * Integer values accepted by the selector gravity attribute. GRAVITY_NON and any unlisted
     * value end up as bottom gravity.
     */
    private static final int GRAVITY_NON = -1;
    private static final int GRAVITY_BOTTOM = 1;
    private static final int GRAVITY_CENTER_VERTICAL = 2;

    private int backgroundResourceId;
    private FrameLayout calcBtnHolder;
    private FrameLayout calcBtnSelectorHolder;
    private TextView calcBtnSelector;
    private LinearLayout calcBtnTitleHolder;
    private TextView calcBtnTittle;
    private int selectorWidth;
    private int selectorHeight;
    private int selectorGravity;

    public CalcButton(Context context)
    {
        super(context);
        selectorWidth = LayoutParams.MATCH_PARENT;
        selectorHeight = LayoutParams.WRAP_CONTENT;
        selectorGravity = GRAVITY_NON;
        initializeViews(context);
        // Built from code, nothing triggers onFinishInflate for this view, so it is called here.
        // Without it every child field stays null and the setters would throw.
        onFinishInflate();
    }
    
    public CalcButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        TypedArray  style = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CalcButton,
                0, 0);

        try {
        	// Values are read by index within R.styleable.CalcButton as plain integers. The
        	// defaults are the LayoutParams constants MATCH_PARENT (-1) and WRAP_CONTENT (-2),
        	// which an attribute can also hold.
        	selectorWidth = style.getInteger(2, LayoutParams.MATCH_PARENT);
        	selectorHeight = style.getInteger(1, LayoutParams.WRAP_CONTENT);
        	selectorGravity = style.getInteger(0, GRAVITY_NON);
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if a read throws.
            style.recycle();
        }
        
        // When inflated from XML, the framework calls onFinishInflate after this constructor, so
        // it is not called here.
        initializeViews(context);
    }
    
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_calc_button, this);
        // Remembers the normal background so resetSelection can restore it after setSelected.
        backgroundResourceId = R.drawable._edit_calc_background;
	}
    
    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		calcBtnHolder = (FrameLayout) findViewById(R.id.widget_calc_button_holder);
		calcBtnSelectorHolder = (FrameLayout) findViewById(R.id.widget_calc_button_selector_holder);
        calcBtnSelector = (TextView) findViewById(R.id.widget_calc_button_selector);
        calcBtnTitleHolder = (LinearLayout) findViewById(R.id.widget_calc_button_title_holder);
        calcBtnTittle = (TextView) findViewById(R.id.widget_calc_button_title);
        
		setClickable(true);
		
		// The same params object is shared by both holders through setSelectorLayoutParams.
		FrameLayout.LayoutParams selectorLayoutParam = new FrameLayout.LayoutParams(selectorWidth, selectorHeight);
		
		// Example: attribute value 2 gives CENTER_VERTICAL. Values 1, -1 or anything else give
		// BOTTOM.
		switch (selectorGravity) {
			case GRAVITY_BOTTOM:
				selectorLayoutParam.gravity = Gravity.BOTTOM;
				break;
			case GRAVITY_CENTER_VERTICAL:
				selectorLayoutParam.gravity = Gravity.CENTER_VERTICAL;
				break;
			default:
				selectorLayoutParam.gravity = Gravity.BOTTOM;
				break;
		}
        
		setSelectorLayoutParams(selectorLayoutParam);
	}

	@Override
    public void setBackgroundResource(int resId) {
		// Does not call super: the background goes to the title holder, and the id is kept for
		// resetSelection.
		backgroundResourceId = resId;
		calcBtnTitleHolder.setBackgroundResource(resId);
	}

	@Override
    public void setEnabled(boolean enabled) {
    	calcBtnHolder.setEnabled(enabled);
    	calcBtnTitleHolder.setEnabled(enabled);
        // A disabled button hides its selector entirely (GONE), so it also takes no layout space.
        calcBtnSelector.setVisibility(enabled ? VISIBLE : GONE);
        setClickable(enabled);
        calcBtnTittle.setEnabled(enabled);
    	super.setEnabled(enabled);
    }
	
	public void setText(String text) {
		calcBtnTittle.setText(text);
	}
	
	public void setText(Spanned text) {
		calcBtnTittle.setText(text);
	}
	
	public CharSequence getText() {
		return calcBtnTittle.getText();
	}
    
    public void setSelected() {
        // backgroundResourceId is left unchanged here, so resetSelection can put the previous
        // background back.
        calcBtnTitleHolder.setBackgroundResource(R.drawable._ic_edit_calc_s);
    }
    
    public void resetSelection() {
        calcBtnSelector.setPressed(false);
        calcBtnTitleHolder.setBackgroundResource(backgroundResourceId);
    }

    public void applyTextViewAppearance() {
        // Disables the button, which hides the selector, and clears the holder background so the
        // button looks like plain text. A later resetSelection brings the stored background back.
        setEnabled(false);
        calcBtnTitleHolder.setBackgroundResource(android.R.color.transparent);
    }

	public void setTextColor(int color) {
        calcBtnTittle.setTextColor(color);
	}
	
	public void setTextColor(ColorStateList color) {
        calcBtnTittle.setTextColor(color);
	}
	
	public void setTypeface(Typeface typeface, int defaultTypeface) {
        calcBtnTittle.setTypeface(typeface, defaultTypeface);
	}
	
	public Typeface getTypeface() {
		return  calcBtnTittle.getTypeface();
	}

    public void setTittleGravity(int gravity) {
        calcBtnTitleHolder.setGravity(gravity);
        calcBtnTittle.setGravity(gravity);
    }
    
    /**
     * Padding is moved to the title holder, and this layout itself keeps none because super is not
     * called.
     */
    @Override
	public void setPadding(int left, int top, int right, int bottom) {
		// may be called by the superclass before the views are inflated
		if (calcBtnTitleHolder != null)
			calcBtnTitleHolder.setPadding(left, top, right, bottom);
	}

    public void setSelectorLayoutParams(FrameLayout.LayoutParams layoutParams) {
    	// Both holders receive one shared LayoutParams instance, so a later change to it affects
    	// both.
    	calcBtnSelectorHolder.setLayoutParams(layoutParams);
    	calcBtnTitleHolder.setLayoutParams(layoutParams);
    }
}
