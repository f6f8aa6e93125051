/*
 * Shows a full-width, untitled menu of order actions: template, edit, pay, view, delete, print and
 * rename. Button visibility and enabled state come from boolean arguments read in onCreate. Every
 * button forwards to one listener supplied through setOnClickListener, so the host tells actions
 * apart by the clicked view's id. Both the listener and the arguments must be in place before the
 * view is built, since onCreateView reads them once.
 */
package com.solroren.sw.SWE.visit.journal.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

/**
 * Menu on the order details
 */
public class JournalDocumentDetailsMenuDialog extends DialogFragment {

    public static final String TAG = JournalDocumentDetailsMenuDialog.class.getSimpleName();

    /**
     * The ENABLE_ keys default to false when absent. The VISIBLE_ keys default to true, except the
     * template and edit-name keys, which default to false.
     */
    public static final String ENABLE_PRINT = "enable_print";
    public static final String ENABLE_DELETE = "enable_delete";
    public static final String ENABLE_PAYMENT = "enable_payment";
    public static final String VISIBLE_EDIT_BUTTON = "visible_edit_button";
    public static final String VISIBLE_PAY_BUTTON = "visible_pay_button";
    public static final String VISIBLE_DELETE_BUTTON = "visible_delete_button";
    public static final String VISIBLE_PRINT_BUTTON = "visible_print_button";
    public static final String VISIBLE_VIEW_BUTTON = "visible_view_button";
    /**
     * The bundle key is this string value, not the constant's name, so callers must pass the
     * constant rather than spelling the key themselves.
     */
    public static final String VISIBLE_TEMPLETE_BUTTON = "templete_edit_button";
    public static final String VISIBLE_EDIT_NAME_BUTTON = "visible_edit_name_button";

    /**
     * These initial values match the argument defaults, but onCreate overwrites every flag from
     * the arguments.
     */
    private boolean mEnablePrint = false;
    private boolean mEnableDelete = false;
    private boolean mEnablePayment = false;
    private boolean mVisibleEditButton = true;
    private boolean mVisiblePayButton = true;
    private boolean mVisibleViewButton = true;
    private boolean mVisibleDeleteButton = true;
    private boolean mVisiblePrintButton = true;
    private boolean mVisibleTempleteButton = false;
    private boolean mVisibleEditNameButton = false;

    private View.OnClickListener mOnClickListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle must run before the dialog is created, which happens after onCreate, for the
        // no-title style to take effect.
        setStyle(STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment needs a Bundle set before it is shown.
        mEnablePrint = getArguments().getBoolean(ENABLE_PRINT);
        mEnableDelete = getArguments().getBoolean(ENABLE_DELETE);
        mEnablePayment = getArguments().getBoolean(ENABLE_PAYMENT);
        mVisibleEditButton = getArguments().getBoolean(VISIBLE_EDIT_BUTTON, true);
        mVisiblePayButton = getArguments().getBoolean(VISIBLE_PAY_BUTTON, true);
        mVisibleViewButton = getArguments().getBoolean(VISIBLE_VIEW_BUTTON, true);
        mVisibleDeleteButton = getArguments().getBoolean(VISIBLE_DELETE_BUTTON, true);
        mVisiblePrintButton = getArguments().getBoolean(VISIBLE_PRINT_BUTTON, true);
        mVisibleTempleteButton = getArguments().getBoolean(VISIBLE_TEMPLETE_BUTTON, false);
        mVisibleEditNameButton = getArguments().getBoolean(VISIBLE_EDIT_NAME_BUTTON, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resulView = inflater.inflate(R.layout.menu_order_details, container, false);

        // The template button's enabled state follows the delete flag, not a flag of its own.
        TextView button = (TextView) resulView.findViewById(R.id.order_details_templete_btn);
        button.setEnabled(mEnableDelete);
        button.setOnClickListener(mOnClickListener);
        button.setVisibility(getVisible(mVisibleTempleteButton));

        button = (TextView) resulView.findViewById(R.id.order_details_edit_btn);
        button.setEnabled(mEnableDelete);
        button.setOnClickListener(mOnClickListener);
        button.setVisibility(getVisible(mVisibleEditButton));

        button = (TextView) resulView.findViewById(R.id.order_details_pay_btn);
        button.setEnabled(mEnablePayment);
        button.setOnClickListener(mOnClickListener);
        button.setVisibility(getVisible(mVisiblePayButton));

        // The view button gets no setEnabled call, so its enabled state comes from the layout.
        button = (TextView) resulView.findViewById(R.id.order_details_view_btn);
        button.setOnClickListener(mOnClickListener);
        button.setVisibility(getVisible(mVisibleViewButton));

        button = (TextView) resulView.findViewById(R.id.order_details_delete_btn);
        button.setEnabled(mEnableDelete);
        button.setOnClickListener(mOnClickListener);
        button.setVisibility(getVisible(mVisibleDeleteButton));

        button = (TextView) resulView.findViewById(R.id.order_details_print_btn);
        button.setEnabled(mEnablePrint);
        button.setOnClickListener(mOnClickListener);
        button.setVisibility(getVisible(mVisiblePrintButton));

        // Like the view button, the rename button gets no setEnabled call.
        button = (TextView) resulView.findViewById(R.id.order_details_edit_name_btn);
        button.setOnClickListener(mOnClickListener);
        button.setVisibility(getVisible(mVisibleEditNameButton));

        return resulView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog's window exists: it is stretched to full width while
        // its height wraps the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space in the menu.
     */
    private int getVisible(boolean isVisible) {
        return isVisible ? View.VISIBLE : View.GONE;
    }
}
