/*
 * Builds a white, padded LinearLayout holding a big and a small gear image that spin in opposite
 * directions about their own centres. Each gear makes a full turn every 3 seconds at constant
 * speed and repeats indefinitely. The two rotations are grouped in one AnimationSet so that one
 * start call covers both.
 */
package com.solroren.sw.experimental.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;

public class GearAnimatedWidget extends LinearLayout {

	public GearAnimatedWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPadding(5, 5, 5, 5);
		setBackgroundColor(Color.WHITE);

		// four values for pivot x&y
		RotateAnimation rotateBig = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateBig.setDuration(3000);
		rotateBig.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps the speed constant, so repeats join without easing at each
		// turn.
		rotateBig.setInterpolator(new LinearInterpolator());

		// The negative end angle turns the small gear the opposite way to the big one.
		RotateAnimation rotateSmall = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateSmall.setDuration(3000);
		rotateSmall.setRepeatCount(Animation.INFINITE);
		rotateSmall.setInterpolator(new LinearInterpolator());

		// create a rotate AnimationSet here instead of two animation.
		AnimationSet as = new AnimationSet(context, null);
		as.addAnimation(rotateBig);
		as.addAnimation(rotateSmall);

		ImageView bigGearView = new ImageView(context);
		bigGearView.setImageResource(R.drawable.test_big);
		bigGearView.setAnimation(rotateBig);
		
		ImageView smallGearView = new ImageView(context);
		smallGearView.setImageResource(R.drawable.test_small);
		smallGearView.setAnimation(rotateSmall);

		// The big gear is added first, so it comes before the small gear in the layout's order.
		addView(bigGearView);
		addView(smallGearView);
		// just call start instead of two.
		as.start();
	}
}
