/*
 * A labeled seek bar with minus and plus buttons covering the range minimum..maximum, stored in
 * the SeekBar as an offset from mMin. A tap on a button steps by one and notifies the listener. A
 * long press sets an auto flag and starts mUpdateRunnable, which steps and reposts itself every 50
 * ms through mHandler until onTouch clears the flags on release or cancel. Dragging updates the
 * value text continuously but notifies the listener only when the drag ends.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class SeekBarCompactWidget extends RelativeLayout implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener
{
	private static final int DEF_MIN_VALUE = 0;
	private static final int DEF_MAX_VALUE = 100;
	private static final int AUTO_INCREMENT_DELAY = 50;

	private int mMin = DEF_MIN_VALUE;

	private Button mButtonPlus;
	private Button mButtonMinus;
	private TextView mTextLabel;
	private TextView mTextValue;
	private SeekBar mSeekBar;

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			notifyProgressChanged();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			//used when slide manually or by buttons
			mTextValue.setText(String.valueOf(mMin + progress));
		}
	};

	private final OnTouchListener mSeekBarTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// consume touches that fall outside of the seekBar
			return !isViewContainsPoint(v, (int) event.getRawX(), (int) event.getRawY());
		}
	};

	private boolean isViewContainsPoint(View view, int rx, int ry)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		int x = location[0];
		int y = location[1];

		int w = view.getWidth();
		int h = view.getHeight();

		// Edges count as inside: a bar at x 100 with width 200 accepts rx from 100 to 300.
		return !(rx < x || rx > x + w || ry < y || ry > y + h);
	}

	private Runnable mUpdateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Increment wins if both flags are set; with neither set, the loop ends without
			// reposting.
			if (mAutoIncrement)
			{
				increase();
			} else if (mAutoDecrement)
			{
				decrease();
			} else
			{
				return;
			}
			mHandler.postDelayed(mUpdateRunnable, AUTO_INCREMENT_DELAY);
		}
	};

	private Handler mHandler = new Handler();
	private boolean mAutoIncrement = false;
	private boolean mAutoDecrement = false;
	private OnProgressChanged mProgressChangedListener = null;

	public interface OnProgressChanged
	{
		void onProgressChanged(View v, int progress);
	}

	public SeekBarCompactWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_seekbar_compact, this, true);
		mButtonPlus = (Button)findViewById(R.id.widget_seekbar_compact_plus);
		mButtonMinus = (Button)findViewById(R.id.widget_seekbar_compact_minus);
		mTextLabel = (TextView)findViewById(R.id.widget_seekbar_compact_label);
		mTextValue = (TextView)findViewById(R.id.widget_seekbar_compact_value);
		mSeekBar = (SeekBar)findViewById(R.id.widget_seekbar_compact_seekbar);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);
		mMin = a.getInt(R.styleable.Widget_minimum, DEF_MIN_VALUE);
		int max = a.getInt(R.styleable.Widget_maximum, DEF_MAX_VALUE);
		// Progress defaults to the minimum.
		int progress = a.getInt(R.styleable.Widget_progress, mMin);
		String label = a.getString(R.styleable.Widget_label);
		a.recycle();

		// Equal bounds are rejected too, so the bar always spans at least one step.
		if(mMin >= max)
		{
			throw new RuntimeException("minimum value can not be greater the maximum");
		}

		mButtonMinus.setOnClickListener(this);
		mButtonMinus.setOnLongClickListener(this);
		mButtonMinus.setOnTouchListener(this);

		mButtonPlus.setOnClickListener(this);
		mButtonPlus.setOnLongClickListener(this);
		mButtonPlus.setOnTouchListener(this);

		mTextLabel.setText(label);
		mTextValue.setText(String.valueOf(progress));

		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		mSeekBar.setOnTouchListener(mSeekBarTouchListener);
		// Example: minimum 10, maximum 50 and progress 25 give a SeekBar max of 40 and a progress
		// of 15, shown as 25.
		mSeekBar.setMax(max - mMin);
		mSeekBar.setProgress(progress - mMin);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP)
				|| (action == MotionEvent.ACTION_CANCEL))
		{
			mAutoIncrement = false;
			mAutoDecrement = false;
		}
		// Returning false leaves click and long-click handling on the buttons working.
		return false;
	}

	@Override
	public boolean onLongClick(View v)
	{
		switch (v.getId())
		{
			case R.id.widget_seekbar_compact_minus:
				mAutoDecrement = true;
				break;
			case R.id.widget_seekbar_compact_plus:
				mAutoIncrement = true;
				break;
		}
		// Runs the first step at once; the runnable schedules the rest.
		mUpdateRunnable.run();

		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.widget_seekbar_compact_minus:
				decrease();
				break;

			case R.id.widget_seekbar_compact_plus:
				increase();
				break;
		}
		// Notifies after every tap, even when the step had no effect at an end of the range.
		notifyProgressChanged();
	}

	public void setOnProgressChangedListener(OnProgressChanged listener)
	{
		mProgressChangedListener = listener;
	}

	public void setSeekBarProgress(int progress)
	{
		// Takes a value in the user range; SeekBar keeps the stored progress between 0 and its
		// max.
		mSeekBar.setProgress(progress - mMin);
	}

	public int getSeekBarProgress()
	{
		return mSeekBar.getProgress() + mMin;
	}

	private void increase()
	{
		// SeekBar clamps the result, so stepping past either end leaves the value unchanged.
		mSeekBar.incrementProgressBy(1);
	}

	private void decrease()
	{
		mSeekBar.incrementProgressBy(-1);
	}

	private void notifyProgressChanged()
	{
		if (mProgressChangedListener != null)
			mProgressChangedListener.onProgressChanged(this, getSeekBarProgress());
	}
}
