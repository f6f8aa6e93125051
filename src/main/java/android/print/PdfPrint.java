/*
 * Lays out a PrintDocumentAdapter with fixed PrintAttributes and writes all its pages to a file,
 * reporting through CallbackPrint. print calls onLayout, and when layout finishes it opens the
 * path for writing (created or truncated) and calls onWrite for every page. When the write ends,
 * the descriptor is closed and then either success(path) or onFailure is called. A failed layout
 * or a file that cannot be opened goes straight to onFailure, without writing.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * The project's own helper: writes what a PrintDocumentAdapter lays out to a PDF file.
 * It sits in android.print to reach the adapter's layout and write callbacks.
 */
public class PdfPrint {

    public interface CallbackPrint {
        void success(String path);
        void onFailure();
    }

    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void print(final PrintDocumentAdapter printAdapter, final String path, final CallbackPrint callback) {
        // The layout callback drives every later step, so nothing is written until the adapter
        // reports that layout has finished.
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                ParcelFileDescriptor output;
                try {
                    output = ParcelFileDescriptor.open(new File(path),
                            ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE);
                } catch (Exception e) {
                    callback.onFailure();
                    return;
                }
                // The CancellationSignal is created here and never cancelled.
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                // The descriptor is closed before the callback runs, in both the
                                // success and the failure case.
                                close(output);
                                callback.success(path);
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(output);
                                callback.onFailure();
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                callback.onFailure();
            }
        }, null);
    }

    private static void close(ParcelFileDescriptor fd) {
        try {
            // Errors while closing are ignored, so they never change which callback runs.
            fd.close();
        } catch (Exception ignored) {
        }
    }
}
