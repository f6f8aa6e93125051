/*
 * Shows a single warning dialog with a red custom title and one OK button that closes it. show
 * adds the fragment only when none is registered under TAG_FRAGMENT. Because showNow commits at
 * once, a second call made right afterwards finds the fragment and does not add another.
 */
package com.solroren.sw.module.login;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class IosWarningFragment extends DialogFragment
{
    public static final String TAG_FRAGMENT = "com.solroren.sw.module.login.IosWarningFragment.TAG_FRAGMENT";

    public static void show(@NonNull FragmentActivity activity)
    {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        Fragment iosWarningFragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT);
        if (iosWarningFragment == null)
            new IosWarningFragment().showNow(supportFragmentManager, TAG_FRAGMENT);
    }

    /**
     * A public no-argument constructor lets the FragmentManager recreate the fragment after a
     * configuration change.
     */
    public IosWarningFragment()
    {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Setup title
        TextView titleTV = new TextView(getActivity());
        titleTV.setTextAppearance(getActivity(), com.solroren.sw.corelib.R.style._TextAppearance_Title);
        titleTV.setTextColor(Color.RED);
        // Left/right padding uses one dimension and top/bottom another, both read from resources.
        titleTV.setPadding(
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb));
        titleTV.setText(com.solroren.sw.corelib.R.string.c_msg_attention);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setCustomTitle(titleTV)
                .setMessage(R.string.label_warning_ios_user)
                .setPositiveButton(R.string.label_ok,
                        (dialog, id1) -> dialog.dismiss());

        return builder.create();
    }
}
