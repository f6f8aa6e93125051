/*
 * Robolectric test of SplashScreenActivity. It gives the Lottie view a tiny composition, plays it,
 * and advances the main looper. It then checks that the next started activity is LoginActivity
 * with new-task and clear-task flags, and that the splash is finishing.
 */
package com.solroren.sw.module.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.solroren.sw.module.login.LoginActivity;
import com.solroren.sw.module.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The launcher plays its animation and then hands over to the login screen in a new task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashScreenTest {
    /**
     * Minimal Lottie JSON: 60 fps, frames 0 to 2, 8x8, no layers. Playback lasts about 2/60 s,
     * well inside the one-second idle below.
     */
    private static final String ONE_FRAME = "{\"v\":\"5.5.2\",\"fr\":60,\"ip\":0,\"op\":2,\"w\":8,\"h\":8,\"layers\":[]}";

    @Test
    public void animationEndStartsLogin() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class);
        // The theme is applied before setup() creates the activity, so it is in place when the
        // layout is inflated.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        SplashScreenActivity splash = controller.setup().get();

        LottieAnimationView animation = splash.findViewById(R.id.animation_view);
        animation.setComposition(LottieCompositionFactory.fromJsonStringSync(ONE_FRAME, "splash-test").getValue());
        // Robolectric reports the window as not visible, so the drawable is made visible by hand
        animation.getDrawable().setVisible(true, false);
        animation.playAnimation();
        // Runs one second of main-looper time, which covers the animation frames and its end
        // callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flags so that any other flags on the intent do not affect the check; both bits
        // must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(splash.isFinishing());
    }
}
