/*
 * Sits between the print framework and another PrintDocumentAdapter. Start, layout and write are
 * forwarded unchanged, so the delegate still reports its results through the framework's
 * callbacks; only the finish step adds a notification.
 */
package com.solroren.sw.SWE.print.form.activity.print;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

/** Passes every call to the wrapped adapter and tells the listener when the print job is done with it. */
public class PrintDocumentAdapterWrapper extends PrintDocumentAdapter {

    public interface PrintDocumentAdapterFinished {
        void onPrintAdapterFinished();
    }

    private final PrintDocumentAdapter mDelegate;
    private final PrintDocumentAdapterFinished mListener;

    /**
     * The listener may be null; onFinish then only forwards the call.
     */
    public PrintDocumentAdapterWrapper(PrintDocumentAdapter delegate, PrintDocumentAdapterFinished listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public void onStart() {
        mDelegate.onStart();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        mDelegate.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        mDelegate.onWrite(pages, destination, cancellationSignal, callback);
    }

    @Override
    public void onFinish() {
        mDelegate.onFinish();
        // The listener is called only after the delegate's onFinish has returned.
        if (mListener != null) mListener.onPrintAdapterFinished();
    }
}
