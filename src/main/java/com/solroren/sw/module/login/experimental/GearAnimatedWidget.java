/*
 * Shows two gear images side by side in a padded white LinearLayout, the first turning clockwise
 * and the second counter-clockwise, each making a full turn every three seconds without end. The
 * constructor builds both rotations, attaches each one to its ImageView, and groups them in an
 * AnimationSet that it starts last.
 */
package com.solroren.sw.module.login.experimental;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.sw.module.login.R;

public class GearAnimatedWidget extends LinearLayout {

    public GearAnimatedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPadding(5, 5, 5, 5);
        this.setBackgroundColor(Color.WHITE);

        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5f on both axes turns the image about
        // its own centre, and 0 to 360 degrees is one clockwise turn.
        RotateAnimation aBigRotate = new RotateAnimation(0, 360, 1, 0.5f, 1, 0.5f);
        aBigRotate.setDuration(3000);
        aBigRotate.setRepeatCount(Animation.INFINITE);
        // LinearInterpolator keeps the angular speed constant, so the infinite repeats join
        // without an ease-in or ease-out pause.
        aBigRotate.setInterpolator(new LinearInterpolator());

        // Same duration as the big gear but 0 to -360, so the small gear turns the opposite way at
        // the same rate.
        RotateAnimation aSmallRotate = new RotateAnimation(0, -360, 1, 0.5f, 1, 0.5f);
        aSmallRotate.setDuration(3000);
        aSmallRotate.setRepeatCount(Animation.INFINITE);
        aSmallRotate.setInterpolator(new LinearInterpolator());

        AnimationSet animationSet = new AnimationSet(context, null);
        animationSet.addAnimation(aBigRotate);
        animationSet.addAnimation(aSmallRotate);

        ImageView bigImage = new ImageView(context);
        bigImage.setImageResource(R.drawable.test_big);
        bigImage.setAnimation(aBigRotate);

        ImageView smallImage = new ImageView(context);
        smallImage.setImageResource(R.drawable.test_small);
        smallImage.setAnimation(aSmallRotate);

        this.addView(bigImage);
        this.addView(smallImage);

        animationSet.start();
    }
}
