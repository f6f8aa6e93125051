/*
 * Shows a list of strings as a single-choice alert dialog with a tinted icon, and reports each tap
 * as the row index and its text through a callback. Callers set it up through the chained setters
 * and then call show. Title, items, icon and selected index are written to the saved-state bundle
 * and read back in onCreate, but the callback is not, so after recreation it is the no-op from the
 * constructor until a caller sets it again. show is skipped while the fragment is already added or
 * visible, and otherwise it goes through a SpamProtectedAction wrapper around the superclass show.
 */
package com.solroren.sw.module.questionnaire.header_filter;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

public class SingleChoiceDialogFragment extends DialogFragment {

    private static final String BUNDLE_DIALOG_TITLE = "BUNDLE_DIALOG_TITLE";
    private static final String BUNDLE_DIALOG_ICON = "BUNDLE_DIALOG_ICON";
    private static final String BUNDLE_DIALOG_ITEMS = "BUNDLE_DIALOG_ITEMS";
    private static final String BUNDLE_DIALOG_SELECTED_ITEM = "BUNDLE_DIALOG_SELECTED_ITEM";

    /**
     * Built once per instance; its lambda calls super.show, which is DialogFragment's show, so the
     * added/visible check in this class's show is not run a second time.
     */
    private final Action2<FragmentManager, String> mShowAction;
    private Action2<Integer, String> mOnItemSelectedCallback;
    private String mTitle = "";
    private String[] mItems = new String[0];
    /**
     * Used when no icon is set; onCreateDialog always tints whichever drawable is chosen.
     */
    private int mIcon = R.drawable.ic_launcher;
    private int mSelectedItem = 0;

    public static SingleChoiceDialogFragment getInstance() {
        return new SingleChoiceDialogFragment();
    }

    public SingleChoiceDialogFragment() {
        super();
        // Starts as a no-op, so a tap before any callback is set, or after state restore, does not
        // hit a null field.
        mOnItemSelectedCallback = (i, s) -> {};
        mShowAction = new SpamProtectedAction<Action2<FragmentManager, String>>(
                (fragmentManager, tag) -> super.show(fragmentManager, tag))
                .getAction();
    }

    public SingleChoiceDialogFragment setTitle(String title) {
        mTitle = title;
        return this;
    }

    public SingleChoiceDialogFragment setIcon(@DrawableRes int icon) {
        mIcon = icon;
        return this;
    }

    public SingleChoiceDialogFragment setItems(String[] items) {
        mItems = items;
        return this;
    }

    public SingleChoiceDialogFragment setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
        return this;
    }

    public SingleChoiceDialogFragment setOnItemSelectedCallback(
            Action2<Integer, String>  onItemSelectedCallback) {
        mOnItemSelectedCallback = onItemSelectedCallback;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored values replace anything set through the setters before this call; a missing
            // key gives null for title and items and 0 for icon and index.
            mTitle = savedInstanceState.getString(BUNDLE_DIALOG_TITLE);
            mItems = savedInstanceState.getStringArray(BUNDLE_DIALOG_ITEMS);
            mIcon = savedInstanceState.getInt(BUNDLE_DIALOG_ICON);
            mSelectedItem = savedInstanceState.getInt(BUNDLE_DIALOG_SELECTED_ITEM);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Resources res = getResources();
        // mutate gives this drawable its own state, so the colour filter below does not tint other
        // users of the same resource.
        Drawable icon = res.getDrawable(mIcon).mutate();
        icon.setColorFilter(res.getColor(R.color._color_black_600), PorterDuff.Mode.SRC_IN);
        return new AlertDialog.Builder(requireContext())
                .setTitle(mTitle)
                .setIcon(icon)
                .setSingleChoiceItems(mItems, mSelectedItem, (dialogInterface, i) -> {
                    // i is the tapped row and indexes the same mItems array that filled the list;
                    // mSelectedItem is not updated here, so the dialog reopens with the caller's
                    // selection.
                    mOnItemSelectedCallback.run(i, mItems[i]);
                })
                .show();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Skips the call when the fragment is already attached or showing, such as on a second tap
        // while the dialog is open.
        if (!isAdded() && !isVisible()) {
            mShowAction.run(fragmentManager, tag);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the same four values that onCreate restores, under the same keys.
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_DIALOG_TITLE, mTitle);
        outState.putStringArray(BUNDLE_DIALOG_ITEMS, mItems);
        outState.putInt(BUNDLE_DIALOG_ICON, mIcon);
        outState.putInt(BUNDLE_DIALOG_SELECTED_ITEM, mSelectedItem);
    }
}
