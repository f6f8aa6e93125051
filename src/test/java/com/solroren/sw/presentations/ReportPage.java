package com.solroren.sw.presentations;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.Method;

/** A report page's script, as the WebView runs it. */
public final class ReportPage {

    private ReportPage() {
    }

    /** The page hands its body to the "HTMLOUT" interface on the WebView's bridge thread, not the UI thread; returns what that call threw, or null. */
    public static Throwable sendBody(WebView view, String body) throws Exception {
        Object page = shadowOf(view).getJavascriptInterface("HTMLOUT");
        Method processHtml = page.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                processHtml.invoke(page, body);
            } catch (ReflectiveOperationException e) {
                failed[0] = e.getCause();
            }
        });
        bridge.start();
        bridge.join();
        return failed[0];
    }
}
