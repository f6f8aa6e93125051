/*
 * A DialogFragment that lists menu items, each with an icon and a label, under a header taken from
 * its arguments. newInstance stores the header in the arguments bundle. The caller must then pass
 * the items with putMenuItemsList before the view is built, because onCreateView iterates them.
 * Clicking an enabled item runs its onClickReaction and then closes this dialog, or the parent
 * DialogFragment when this fragment has no dialog of its own. getItems builds the same rows into a
 * fresh vertical container so they can be placed inside another layout.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.LinkedList;

/**
 * Dialog with a list of context menu items for user choice.
 */
public class ContextMenuDialog extends DialogFragment {

    public static String TAG = "ContextMenuDialog";
    protected static String HEADER = "header";
    protected TextView mHeader;
    protected LinearLayout mItemsContainer;
    /**
     * Must be set through putMenuItemsList before the fragment is created; if it is null, onCreate
     * dismisses the dialog.
     */
    protected LinkedList<ContextMenuItem> mMenuItemsList;

    public static ContextMenuDialog newInstance(Context context, int idString) {
        return newInstance(context.getResources().getString(idString));
    }

    public static ContextMenuDialog newInstance(String header) {
        ContextMenuDialog addCallLogDialog = new ContextMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putString(HEADER, header);
        addCallLogDialog.setArguments(bundle);

        return addCallLogDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainContainer = inflater.inflate(R.layout.dialog_context_menu, container, false);
        mHeader = (TextView) mainContainer.findViewById(R.id.dialog_context_menu_header);
        mItemsContainer = (LinearLayout) mainContainer.findViewById(R.id.dialog_context_menu_content);
        for (ContextMenuItem menuItem : mMenuItemsList) {
            mItemsContainer.addView(createItem(menuItem));
        }
        return mainContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so that the dialog built from it has no title
        // bar; the header TextView takes the place of a title.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
        // A dialog re-created by the system (a rotation, a restored process) has no items, since
        // they are not in the arguments, so it closes.
        if (mMenuItemsList == null) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        Bundle arguments = getArguments();
        // The header is read here rather than in onCreateView, so mHeader must already be bound,
        // which onCreateView does earlier in the fragment lifecycle.
        mHeader.setText(arguments.getString(HEADER));
        // getDialog() is null when the fragment is shown as an embedded view rather than as a
        // dialog. In that case the window is left alone and the header is not made visible here.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mHeader.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    /**
     * Each call inflates new rows, so the returned container is independent of the one that
     * onCreateView fills.
     */
    public LinearLayout getItems() {
        LinearLayout mainItemsContainer = new LinearLayout(getActivity());
        mainItemsContainer.setOrientation(LinearLayout.VERTICAL);
        mainItemsContainer.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (ContextMenuItem menuItem : mMenuItemsList) {
            mainItemsContainer.addView(createItem(menuItem));
        }
        return mainItemsContainer;
    }

    public void putMenuItemsList(LinkedList<ContextMenuItem> list) {
        mMenuItemsList = list;
    }

    private View createItem(final ContextMenuItem item) {
        final LinearLayout menuItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_outlet_context, null, false);

        // Disabled items get no click listener at all and are drawn disabled.
        if (item.isEnabled()) {
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.onClickReaction();
                    if (getDialog() != null) {
                        dismiss();
                    } else { // embedded in a parent dialog fragment
                        hideParrentContainer();
                    }
                }
            });
        } else {
            menuItem.setEnabled(false);
        }

        ((ImageView) menuItem.findViewById(R.id.outlet_context_menu_item_icon)).setImageResource(item.getIconId());
        ((TextView) menuItem.findViewById(R.id.outlet_context_menu_item_label)).setText(item.getLabelId());

        return menuItem;
    }

    private void hideParrentContainer() {
        ((DialogFragment) getParentFragment()).dismiss();
    }

    /**
     * Label and icon are resource ids that createItem resolves, and subclasses supply the click
     * action.
     */
    public static abstract class ContextMenuItem {

        private final int mLabelId;
        private final int mIconId;
        private final boolean mIsEnabled;

        public ContextMenuItem(int labelId, int iconId) {
            this(labelId, iconId, true);
        }

        public ContextMenuItem(int labelId, int iconId, boolean isEnabled) {
            mLabelId = labelId;
            mIconId = iconId;
            mIsEnabled = isEnabled;
        }

        public int getLabelId() {
            return mLabelId;
        }

        public int getIconId() {
            return mIconId;
        }

        public boolean isEnabled() {
            return mIsEnabled;
        }

        abstract public void onClickReaction();
    }
}
