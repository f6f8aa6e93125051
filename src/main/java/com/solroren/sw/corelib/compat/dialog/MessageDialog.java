/*
 * Message dialog on BaseDialog using the dialog_message layout, with an optional title, a message
 * and up to two buttons. Every constructor chains to the Context one, which inflates the layout,
 * binds views and registers a show listener; the other overloads then set duration, message and
 * cancel flags. By default, lifting a finger over the message cancels the dialog. Adding a button
 * switches it into warning mode, where back, outside touch and message taps no longer close it. A
 * positive show duration dismisses it automatically once shown.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;

public class MessageDialog extends BaseDialog {
    /**
     * Durations are milliseconds passed to postDelayed, so THREE_SECOND is 3 seconds; initTimer
     * schedules nothing for 0 or negative values, so FOREVER keeps the dialog until closed.
     */
    public static final int FOREVER = 0;
    public static final int THREE_SECOND = 3000;
    public static final int TEN_SECOND = 10000;
    private static final String TAG = "MessageDialog";

    private int mShowDuration = 0;

    private TextView mTitleView;
    protected TextView mMessageView;
    private Button mButtonOk;
    private Button mButtonCancel;

    public MessageDialog(Context context) {
        super(context);
        // The content view must be set before initializeDialogFields, otherwise its findViewById
        // calls find no views.
        initializeMessageDialog(context);
        initializeDialogFields();
    }

    public MessageDialog(Context context, int showDuration) {
        this(context);
        // Read only in the show listener, so the value counts as long as it is set before show().
        mShowDuration = showDuration;
    }

    public MessageDialog(Context context, Spanned message,
                         boolean cancelFlag) {
        this(context);
        setMessage(message);
        setCancelable(cancelFlag);
        // The two flags are opposite: with cancelFlag true the back key cancels but outside
        // touches do not; with false only outside touches cancel.
        setCanceledOnTouchOutside(!cancelFlag);
    }

    public MessageDialog(Context context, String message,
                         boolean cancelFlag) {
        this(context);
        setMessage(message);
        setCancelable(cancelFlag);
        setCanceledOnTouchOutside(!cancelFlag);
    }

    public MessageDialog(Context context, int showDuration, int messageId) {
        this(context, showDuration);
        setMessage(messageId);
    }

    public MessageDialog(Context context, int showDuration, String message) {
        this(context, showDuration);
        setMessage(message);
    }

    public MessageDialog(Context context, int showDuration, Spanned message) {
        this(context, showDuration);
        setMessage(message);
    }

    private void initializeMessageDialog(Context context) {
        setContentView(R.layout.dialog_message);
        // Default: the back key does not cancel, but touching outside does.
        setCancelable(false);
        setCanceledOnTouchOutside(true);
    }

    private void initializeDialogFields() {
        // Full width, height wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleView = findViewById(R.id.dialog_message_title);
        mMessageView = findViewById(R.id.dialog_message_message);
        // Returning true for down and move events keeps the gesture on this view; on release the
        // dialog is cancelled and false is returned.
        mMessageView.setOnTouchListener((v, event) -> {
            // Закрываем диалог, когда палец отпущен над сообщением
            if (event.getAction() == MotionEvent.ACTION_UP) {
                cancel();
                return false;
            } else {
                return true;
            }
        });
        mButtonOk = findViewById(R.id.dialog_message_button_ok);
        mButtonCancel = findViewById(R.id.dialog_message_button_cancel);

        // The timer starts on display, not on construction, so the duration counts from when the
        // dialog appears.
        setOnShowListener(dialog -> {
            Log.d(TAG, "Finalize. onShowDialog " + getClass().getName() + " id: " + hashCode());
            initTimer();
        });
    }

    /**
     * Устанавливает заголовок диалога из String
     *
     * @param title - заголовок
     * @return - диалог
     */
    public MessageDialog setTitle(String title) {
        // The view is made visible whatever its layout state before the text is set.
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(title);
        return this;
    }

    /**
     * Устанавливает заголовок диалога из ресорсов
     *
     * @param resource - id StringResource
     */
    @Override
    public void setTitle(int resource) {
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(resource);
    }

    /**
     * Устанавливает тело диалога из ресурсов
     *
     * @param resource - тело диалога
     * @return - диалог
     */
    public MessageDialog setMessage(int resource) {
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(resource);
        return this;
    }

    /**
     * Устанавливает тело диалога из строки
     *
     * @param message - тело диалога
     * @return - диалог
     */
    public MessageDialog setMessage(String message) {
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);
        return this;
    }

    /**
     * Устанавливает тело диалога из Spanned String'а
     *
     * @param message - тело диалога
     * @return - диалог
     */
    public MessageDialog setMessage(Spanned message) {
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);
        return this;
    }

    /**
     * Switches to warning mode first, and the listener is attached as given without a dismiss, so
     * the listener itself must close the dialog.
     */
    public void setOnButton(int resource, View.OnClickListener listener) {
        setWarninigDialog();
        mButtonOk.setVisibility(View.VISIBLE);
        mButtonOk.setText(resource);
        mButtonOk.setOnClickListener(listener);
    }

    public void setCancelButton(int resource, View.OnClickListener listener) {
        setWarninigDialog();
        mButtonCancel.setVisibility(View.VISIBLE);
        mButtonCancel.setText(resource);
        mButtonCancel.setOnClickListener(listener);
    }

    public MessageDialog setWarninigDialog() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Drops the tap-on-message cancel handler set in initializeDialogFields.
        mMessageView.setOnTouchListener(null);
        return this;
    }

    private void initTimer() {
        if (mShowDuration > 0) {
            // A Handler built without a Looper uses the looper of the current thread, here the
            // thread running the show listener, so dismiss runs there too.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // Any exception from the delayed dismiss is printed and swallowed, so the posted
                // task cannot throw.
                try {
                    MessageDialog.this.dismiss();
                } catch (Exception _ex) {
                    _ex.printStackTrace();
                }
            }, mShowDuration);
        }
    }

}
