/*
 * Asks whether an operation on a recurring event applies to the whole series or to a single
 * instance. The title resource comes from the arguments set in newInstance. OK passes the chosen
 * Mode constant to the consumer given to setOnSelectionCompletedListener; Cancel only closes the
 * dialog.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.function.java.Consumer;

public class RecurrenceModeChooserDialog extends DialogFragment
{
    private static final String KEY_TITLE_RES = "key_title_res";
    public static final String DELETE_EVENT_DIALOG = "delete_event_dialog_tag";
    public static final String EDIT_EVENT_DIALOG = "edit_event_dialog_tag";

    private RadioGroup radioGroup;
    private Consumer<Integer> onDeletionConfirmedListener;

    public static RecurrenceModeChooserDialog newInstance(@StringRes int titleRes)
    {
        RecurrenceModeChooserDialog instance = new RecurrenceModeChooserDialog();
        // Not cancelable, so the dialog can only be closed with one of its two buttons.
        instance.setCancelable(false);
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_RES, titleRes);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_recurrence_choosing, null, false);
        radioGroup = view.findViewById(R.id.radio_group);

        // The title resource id is read from the arguments, so it survives re-creation of the
        // fragment.
        int titleRes = getArguments().getInt(KEY_TITLE_RES);

        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
            .setView(view)
            .setTitle(titleRes)
            .setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> { })
            .setPositiveButton(R.string.button_ok, (dialogInterface, i) -> this.onDeletionConfirmedListener.accept(getSelectedMode()))
            .create();
    }

    private Integer getSelectedMode()
    {
        // Only the series radio button gives SERIES; any other choice, including none checked,
        // gives SINGLE_INSTANCE.
        return radioGroup.getCheckedRadioButtonId() == R.id.radioSeries ? Mode.SERIES : Mode.SINGLE_INSTANCE;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setOnSelectionCompletedListener(Consumer<Integer> onDeletionConfirmedListener)
    {
        this.onDeletionConfirmedListener = onDeletionConfirmedListener;
    }

    /**
     * Integer codes passed to the consumer on OK.
     */
    public static class Mode
    {
        public static final int SERIES = 0;
        public static final int SINGLE_INSTANCE = 1;
    }
}
