/*
 * Binds the working_time_settings_frg layout and exposes these views as typed final fields: a
 * sound button, a reset button, workday start and end text fields, a spinner and a notification
 * switch, all under a ConstraintLayout root. Either inflate overload builds the layout and passes
 * it to bind. bind must find all six children before it constructs the binding. Because the fields
 * are set once in the constructor, a binding always refers to the views of a single inflated tree.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * A view binding class for the working_time_settings_frg view.
 */
public final class WorkingTimeSettingsFrgBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnChooseSound;

    @NonNull
    public final AppCompatButton buttonResetToDefault;

    @NonNull
    public final EditText settingsWorkdayEnd;

    @NonNull
    public final Spinner settingsWorkdaySpinner;

    @NonNull
    public final EditText settingsWorkdayStart;

    @NonNull
    public final SwitchCompat settingsWorkdayTextNotification;

    private WorkingTimeSettingsFrgBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnChooseSound, @NonNull AppCompatButton buttonResetToDefault,
            @NonNull EditText settingsWorkdayEnd, @NonNull Spinner settingsWorkdaySpinner,
            @NonNull EditText settingsWorkdayStart,
            @NonNull SwitchCompat settingsWorkdayTextNotification) {
        this.rootView = rootView;
        this.btnChooseSound = btnChooseSound;
        this.buttonResetToDefault = buttonResetToDefault;
        this.settingsWorkdayEnd = settingsWorkdayEnd;
        this.settingsWorkdaySpinner = settingsWorkdaySpinner;
        this.settingsWorkdayStart = settingsWorkdayStart;
        this.settingsWorkdayTextNotification = settingsWorkdayTextNotification;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WorkingTimeSettingsFrgBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WorkingTimeSettingsFrgBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false, so the parent only supplies layout params. Attaching
        // separately keeps the layout root as the view passed to bind.
        View root = inflater.inflate(R.layout.working_time_settings_frg, parent, false);
        // A true flag with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WorkingTimeSettingsFrgBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in a fixed order and stop at the first view that is absent, so the exception
        // names only that view. For example, if settings_Workday_end and settings_Workday_start
        // are both missing, the message names settings_Workday_end because it is checked first.
        missingId: {
            // Each id is assigned before its lookup, so after a break id identifies the view that
            // was not found.
            id = R.id.btn_choose_sound;
            AppCompatButton btnChooseSound = ViewBindings.findChildViewById(rootView, id);
            if (btnChooseSound == null) {
                break missingId;
            }

            // These ID names must match the layout's IDs exactly as written, mixed styles
            // included, or bind fails at that lookup.
            id = R.id.buttonResetToDefault;
            AppCompatButton buttonResetToDefault = ViewBindings.findChildViewById(rootView, id);
            if (buttonResetToDefault == null) {
                break missingId;
            }

            id = R.id.settings_Workday_end;
            EditText settingsWorkdayEnd = ViewBindings.findChildViewById(rootView, id);
            if (settingsWorkdayEnd == null) {
                break missingId;
            }

            id = R.id.settings_Workday_spinner;
            Spinner settingsWorkdaySpinner = ViewBindings.findChildViewById(rootView, id);
            if (settingsWorkdaySpinner == null) {
                break missingId;
            }

            id = R.id.settings_Workday_start;
            EditText settingsWorkdayStart = ViewBindings.findChildViewById(rootView, id);
            if (settingsWorkdayStart == null) {
                break missingId;
            }

            id = R.id.settings_Workday_text_notification;
            SwitchCompat settingsWorkdayTextNotification = ViewBindings.findChildViewById(rootView, id);
            if (settingsWorkdayTextNotification == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed. The cast requires the layout's root to
            // be a ConstraintLayout.
            return new WorkingTimeSettingsFrgBinding((ConstraintLayout) rootView, btnChooseSound,
                    buttonResetToDefault, settingsWorkdayEnd, settingsWorkdaySpinner,
                    settingsWorkdayStart, settingsWorkdayTextNotification);
        }
        // The resource name, for example package:id/settings_Workday_spinner, is appended to the
        // message, which is more readable than the raw integer ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
