package com.solroren.sw.SWE.print.form.activity.print;

/**
 * Interface to listen events from CountDialog
 **/
public interface CountDialogListener {
    /**
     * Called once the count dialog finishes, passing both of its int values.
     */
    void onFinishCountDialog(int nextB, int prevB);
}
