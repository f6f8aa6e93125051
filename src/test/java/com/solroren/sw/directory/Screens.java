package com.solroren.sw.directory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.login.LoginTestApp;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Opens a screen as the program does and reads the texts it shows. */
final class Screens {
    private Screens() {
    }

    /** A main database with the schema and its one user, made active. */
    static void mainDb(String name) {
        MainDbProvider.setActive(LoginTestApp.createMainDb(name));
    }

    /** Creates, starts, resumes and shows the activity that the intent names, and lets it run a moment. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        a.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return a;
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts of the shown text views under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
