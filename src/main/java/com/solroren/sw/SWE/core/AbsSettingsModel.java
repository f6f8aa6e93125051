package com.solroren.sw.SWE.core;

import android.content.DialogInterface;
import android.os.Handler;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;

/**
 * Base settings activity which tracks if data was changed
 */
public class AbsSettingsModel extends AbsModel  {

    private boolean mWasChanged = false;

    @Override
    public int getLayoutId() {
        // 0 means this model supplies no layout of its own.
        return 0;
    }


    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        // Unsaved changes delay finishing until the message dialog is dismissed.
        if (mWasChanged) {
            final MessageDialog mdMessage = new MessageDialog(this.getHostActivity(),
                    3000, R.string.msg_changing_saved);
            mdMessage.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {

                    // finish() is posted rather than called directly, so it runs after the dismiss
                    // callback has returned. The Handler binds to the looper of the thread running
                    // onDismiss.
                    Handler handler = new Handler();

                    handler.post(new Runnable() {

                        public void run() {

                            getHostActivity().finish();

                        }
                    });
                }
            });
            mdMessage.show();
        } else
            getHostActivity().finish();
    }

    /**
     * Call this to mark that data was changed
     */
    final protected void dataChanged(){
        // Nothing in this class resets the flag. Once set, every back press shows the message
        // before finishing.
        mWasChanged = true;
    }

    /**
     * Check if data is changed
     * @return true if there is unsaved data, false otherwise
     */
    final public boolean isDataChanged(){
        return mWasChanged;
    }
}
