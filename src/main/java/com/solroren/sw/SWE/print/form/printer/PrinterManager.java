/*
 * Coordinates printing of queued forms on the printer chosen in the settings. Callers add forms
 * with addToQueue and then call performPrint, which creates an EpsonPrinter or MPTIII if none
 * exists, registers itself as that printer's ready, error and finish listener, and starts the
 * connection. onReadyToUse sends every queued line and schedules a disconnect, onError drops the
 * printer and the queue, and onFinish reports success. For the Other kind, no printer object is
 * made, and printOnOtherPrinter turns the queue into HTML instead.
 */
package com.solroren.sw.SWE.print.form.printer;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.logback.Log;
import com.solroren.sw.print_forms.engine.HTMLBuilder;
import com.solroren.sw.print_forms.engine.Line;

import java.util.ArrayList;
import java.util.LinkedList;

public class PrinterManager implements BasePrinter.OnReadyToUseListener, 
    BasePrinter.OnErrorListener, BasePrinter.OnFinishListener {

    private static final String TAG = "PrinterManager";

    private BasePrinter mPrinter;
    private Context mContext;
    private OnPrintFinishListener mPrintFinishListener;
    private OnPrintStartedListener mPrintStartedListener;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static PrinterManager mInstance;
    /**
     * Each entry holds one form's lines; forms are sent in the order they were added and are
     * removed as they are sent.
     */
    private LinkedList<ArrayList<Line>> mPrintQueueList = new LinkedList<>();
    private boolean mIsOtherPrinter;
    /**
     * Counts performPrint calls, so a delayed end scheduled by an earlier run can tell that a
     * newer run has started.
     */
    private int mPrintRun;
    
    public static PrinterManager getInstance() {
        if (mInstance == null) {
            mInstance = new PrinterManager();
        }
        return mInstance;
    }
    
    // constructor
    private PrinterManager() {
        mContext = CoreApplication.getContext();
    }
    
    public void addToQueue(ArrayList<Line> lines) {
        mPrintQueueList.add(lines);
    }

    /**
     * A callback interface that every class using
     * PrinterManager will implement in order to receive print
     * progress messages form manager object.
     */
    public interface OnPrintFinishListener {
        void onFinish(boolean printed);
    }

    public interface OnPrintStartedListener {
        void onPrintStarted(boolean isStarted);
    }

    public void setOnPrintFinishListener(OnPrintFinishListener listener) {
        mPrintFinishListener = listener;
    }

    public void setOnPrintStartedListener(OnPrintStartedListener listener) {
        mPrintStartedListener = listener;
    }

    /**
     * Main method for printing.
     */
    public void performPrint() {
        // Incremented first so that any end() still pending from an earlier run sees a different
        // value and does nothing.
        mPrintRun++;
        // An existing printer is reused, which happens when a new run starts within the delay
        // before the previous one ends. Its listeners are already set, and print() calls init() on
        // it again.
        if (mPrinter == null) {
            Printer activePrinter = SettingsDb.getPrint().getActive();
            switch (activePrinter.printer) {
            case EpsonPrinter:
                mIsOtherPrinter = false;
                mPrinter = new EpsonPrinter(activePrinter.type.getId(), activePrinter.address);
                break;
            case MPTIII:
                mIsOtherPrinter = false;
                mPrinter = new MPTIII(activePrinter.type.getId(), activePrinter.address);
                break;
            // No printer object exists for Other, so print() below does nothing and the queue
            // stays available for printOnOtherPrinter.
            case Other:
                mIsOtherPrinter = true;
                mPrinter = null;// for case when previous printer was real
                break;
            default:
                break;
            }

            if (mPrinter != null) {//for case, when printing on Other kind of printer
                mPrinter.setOnReadyToUseListener(this);
                mPrinter.setOnErrorListener(this);
                mPrinter.setOnFinishListener(this);
            }
        }
        print();
    }

    private void print() {
        if (mPrinter != null) {
            mPrinter.init();
        }
    }

    @Override
    public void onReadyToUse() {
        // Called without a null check, so the started listener must be set before the printer
        // reports it is ready.
        mPrintStartedListener.onPrintStarted(true);
        ArrayList<Line> form;
        // poll removes each form as it is sent, so the queue is empty when the loop ends.
        while ((form = mPrintQueueList.poll()) != null) {
            for (Line line: form) {
                if (mPrinter != null) {
                    mPrinter.println(line);
                } else {
                    Log.e(TAG, "mPrinter already NULL during send new line to printer");
                }
            }
        }
        // Captures the run number for the check that runs 5000 ms later on the Looper of the
        // thread that created the Handler. If performPrint was called again in the meantime, the
        // numbers differ and the printer stays connected.
        final int run = mPrintRun;
        new Handler().postDelayed(() -> {
            if (run == mPrintRun && mPrinter != null) {
                mPrinter.end();
                mPrinter = null;
            }
        }, 5000);
    }

    @Override
    public void onError(int errorCode) {
        // Dropping the printer makes the next performPrint build a new one from the current
        // settings.
        mPrinter = null;
        mPrintQueueList.clear();
        
        switch (errorCode) {
            // BasePrinter reports code 3 when no protocol is found or the state changes to 3; only
            // that code shows a toast. Code 4 just reports failure below.
            case 3:
                Toast toast = Toast.makeText(mContext, R.string.label_print_form_connect_failed, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                break;
        }
        if (mPrintFinishListener != null) {
            mPrintFinishListener.onFinish(false);
        }
    }

    @Override
    public void onFinish() {
        // Settings are read again here, so the choice follows the currently active printer rather
        // than the one used for this run. Real printers get a toast; for Other, the started
        // listener is notified instead.
        if (SettingsDb.getPrint().getActive().printer != EPrinters.Other) {//other printer already show
                                                                           // toast
            Toast toast = Toast.makeText(mContext, R.string.label_print_form_document_sent, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } else if (SettingsDb.getPrint().getActive().printer == EPrinters.Other) {
            if (mPrintStartedListener != null) {
                mPrintStartedListener.onPrintStarted(true);
            }
        }
        // The queue is cleared only when a finish listener is set.
        if (mPrintFinishListener != null) {
            mPrintFinishListener.onFinish(true);
            mPrintQueueList.clear();
        }
    }
    
    public void clearQueue() {
        mPrintQueueList.clear();
    }
    
    public boolean isOtherPrinter() {
        return mIsOtherPrinter;
    }

    /**
     * Builds HTML from whatever is still queued without removing it; clearQueue empties the queue
     * afterwards.
     */
    public String printOnOtherPrinter() {
        return new HTMLBuilder().buildHTML(mPrintQueueList);
    }
}
