/*
 * Draws a circular toggle with a centered text label and flips a checked flag on every click. The
 * constructors read the radius, border, colors and text from styled attributes or keep the
 * defaults. init then builds the paints and the text layout, and installs the internal click
 * handler that toggles the state through setChecked. setChecked notifies the single registered
 * listener and redraws. onDraw outlines the circle, fills it when checked, and swaps in gray
 * colors while disabled.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.solroren.sw.SWE.R;

public class CircularToggleButton extends View {

    /**
     * Created in init and shared by the outline and the fill, so onDraw resets its color and style
     * before each circle.
     */
    private Paint mPaint = null;

    /**
     * Pixel defaults; a radius of 40 gives an 80x80 view.
     */
    private static final int DEFAULT_RADIUS = 40;
    private static final int DEFAULT_BORDER_WIDTH = 3;
    private static final int DEFAULT_BORDER_COLOR = 0xff000000;
    /**
     * ARGB 0x0 has zero alpha, so an unset fill draws nothing.
     */
    private static final int DEFAULT_FILL_COLOR = 0x0;
    /**
     * Passed straight to TextPaint.setTextSize, so the value is in pixels.
     */
    private static final int DEFAULT_TEXT_SIZE = 10;
    private static final int DEFAULT_TEXT_COLOR = 0xff000000;

    private int mRadius = DEFAULT_RADIUS;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mFillColor = DEFAULT_FILL_COLOR;
    private String mText = "";
    private int mTextSize = DEFAULT_TEXT_SIZE;
    private int mTextColor = DEFAULT_TEXT_COLOR;

    private StaticLayout textLayout;
    private TextPaint textPaint;

    /**
     * Starts false, so a new button is unchecked until setChecked or a click changes it.
     */
    private boolean checked;

    public CircularToggleButton(Context context) {
        super(context);
        // init is skipped in the layout editor preview.
        if (!isInEditMode()) {
            init();
        }
    }

    public CircularToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Dimension values are converted to pixels, and defStyleAttr supplies theme-level
        // defaults.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircularToggleButton, defStyleAttr, 0);

        try {
            mBorderWidth = attributes.getDimensionPixelSize(R.styleable.CircularToggleButton_ctbBorderWidth, DEFAULT_BORDER_WIDTH);
            mBorderColor = attributes.getColor(R.styleable.CircularToggleButton_ctbBorderColor, DEFAULT_BORDER_COLOR);
            mFillColor = attributes.getColor(R.styleable.CircularToggleButton_ctbFillColor, DEFAULT_FILL_COLOR);
            mRadius = attributes.getDimensionPixelSize(R.styleable.CircularToggleButton_ctbRadius, DEFAULT_RADIUS);
            // getString returns null when the attribute is absent, so it is replaced by "" before
            // measureText and StaticLayout use it.
            mText = attributes.getString(R.styleable.CircularToggleButton_ctbText);
            if (mText == null) {
                mText = "";
            }
            mTextSize = attributes.getDimensionPixelSize(R.styleable.CircularToggleButton_ctbTextSize, DEFAULT_TEXT_SIZE);
            mTextColor = attributes.getColor(R.styleable.CircularToggleButton_ctbTextColor, DEFAULT_TEXT_COLOR);
        } finally {
            // Recycling sits in finally so the TypedArray is returned even if a read throws.
            attributes.recycle();
        }

        if (!isInEditMode()) {
            init();
        }
    }

    public CircularToggleButton(Context context, AttributeSet attrs) {
        // XML inflation comes through here with defStyleAttr 0, so attributes are always read.
        this(context, attrs, 0);
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(CircularToggleButton buttonView, boolean isChecked);
    }

    private OnCheckedChangeListener listener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early when the value is unchanged, so the listener fires only on a real change. A
     * listener that sets the same value again does not recurse.
     */
    public void setChecked(boolean checked) {
        if (checked == this.checked) {
            return;
        } else {
            this.checked = checked;
        }

        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        invalidate();
    }

    public boolean isChecked() {
        return this.checked;
    }

    private void init() {
        // Asks the View to call onDraw.
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(mTextSize);
        // The float width is truncated to int and becomes the layout width, so the label is laid
        // out about as wide as its text.
        int textWidth = (int) textPaint.measureText(mText);

        textLayout = new StaticLayout(mText, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        // Goes to super because this class overrides setOnClickListener with an empty body.
        super.setOnClickListener(v -> setChecked(!checked));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view is always a 2*radius square; radius 40 gives
        // 80x80.
        int desiredSize = mRadius * 2;
        setMeasuredDimension(desiredSize, desiredSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(isEnabled()? mBorderColor : Color.LTGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        // The centre is half the view size, found by shifting. The circle radius is reduced by the
        // border width so the stroke stays inside: radius 40 and border 3 give a path at 37 and an
        // outer edge at 38.5.
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, mRadius - mBorderWidth, mPaint);

        int textColor = isEnabled() ? mTextColor : Color.GRAY;
        // Checked buttons always get white text, enabled or not.
        textPaint.setColor(checked ? Color.WHITE : textColor);

        // The fill is drawn after the outline with the same radius, so it covers the inner half of
        // the stroke.
        if (checked) {
            mPaint.setColor(isEnabled()? mFillColor : Color.LTGRAY);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, mRadius - mBorderWidth, mPaint);
        }
        canvas.save();
        // Centres the text using mRadius rather than getWidth, which relies on the 2*radius size
        // from onMeasure. A 30x12 layout with radius 40 is drawn at offset (25, 34).
        canvas.translate(mRadius - (textLayout.getWidth() >> 1), mRadius - (textLayout.getHeight() >> 1));
        textLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Outside click listeners are dropped; callers react through OnCheckedChangeListener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        //Empty
    }

}
