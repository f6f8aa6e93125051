/*
 * A checkbox drawn as a background with a centred checkmark image that is shown or hidden. By
 * default a change just toggles the image's visibility. After enableAnimation(true), the next
 * change plays a horizontal scale animation, and its end listener then reveals or hides the
 * checkmark. Animation switches off again after that one change.
 */
package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class MultiselectCheckBoxWidget extends FrameLayout {
    private ImageView mImageView;

    private boolean isChecked;

    private Animation mAnim;

    private Animation mCheckmarkAnimation;

    private boolean mEnableAnimation;

    public MultiselectCheckBoxWidget(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public MultiselectCheckBoxWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiselectCheckBoxWidget(Context context) {
        super(context);
        init(null);
    }

    public void enableAnimation(boolean enable) {
        mEnableAnimation = enable;
    }

    public void setChecked(boolean checked) {
        // Repeating the current state does nothing, so no animation runs.
        if (checked != this.isChecked) {
            this.isChecked = checked;
            if (mEnableAnimation) {
                mAnim = getAnimation(checked);
                mAnim.cancel();
                setAnimation(mAnim);
                startAnimation(mAnim);
                mAnim.setAnimationListener(mAnimationListener);
                // Turns the animation off after one use; it must be enabled again for each
                // animated change.
                mEnableAnimation = false;
            } else {
                mImageView.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The checkmark starts hidden, and the ImageView keeps mCheckmarkAnimation attached for later
     * starts.
     */
    private void init(AttributeSet attrs) {
        this.isChecked = false;

        mImageView = new ImageView(getContext());
        mImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setImageResource(R.drawable.multiselect_checkbox_button_white);
        mImageView.setVisibility(View.GONE);

        mCheckmarkAnimation = getCheckmarkAnimation();
        mImageView.setAnimation(mCheckmarkAnimation);
        addView(mImageView);

        setBackgroundResource(R.drawable.multiselect_checkbox_background_white);
    }

    /**
     * Scales only the width. Checking grows it from 0 to 1 over 150 ms; unchecking shrinks it from
     * 1 to 0 over 75 ms. The pivot is half the current width, so the widget must be laid out
     * first.
     */
    private Animation getAnimation(boolean isChecked) {
        float fromX = isChecked ? 0f : 1f;
        float toX = isChecked ? 1f : 0f;
        long duration = isChecked ? 150 : 75;
        Animation scaleAnimation = new ScaleAnimation(fromX, toX, 1f, 1f, Animation.ABSOLUTE, getWidth() / 2, Animation.ABSOLUTE, getWidth() / 2);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    private Animation getCheckmarkAnimation() {
        // Grows the checkmark from 0 to full size around the centre of its parent over 75 ms.
        Animation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnimation.setDuration(75);
        return scaleAnimation;
    }

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After the grow animation, shows the checkmark and pops it in.
            if (isChecked) {
                mImageView.setVisibility(View.VISIBLE);
                mImageView.startAnimation(mCheckmarkAnimation);
            } else {
                // After the shrink animation, grows the widget back from zero width, using 150 ms
                // as when checking, with the checkmark now hidden, which looks like a flip.
                mAnim = getAnimation(true);
                startAnimation(mAnim);
                mImageView.setVisibility(View.GONE);
            }
        }
    };
}
