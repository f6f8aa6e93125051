/*
 * Plays a splash animation and then opens the login screen in a fresh task. When the activity is
 * not the root of its task, it finishes at once without a layout. Otherwise the animation listener
 * finishes the splash when the animation ends and starts LoginActivity with NEW_TASK and
 * CLEAR_TASK, so the task is rebuilt around the login screen.
 */
package com.solroren.sw.module.login.activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.solroren.sw.module.login.LoginActivity;
import com.solroren.sw.module.login.R;

public class SplashScreenActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A second launch on top of a running task closes here instead of showing the splash
        // again.
        if (!isTaskRoot())
        {
            finish();
            return;
        }
        setContentView(R.layout.act_splash_screen);
        initUI();
    }

    private void initUI()
    {
        final LottieAnimationView animationView = findViewById(R.id.animation_view);
        final TextView tvDeveloperEdition = findViewById(R.id.tvDeveloperEdition);

        developerEditionInitialization(tvDeveloperEdition);

        animationListener(animationView);
    }

    private void animationListener(LottieAnimationView animationView)
    {
        animationView.addAnimatorListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Not used
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The splash finishes before login starts; CLEAR_TASK would remove it from the
                // task in any case.
                finish();
                startLoginScreen();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // not used
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                // not used
            }
        });
    }

    private void developerEditionInitialization(TextView tvDeveloperEdition)
    {
        // The developer edition label is always hidden.
        tvDeveloperEdition.setVisibility(View.GONE);
    }

    private void startLoginScreen()
    {
        // NEW_TASK combined with CLEAR_TASK clears the task's existing activities, so the splash
        // is gone once login appears.
        LoginActivity.startLoginActivityWithAnimation(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, false, false);
    }
}
