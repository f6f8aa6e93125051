/*
 * Draws an animated check box: a background drawable with a centered checkmark image shown only
 * while checked. setChecked either switches the checkmark's visibility at once or, when animation
 * is enabled, scales the whole frame horizontally and lets the animation listener show or hide the
 * checkmark when that animation ends.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

public class MultiselectCheckBoxWidget extends FrameLayout {

    private boolean isChecked;

    private ImageView mImageView;

    private Animation mCheckmarkAnimation;

    private Animation mAnim;

    /**
     * Set by enableAnimation and cleared after one animated change, so each animated change needs
     * its own enableAnimation call.
     */
    private boolean mEnableAnimation;

    public MultiselectCheckBoxWidget(Context context, AttributeSet attrs, int defStyle) {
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

    /**
     * Setup animation enable status
     * 
     * @param enable
     */
    public void enableAnimation(boolean enable) {
	mEnableAnimation = enable;
    }

    /**
     * Set checked value as need
     */
    public void setChecked(boolean checked) {
	// Setting the current state again does nothing, so no animation restarts.
	if (checked == isChecked) {
	    return;
	}
	isChecked = checked;

	// Below API 11, or when animation is not enabled, the checkmark just appears or disappears.
	if (!mEnableAnimation || Build.VERSION.SDK_INT < 11) {
	    mImageView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	} else {
	    mAnim = getAnimation(checked);
	    mAnim.cancel();
	    this.setAnimation(mAnim);
	    this.startAnimation(mAnim);
	    mAnim.setAnimationListener(mAnimationListener);
	    mEnableAnimation = false;
	}	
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

	    // When checking, the checkmark is shown and grows from its center. When unchecking, the
	    // frame, now shrunk to zero width, grows back to full width over 150 ms while the
	    // checkmark is hidden.
	    if (isChecked) {
		mImageView.setVisibility(View.VISIBLE);
		mImageView.startAnimation(mCheckmarkAnimation);
	    } else {
		mAnim = getAnimation(true);
		startAnimation(mAnim);
		mImageView.setVisibility(View.GONE);
	    }

	}
    };

    private void init(AttributeSet attrs) {

	isChecked = false;

	int chechmarkId = R.drawable.multiselect_checkbox_button_white;
	int bgId = R.drawable.multiselect_checkbox_background_white;

	// image setup
	mImageView = new ImageView(getContext());

	mImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

	mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	mImageView.setImageResource(chechmarkId);
	mImageView.setVisibility(View.GONE);

	mCheckmarkAnimation = getCheckmarkAnimation();
	mImageView.setAnimation(mCheckmarkAnimation);

	addView(mImageView);

	// setup background
	setBackgroundResource(bgId);
    }

    /**
     * Scales only along X, around half the view's width: checked grows from 0 to 1 in 150 ms and
     * unchecked shrinks from 1 to 0 in 75 ms. The pivot uses getWidth(), which is 0 before layout.
     */
    private Animation getAnimation(boolean isChecked) {
	// background scaling

	float scaleFromX = isChecked ? 0 : 1;
	float scaleFromY = isChecked ? 1 : 1;

	float scaleToX = isChecked ? 1 : 0;
	float scaleToY = 1;

	// multiselect_checkbox animation parameters

	long duration = isChecked ? 150 : 75;

	Animation anim = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, Animation.ABSOLUTE, getWidth() / 2,
		Animation.ABSOLUTE, getWidth() / 2);
	anim.setDuration(duration);

	return anim;
    }

    /**
     * The checkmark pops in from nothing to full size about its own center in 75 ms.
     */
    private Animation getCheckmarkAnimation() {
	ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	anim.setDuration(75);

	return anim;
    }

}
