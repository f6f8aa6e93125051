/*
 * Lets the user drag to resize the calculator dialog on screens larger than five inches
 * diagonally, and keeps the size in Preferences. The constructor sets static fields once per
 * process: whether resizing is on, the maximum size (the content view's size minus the top of the
 * visible display frame), and half of each as the minimum. prepareCalculatorDialog must run before
 * any touch. It stores the dialog, applies the saved size anchored to the bottom-right, and
 * attaches a long-click that starts resize mode and a touch listener that resizes on move and
 * saves on release.
 */
package com.solroren.sw.SWE.calculator;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.widgets.CalculatorInputAreaWidget;

public class CalculatorResizeHelper {
    private BaseDialog mCalcDialog;
    private boolean mResizeMode = false;
    //Поддерживает ли данное устройство изменение размеров калькулятора
    private static Boolean sResizingOn = null;
    /**
     * These limits are shared by all instances. Because the check is against 0, a zero width from
     * a content view that is not laid out yet is measured again at the next construction.
     */
    private static int sCalcMaxWidth = 0;
    private static int sCalcMaxHeight = 0;
    private static int sCalcMinWidth = 0;
    private static int sCalcMinHeight = 0;
    private static final int RESIZE_THRESHOLD = 5;

    public CalculatorResizeHelper(FragmentActivity activity) {
        if (sResizingOn == null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Each side in inches is its pixel count divided by its dpi. For example, sides of 6
            // and 8 inches give sqrt(36 + 64) = 10, which is above 5, so resizing is turned on.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            sResizingOn = screenInches > RESIZE_THRESHOLD ? true : false;
        }

        if (sCalcMaxWidth == 0) {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            View windowContent = activity.getWindow().findViewById(android.R.id.content);
            sCalcMaxWidth = windowContent.getWidth();
            sCalcMaxHeight = windowContent.getHeight() - r.top;
            sCalcMinWidth = sCalcMaxWidth / 2;
            sCalcMinHeight = sCalcMaxHeight / 2;
        }
    }

    public void prepareCalculatorDialog(BaseDialog calcDialog) {
        // When resizing is off, mCalcDialog stays null and no listeners are attached, so the other
        // methods are never reached.
        if (sResizingOn) {
            mCalcDialog = calcDialog;
            mCalcDialog.getWindow().setAttributes(getResizeLayotParams());
            CalculatorInputAreaWidget inputWidget = (CalculatorInputAreaWidget)
                    mCalcDialog.findViewById(R.id.calc_input_area);
            inputWidget.initResizeButton(mLongClickListener, mOnTouchListener, 0);
        }
    }

    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so it is not also handled as a click.
            mResizeMode = true;
            highlightDialog();
            return true;
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        // These fields keep their values between events, and each event recomputes them from its
        // own coordinates.
        int newSizeX;
        int newSizeY;
        int touchX;
        int touchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!mResizeMode) {
                return false;
            }

            // The dialog is anchored to the bottom-right, so its size is the maximum minus the
            // touch offset. The larger offset decides the size, and the other side is scaled to
            // keep the max aspect ratio. For example, with a max of 1000x800 and offsets of 300
            // and 100, the size is 700 wide and 800*700/1000 = 560 high. Multiplying before
            // dividing avoids losing precision to integer division.
            touchX = (int) (event.getRawX() - v.getWidth());
            touchY = (int) (event.getRawY() - v.getHeight());
            if (touchX > touchY) {
                newSizeX = sCalcMaxWidth - touchX;
                newSizeY = sCalcMaxHeight * (sCalcMaxWidth - touchX) / sCalcMaxWidth;
            } else {
                newSizeX = sCalcMaxWidth * (sCalcMaxHeight - touchY) / sCalcMaxHeight;
                newSizeY = sCalcMaxHeight - touchY;
            }

            // MOVE applies the clamped size to the window right away. UP saves the same clamped
            // size and ends resize mode. Other actions only update the fields.
            switch (event.getAction()) {
                //Изменение размера диалога
                case MotionEvent.ACTION_MOVE:
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(mCalcDialog.getWindow().getAttributes());
                    layoutParams.height = getRestrictedSize(newSizeY, sCalcMaxHeight, sCalcMinHeight);
                    layoutParams.width = getRestrictedSize(newSizeX, sCalcMaxWidth, sCalcMinWidth);
                    mCalcDialog.getWindow().setAttributes(layoutParams);
                    break;
                //Сохранение размера диалога в настройках
                case MotionEvent.ACTION_UP:
                    Preferences.getObj().I_CALCULATOR_HEIGHT.set(
                            getRestrictedSize(newSizeY, sCalcMaxHeight, sCalcMinHeight));
                    Preferences.getObj().I_CALCULATOR_WIDTH.set(
                            getRestrictedSize(newSizeX, sCalcMaxWidth, sCalcMinWidth));
                    mResizeMode = false;
                    highlightDialog();
                    break;
                default:
                    break;
            }

            //Если диалог не находится в режиме изменения размеров,
            //то событие будет передано в CalculatorInputAreaWidget
            return mResizeMode;
        }
    };

    /**
     * The selected background shows that resize mode is on, and the normal background returns when
     * the drag ends.
     */
    private void highlightDialog() {
        if (mResizeMode) {
            mCalcDialog.getWindow().setBackgroundDrawableResource(R.drawable.panel_background_selected_white);
        } else {
            mCalcDialog.getWindow().setBackgroundDrawableResource(R.drawable.panel_background);
        }
    }

    /**
     * Clamps size to the range minSize..maxSize. For example, 300 with max 1000 and min 500 gives
     * 500.
     */
    private int getRestrictedSize(int size, int maxSize, int minSize) {
        int restrictedSize;
        if (size > maxSize) {
            restrictedSize = maxSize;
        } else if (size < minSize) {
            restrictedSize = minSize;
        } else {
            restrictedSize = size;
        }
        return restrictedSize;
    }

    /**
     * Uses the saved size, or the maximum when either saved value is 0, which also writes the
     * maximum back. Anchoring to the bottom-right makes the window grow up and to the left, which
     * matches the drag calculation.
     */
    private WindowManager.LayoutParams getResizeLayotParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mCalcDialog.getWindow().getAttributes());

        int oldWidth  = Preferences.getObj().I_CALCULATOR_WIDTH.get();
        int oldHeight = Preferences.getObj().I_CALCULATOR_HEIGHT.get();

        //все нули - окно запускается в первый раз
        if (oldWidth == 0 || oldHeight == 0) {
            oldWidth = sCalcMaxWidth;
            oldHeight = sCalcMaxHeight;
            Preferences.getObj().I_CALCULATOR_HEIGHT.set(sCalcMaxHeight);
            Preferences.getObj().I_CALCULATOR_WIDTH.set(sCalcMaxWidth);
        }
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.width = oldWidth;
        layoutParams.height = oldHeight;

        return layoutParams;
    }
}
