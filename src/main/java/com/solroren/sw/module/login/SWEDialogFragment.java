/*
 * Shows a plain alert dialog as a confirmation with one button, a question with OK and negative
 * buttons, or a warning with a message and icon. The static factories fill fields on a new
 * instance, and onCreateDialog picks the builder matching dialogType. A question dialog dismisses
 * itself before calling the listener. onDestroyView keeps a retained dialog from being dismissed
 * when its view is torn down.
 */
package com.solroren.sw.module.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Simple alert dialog in one of three styles. Its settings live in fields rather than arguments:
 * they survive configuration changes because the instance is retained, and a fragment recreated
 * after the process was killed reads them back from its saved state.
 */
public class SWEDialogFragment extends DialogFragment {
    /**
     * Not written to saved state. After the process is recreated it is null, so question buttons
     * then only dismiss.
     */
    private QuestionInteractionListener mListener;
    private String mTitle = "";
    private String mOkButtonText = "";
    private String mNegativeText = "";
    private String description = "";
    private int icon;
    /**
     * Must be non-null by onCreateDialog, because switching on a null enum throws
     * NullPointerException. It is set by newInstance or restored in onCreate.
     */
    private DialogType dialogType;

    /**
     * One title and one button that dismisses. Description and icon are left empty.
     */
    public static SWEDialogFragment newConfirmationDialogInstance(final String title, final String okButtonText) {
        return newInstance(title, "", okButtonText, "", 0, DialogType.CONFIRMATION, null);
    }

    /**
     * The listener receives onOkClick or onCancelClick after the dialog is dismissed.
     */
    public static SWEDialogFragment newQuestionDialogInstance(final String title, final String okButtonText,
                                                              final String negativeText, final QuestionInteractionListener listener) {

        return newInstance(title, "", okButtonText, negativeText, 0, DialogType.QUESTION, listener);
    }

    /**
     * The icon is a drawable resource id passed to setIcon.
     */
    public static SWEDialogFragment newWarningDialogInstance(final String title, final String description, String okButtonText, final int icon) {
        return newInstance(title, description, okButtonText, "", icon, DialogType.WARNING, null);
    }

    /**
     * Fields are assigned directly on the new instance. Nothing is written to the arguments.
     */
    public static SWEDialogFragment newInstance(final String title, final String description, final String okButtonText,
                                                final String negativeText, final int icon, final DialogType dialogType, final QuestionInteractionListener listener) {
        final SWEDialogFragment fragment = new SWEDialogFragment();

        fragment.mTitle = title;
        fragment.mOkButtonText = okButtonText;
        fragment.mNegativeText = negativeText;
        fragment.mListener = listener;
        fragment.description = description;
        fragment.icon = icon;
        fragment.dialogType = dialogType;

        return fragment;
    }

    private interface QuestionInteractionListener {
        void onOkClick();

        void onCancelClick();
    }

    /**
     * Enum constants are Serializable, which lets putSerializable store the type.
     */
    private enum DialogType {
        CONFIRMATION, QUESTION, WARNING;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Retaining keeps the field values across rotation.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state and the factory values stay. A retained
        // instance does not get onCreate again on rotation, so this only runs after the fragment
        // is rebuilt from saved state.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mOkButtonText = savedInstanceState.getString("okButtonText");
            mNegativeText = savedInstanceState.getString("negativeText");
            description = savedInstanceState.getString("description");
            icon = savedInstanceState.getInt("icon");
            dialogType = (DialogType) savedInstanceState.getSerializable("dialogType");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys here must match those read in onCreate, or restored fields come back null or 0.
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("okButtonText", mOkButtonText);
        outState.putString("negativeText", mNegativeText);
        outState.putString("description", description);
        outState.putInt("icon", icon);
        outState.putSerializable("dialogType", dialogType);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return getBuilder().create();
    }

    private AlertDialog.Builder getBuilder() {
        AlertDialog.Builder builder = null;

        // A type with no builder leaves builder null, and onCreateDialog would then fail on
        // create.
        switch (dialogType) {
            case CONFIRMATION:
                builder = getConfirmationDialogBuilder();
                break;
            case WARNING:
                builder = getWarningDialogBuilder();
                break;
            case QUESTION:
                builder = getQuestionDialogBuilder();
                break;
            default:
                break;
        }

        return builder;
    }

    private AlertDialog.Builder getWarningDialogBuilder() {
        // The button dismisses through the DialogInterface and has no callback.
        return new AlertDialog.Builder(requireContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setMessage(description)
                .setPositiveButton(mOkButtonText, (DialogInterface dialog, int which) -> dialog.dismiss())
                .setTitle(mTitle)
                .setIcon(icon);
    }

    private AlertDialog.Builder getQuestionDialogBuilder() {
        return new AlertDialog.Builder(requireContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(mTitle)
                .setPositiveButton(mOkButtonText, (dialog, which) -> {
                    // Dismissal happens first, so the listener runs after the dialog is already
                    // closing.
                    dismiss();
                    if (mListener != null) {
                        mListener.onOkClick();
                    }
                })
                .setNegativeButton(mNegativeText, (dialog, which) -> {
                    dismiss();
                    if (mListener != null) {
                        mListener.onCancelClick();
                    }
                });
    }

    private AlertDialog.Builder getConfirmationDialogBuilder() {
        // Like the other builders, but it takes the hosting activity as its context.
        return new AlertDialog.Builder(requireActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(mTitle)
                .setPositiveButton(mOkButtonText, (dialog, which) -> dismiss());
    }

    @Override
    public void onDestroyView() {
        // getRetainInstance is true once onAttach has run, so the check mostly depends on a dialog
        // existing.
        Dialog dialog = getDialog();
        // Clear the dismiss message so a retained dialog is not dismissed when its view is destroyed
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
