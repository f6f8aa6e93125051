/*
 * Builds a control from a label, a seek bar, a current-value text, a maximum-value text and
 * plus/minus buttons, inflated from a layout into this BaseWidget. Whenever the progress actually
 * changes, whether by dragging, a setter or a button, the seek bar's change listener rewrites the
 * value text and calls onDataChange. A tap on plus or minus steps the progress by one. A long
 * press sets a direction flag and starts RepetitiveUpdater, which keeps stepping on updaterHandler
 * until a touch-up or cancel clears the flags.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class SeekBarWidget extends BaseWidget {

    /**
     * Maximum used when no max attribute is given; initViews applies it before any attribute is
     * read.
     */
    protected static int DEF_MAX_VALUE = 100;
    /**
     * Milliseconds between steps while a plus or minus button is held, passed to postDelayed.
     */
    protected static int AUTO_INCREMENT_DELAY = 50;
    protected static String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    protected static String RESOURCE_PREFFIX = "@";

    public SeekBarWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Views must exist before attributes are applied, because the progress default below is
        // read from mSeekBar. Field initializers such as the listeners and updaterHandler have
        // already run here, so initButtons finds them set.
        initViews();

        String label = attributeSet.getAttributeValue(ANDROID_NAMESPACE, "text");
        int maxValue = attributeSet.getAttributeIntValue(ANDROID_NAMESPACE, "max", DEF_MAX_VALUE);
        int currentValue = attributeSet.getAttributeIntValue(ANDROID_NAMESPACE, "progress", getSeekBarProgress());

        // a label of the form "@<id>" refers to a string resource
        if (label != null && label.startsWith(RESOURCE_PREFFIX)) {
            // The text after the prefix is parsed as an integer resource id; anything non-numeric
            // there makes Integer.valueOf throw NumberFormatException.
            this.mLabel.setText(getContext().getResources().getString(Integer.valueOf(label.substring(RESOURCE_PREFFIX.length()))));
        } else {
            this.mLabel.setText(label);
        }

        // Max is set before progress so the progress is not clamped against the earlier default;
        // with max 500 and progress 300 this keeps 300, while the reverse order would clamp it to
        // 100.
        setSeekBarMaxValue(maxValue);
        setSeekBarProgress(currentValue);

    }

    public SeekBarWidget(Context context) {
        super(context);
        initViews();
    }

    protected TextView mLabel;
    protected TextView mValue;
    protected TextView mMaxValue;
    protected SeekBar mSeekBar;
    protected Button mBtnPlus;
    protected Button mBtnMinus;

    /**
     * The value text is also set here because the change listener is not called when the value
     * equals the current progress.
     */
    public void setSeekBarProgress(int value) {
        mSeekBar.setProgress(value);
        mValue.setText(String.valueOf(value));
    }

    public void setSeekBarMaxValue(int max) {
        mSeekBar.setMax(max);
        mMaxValue.setText(String.valueOf(max));
    }

    public int getSeekBarProgress() {
        return mSeekBar.getProgress();
    }

    public void setLabel(CharSequence label) {
        mLabel.setText(label);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_seekbar, this, true);

        mLabel = (TextView)findViewById(R.id.seekbar_widget_label);
        mValue = (TextView)findViewById(R.id.seekbar_widget_value);
        mMaxValue = (TextView)findViewById(R.id.seekbar_widget_max_value);

        mBtnPlus = (Button)findViewById(R.id.seekbar_widget_plus_btn);
        mBtnMinus = (Button)findViewById(R.id.seekbar_widget_minus_btn);

        mSeekBar = (SeekBar)findViewById(R.id.seekbar_widget_seekbar);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mValue.setText(String.valueOf(progress));
                onDataChange();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        setSeekBarMaxValue(DEF_MAX_VALUE);

        initButtons();
    }

    private void initButtons() {
        // A layout lacking either button gets no button handling; the seek bar still works.
        if (mBtnMinus == null || mBtnPlus == null)
            return;
        mBtnMinus.setOnClickListener(clickListener);
        mBtnMinus.setOnLongClickListener(longClickListener);
        // This listener returns false, so it only observes touch-up and cancel and leaves the
        // events to the click and long-click listeners.
        mBtnMinus.setOnTouchListener(touchListener);

        mBtnPlus.setOnClickListener(clickListener);
        mBtnPlus.setOnLongClickListener(longClickListener);
        mBtnPlus.setOnTouchListener(touchListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.seekbar_widget_minus_btn:
                    decrease();
                    break;
                case R.id.seekbar_widget_plus_btn:
                    increase();
                    break;
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.seekbar_widget_minus_btn:
                    // A long press only sets a direction flag; updater.run() makes the first step
                    // at once and then reposts itself.
                    mAutoDecrement = true;
                    break;
                case R.id.seekbar_widget_plus_btn:
                    mAutoIncrement = true;
                    break;
            }
            updater.run();
            return false;
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Clearing both flags makes the next RepetitiveUpdater run return without reposting,
            // which ends the loop.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mAutoIncrement = mAutoDecrement = false;
            }
            return false;
        }
    };

    private void increase() {
        // ProgressBar keeps the result within 0..max, so a step at a bound leaves the progress
        // unchanged and no change callback fires.
        mSeekBar.incrementProgressBy(1);
    }

    private void decrease() {
        mSeekBar.incrementProgressBy(-1);
    }


    /**
     * While a flag is set, each run steps once and schedules itself again after
     * AUTO_INCREMENT_DELAY; holding one second after the long press triggers gives about 1 +
     * 1000/50 = 21 steps.
     */
    class RepetitiveUpdater implements Runnable {
        public void run() {
            Log.i("оновлювач", "в циклі");
            if (mAutoIncrement) {
                increase();
            } else if (mAutoDecrement) {
                decrease();
            } else {
                return;
            }
            updaterHandler.postDelayed(updater, AUTO_INCREMENT_DELAY);
        }
    }

    protected RepetitiveUpdater updater = new RepetitiveUpdater();
    /**
     * Uses the constructing thread's looper, so the repeated steps run on that thread.
     */
    protected Handler updaterHandler = new Handler();

    /**
     * If both flags were set, increment is checked first.
     */
    protected boolean mAutoIncrement = false;
    protected boolean mAutoDecrement = false;

}
