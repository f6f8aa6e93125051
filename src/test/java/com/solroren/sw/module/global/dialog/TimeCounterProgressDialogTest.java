/*
 * Starts the global time-counter dialog in a bare AppCompatActivity and checks it in three steps:
 * it is shown, non-cancelable, under the tag "TaskProgressDialogFragment"; its texts reach the
 * one-second reading; and it is removed from the fragment manager after the counter is cancelled.
 * The two private helpers gather the text of every TextView in the dialog's window, so the check
 * does not depend on which view holds the counter.
 */
package com.solroren.sw.module.global.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.module.global.R;
import com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The global waiting dialog counts the seconds of a long job and closes when the job is cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeCounterProgressDialogTest {

    @Test
    public void countsSecondsUntilCancelled() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set on the activity before setup creates it, so the AppCompat theme is in place when its
        // views are inflated.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();

        // The cast assumes execute returns the counter fragment itself, because cancel is later
        // called on it.
        TimeCounterProgressDialogFragmentExt counter = (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt.execute(activity);
        // Runs the posted fragment transaction, so the dialog can then be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TaskProgressDialogFragment");
        assertNotNull(dialog);
        assertFalse(dialog.isCancelable());

        // Built from the same resources the dialog uses, e.g. prefix + " 1 " + seconds suffix, and
        // matched with contains because message joins all the window's texts.
        String second = activity.getString(R.string.time_counter_prefix) + " 1 " + activity.getString(R.string.time_counter_sec);
        // At most 100 rounds: each sleeps 50 ms of real time, for any background thread, and moves
        // the main looper's clock on by 100 ms.
        for (int i = 0; i < 100 && !message(dialog).contains(second); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(message(dialog).contains(second));

        counter.cancel();
        // Dismissal may be posted rather than immediate, so this polls until the tag no longer
        // resolves.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("TaskProgressDialogFragment") != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TaskProgressDialogFragment"));
    }

    /** The texts shown in the dialog. */
    private static String message(DialogFragment dialog) {
        StringBuilder text = new StringBuilder();
        // Starts from the decor view, so both the title and the message views are included.
        collect(dialog.requireDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Texts are appended in depth-first order with no separator.
        if (view instanceof TextView)
            text.append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
