/*
 * Shows an outlet's contacts as a list and lets the user add, edit and delete them through
 * dialogs. The outlet id comes from the fragment arguments, and the list is loaded from
 * DbOutletContacts into OutletContactsAdapter. A row's menu button calls back into the fragment
 * through IOutletContactFragmentCallback, which opens a popup with edit and delete actions. The
 * edit and delete dialogs write to the database and then post an empty fragment result under TAG
 * on the parent fragment manager. The fragment listens for that key only between onResume and
 * onPause and reloads the whole list when it arrives; onResume also reloads directly, so changes
 * made while the fragment was paused still appear.
 */
package com.solroren.sw.general.outlets;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.outlets.OutletContactModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.general.SimpleSpinnerAdapter;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.db.DbOutletContacts;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentUtils;

import java.util.List;
import java.util.regex.Pattern;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public class OutletContactsFragment extends BaseOutletInfoFragment implements IOutletContactFragmentCallback {

    /**
     * Argument key under which getInstance stores the outlet id; onCreate reads it back from the
     * arguments.
     */
    public static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String TAG = "OutletContactsFragment";
    private static final String EMPTY = "";

    /**
     * Stays -1 until onCreate reads the id from the arguments.
     */
    private long mOutletId = -1;

    /**
     * Created on the first menu tap and reused after that; only its click listeners are replaced
     * on each tap.
     */
    private PopupWindow mContextMenu;

    private OutletContactsAdapter mAdapter;
    private ListViewEmpty mList;

    private FloatingActionButton mAddContactFAB;

    /**
     * Stores the outlet id in the arguments rather than a field, so it is still there when the
     * framework re-creates the fragment.
     */
    public static OutletContactsFragment getInstance(long outletId) {
        OutletContactsFragment frg = new OutletContactsFragment();
        Bundle b = new Bundle();
        b.putLong(BUNDLE_OUTLET_ID, outletId);
        frg.setArguments(b);
        return frg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
        mOutletId = getArguments().getLong(BUNDLE_OUTLET_ID);
        // The adapter is built here with an initial list so that onCreateView can attach it;
        // onResume replaces its items again.
        mAdapter = new OutletContactsAdapter(getContext(), DbOutletContacts.getOutletContactList(mOutletId));
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @NonNull FrameLayout flRoot, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and attached to flRoot at the end of this method.
        View root = inflater.inflate(R.layout.frg_outlet_details_contacts, null);
        mAddContactFAB = root.findViewById(R.id.frg_outlet_details_contact_add);
        mAddContactFAB.setOnClickListener(v -> showAddContactDialog());

        mList = root.findViewById(R.id.frg_outlet_details_contact_list);
        ListView listView = mList.getListView();
        listView.setDivider(null);
        mList.setAdapter(mAdapter);
        // Registers the fragment as the row-menu listener, so taps on a row's menu button reach
        // onMenuButtonClicked.
        mAdapter.setOnMenuButtonClickListener(this);

        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        flRoot.addView(root);
    }

    private void showAddContactDialog() {
        Log.d(TAG, "showAddContactDialog() called");
        // A new model with contactId unset makes EditContactDialog take its add path, which
        // assigns a GUID on save; positionId -1 means no position has been chosen yet, and isNew
        // keeps the position spinner clickable.
        OutletContactModel model = new OutletContactModel();
        model.outletId = mOutletId;
        model.positionId = -1;
        model.isNew = true;

        // Dialogs are shown on the parent fragment manager, the same manager they post results to,
        // so the results reach the listener registered in onResume.
        EditContactDialog.newInstance(model, mOutletId)
                .show(getParentFragmentManager(), "add_contact");
    }

    private void showEditContactDialog(OutletContactModel model) {
        Log.d(TAG, "showEditContactDialog() called");

        EditContactDialog.newInstance(model, mOutletId)
                .show(getParentFragmentManager(), "edit_contact");
    }

    private void showDeleteContactDialog(String contactId) {
        Log.d(TAG, "showDeleteContactDialog() called");
        DeleteContactDialog.newInstance(contactId)
                .show(getParentFragmentManager(), "delete_contact");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the open event only when the tab becomes visible, not when it is hidden.
        if (isVisibleToUser)
            Logger.log(Event.OrderFormOLInfoOutletContacts, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener while paused stops results from reloading a list the user cannot
        // see; the reload in onResume picks up anything that changed in between.
        getParentFragmentManager().clearFragmentResultListener(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        // TAG is the same key that EditContactDialog and DeleteContactDialog pass to
        // setFragmentResult. The result bundle is empty, so any result simply triggers a reload.
        getParentFragmentManager().setFragmentResultListener(TAG, requireActivity(), (requestKey, result) ->
                onDatasetChanged());
        onDatasetChanged();

    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_contacts_caption;
    }

    @Override
    public void onMenuButtonClicked(int position, View v) {
        // The position is the index that bindView stored in the menu button's tag.
        OutletContactModel model = mAdapter.getItem(position);

        if (mContextMenu == null) {
            View popupContentView = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.frg_outlet_details_contact_context_menu, null);

            // The popup is focusable and is sized to its content in both directions.
            mContextMenu = new PopupWindow(popupContentView, WRAP_CONTENT, WRAP_CONTENT, true);
            mContextMenu.setBackgroundDrawable(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.c_popup_menu_background, null));
            mContextMenu.setElevation(ContentUtils.dpToPx(16));
        }

        View contentView = mContextMenu.getContentView();
        // The listeners are set again on every tap because the lambdas capture the model of the
        // row that was tapped, while the popup itself is shared by all rows.
        contentView.findViewById(R.id.menu_outlet_details_contact_edit)
                .setOnClickListener(vv -> {
                    mContextMenu.dismiss();
                    showEditContactDialog(model);
                });

        TextView tvDeleteButton = contentView.findViewById(R.id.menu_outlet_details_contact_delete);
        // Delete is enabled only when the model says it can be deleted or is marked new; otherwise
        // the item is visible but disabled.
        tvDeleteButton.setEnabled(model.canBeDeleted || model.isNew);

        tvDeleteButton.setOnClickListener(vv -> {
            mContextMenu.dismiss();
            showDeleteContactDialog(model.contactId);
        });

        // The popup's left edge is placed dpToPx(120) to the left of the anchor's screen x, with
        // its top at the anchor's y. For example, with the anchor at x=900 px and dpToPx(120)
        // returning 240, the popup starts at x=660.
        int[] location = new int[]{0, 0};
        View anchor = v.findViewById(R.id.frg_outlet_details_contact_menu);
        anchor.getLocationOnScreen(location);

        mContextMenu.showAtLocation((View) v.findViewById(R.id.frg_outlet_details_contact_menu), Gravity.NO_GRAVITY,
                location[0] - ContentUtils.dpToPx(120),
                location[1]);

    }

    @Override
    public void onDatasetChanged() {
        Log.d(TAG, "onDatasetChanged() called");
        // Reloads the full list from the database each time; no partial update is done.
        mAdapter.setItems(DbOutletContacts.getOutletContactList(mOutletId));
    }

    /**
     * List adapter for contact rows. It sends taps on each row's menu button to the registered
     * IOutletContactFragmentCallback, along with the row index.
     */
    public static class OutletContactsAdapter extends EntityListAdapter<OutletContactModel>
            implements View.OnClickListener {
        private IOutletContactFragmentCallback mListener;

        public OutletContactsAdapter(Context context, List<OutletContactModel> items) {
            super(context, items);
        }

        @Override
        protected View newView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.frg_outlet_details_contact_row, parent, false);

            ViewHolder holder = new ViewHolder();
            view.setTag(holder);

            holder.mName = view.findViewById(R.id.frg_outlet_details_contact_name);
            holder.mPosition = view.findViewById(R.id.frg_outlet_details_contact_position);
            holder.mPhone = view.findViewById(R.id.frg_outlet_details_contact_phone);
            holder.mEmail = view.findViewById(R.id.frg_outlet_details_contact_email);
            holder.mMenuButton = view.findViewById(R.id.frg_outlet_details_contact_menu);
            holder.mMenuButton.setOnClickListener(this);

            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();

            OutletContactModel model = mCollection.get(position);

            holder.mName.setText(model.fullName);
            holder.mPosition.setText(model.position);
            // A null phone or email is shown as an empty string; name and position are set as they
            // are.
            holder.mPhone.setText(model.phoneNumber == null ? EMPTY : model.phoneNumber);
            holder.mEmail.setText(model.email == null ? EMPTY : model.email);
            holder.mMenuButton.setTag(position);
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }

        public void setOnMenuButtonClickListener(IOutletContactFragmentCallback listener) {
            mListener = listener;
        }

        /**
         * Only clicks on the menu button are forwarded, and only when a listener has been set.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                int id = v.getId();
                if (id == R.id.frg_outlet_details_contact_menu) {
                    // The tag is the Integer row index written by bindView.
                    mListener.onMenuButtonClicked((Integer) v.getTag(), v);
                }
            }
        }

        /**
         * Holds the row's child views so bindView does not look them up again.
         */
        private static class ViewHolder {
            public TextView mName;
            public TextView mPosition;
            public TextView mPhone;
            public TextView mEmail;
            public ImageView mMenuButton;
        }
    }

    /**
     * Add/edit form for one contact. It validates the input, checks that the contact is unique,
     * then inserts or updates it and posts a result under the outer TAG so that the list reloads.
     */
    public static final class EditContactDialog extends DialogFragment {

        private static final String MODEL = "contactModel";
        private static final String OUTLET = "outletId";
        private static final String POSITION_ID = "POSITION_ID";

        private OutletContactModel mModel;
        private long mOutletId;

        private final Pattern emailPattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,63}$",
                Pattern.CASE_INSENSITIVE);

        private EditText mName;
        private EditText mPhone;
        private EditText mEmail;
        private StyledSpinner mPosition;

        /**
         * A spinner index, not a position id. It is restored from saved state, and -1 means
         * nothing was saved.
         */
        private int mPositionId = -1;

        public static EditContactDialog newInstance(OutletContactModel model, long outletId) {
            EditContactDialog frg = new EditContactDialog();
            Bundle b = new Bundle();
            b.putSerializable(MODEL, model);
            b.putLong(OUTLET, outletId);
            // Not cancelable, so the dialog closes only through its buttons.
            frg.setCancelable(false);
            frg.setArguments(b);
            return frg;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This is the model given to newInstance. The save handler writes the form values into
            // it before it is persisted.
            mModel = (OutletContactModel) requireArguments().getSerializable(MODEL);
            mOutletId = requireArguments().getLong(OUTLET);
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves the spinner's selected index so that onCreateDialog can select it again after
            // re-creation.
            outState.putInt(POSITION_ID, mPosition.getSelectedItemPosition());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            if (savedInstanceState != null) {
                mPositionId = savedInstanceState.getInt(POSITION_ID);
            }

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.frg_outlet_details_edit_contact_dialog, null);

            // The title is chosen by contactId: null means a new contact, otherwise it is an edit.
            AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(mModel.contactId == null ? R.string.outlet_info_add_contract : R.string.outlet_info_edit_contract)
                    .setPositiveButton(R.string.label_save, (dialog, which) -> {
                        //override below in setOnShowListener
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);

            // The positive button's handler is replaced once the dialog is shown. The default
            // handler would close the dialog on every click, while this one keeps it open when
            // validation fails or the contact is a duplicate.
            alertDialog.setOnShowListener(dialog -> {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(v -> {

                    if (!isDataValid()) {
                        return;
                    }

                    SimpleSpinnerAdapter.DataModel selectedPosition = (SimpleSpinnerAdapter.DataModel) mPosition.getSelectedItem();

                    mModel.fullName = mName.getText().toString();
                    mModel.phoneNumber = mPhone.getText().toString();
                    mModel.email = mEmail.getText().toString();
                    mModel.positionId = selectedPosition.id;

                    // If isUnique fails, the duplicate notice is shown on top of this dialog and
                    // nothing is saved.
                    if (DbOutletContacts.isUnique(mModel)) {
                        if (mModel.contactId == null) {
                            // A GUID is assigned only on the first save of a new contact, so later
                            // saves of the same model update it instead.
                            mModel.contactId = Commons.makeNewGuidForDB();
                            DbOutletContacts.addOutletContact(mModel);
                        } else {
                            DbOutletContacts.updateOutletContact(mModel);
                        }
                        // The empty result under TAG makes OutletContactsFragment reload its list.
                        getParentFragmentManager().setFragmentResult(TAG, new Bundle());
                        dialog.dismiss();
                    } else {
                        DataNotUniqueDialog.newInstance().show(getParentFragmentManager(), "duplicate_contact");
                    }
                });
            });

            mName = view.findViewById(R.id.frg_outlet_details_contact_name_et);
            mPhone = view.findViewById(R.id.frg_outlet_details_contact_phone_et);
            mEmail = view.findViewById(R.id.frg_outlet_details_contact_email_et);

            mPosition = view.findViewById(R.id.frg_outlet_details_contact_position_sp);

            // The position of an existing contact cannot be changed by tapping the spinner.
            if (!mModel.isNew) {
                mPosition.setClickable(false);
            }

            // Spinner items come from a query built from the outlet id and the model's current
            // position id.
            mPosition.setAdapter(new SimpleSpinnerAdapter(getActivity(),
                    DbOutletContacts.getPositionSpinnerQuery(mOutletId, mModel.positionId)));
            SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter) mPosition.getAdapter();

            // In the edit path, the selection is restored from the saved index if there is one;
            // otherwise the item whose id equals positionId is searched for. For example, with
            // item ids [5, 7] and positionId 7, index 1 is selected. If no item matches, nothing
            // is selected.
            if (mModel.contactId != null) {
                int count = adapter.getCount();
                if (mPositionId == -1) {
                    for (int i = 0; i < count; i++) {
                        SimpleSpinnerAdapter.DataModel item = adapter.getItem(i);
                        if (item.id == mModel.positionId) {
                            mPosition.setSelection(i, false);
                            // StyledSpinner shows the chosen label through setText, in addition to
                            // the selection.
                            mPosition.setText(adapter.getItem(i).value);
                            break;
                        }
                    }
                } else {
                    mPosition.setSelection(mPositionId, false);
                    mPosition.setText(adapter.getItem(mPositionId).value);
                }
                mName.setText(mModel.fullName);
                mPhone.setText(mModel.phoneNumber);
                mEmail.setText(mModel.email);
            } else {
                // In the add path, only a saved index is restored; a fresh dialog starts with the
                // spinner's default selection.
                if (mPositionId != -1) {
                    mPosition.setSelection(mPositionId, false);
                    mPosition.setText(adapter.getItem(mPositionId).value);
                }
            }

            mPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps the spinner's displayed text in step with every later selection
                    // change.
                    mPosition.setText(mPosition.getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            alertDialog.setView(view);

            return alertDialog;
        }

        /**
         * Runs every check instead of stopping at the first failure, so each bad field shows its
         * error at once. The name is required and the position must have id >= 0. Phone and email
         * are optional, but a non-empty phone must have at least 6 characters ("12345" fails) and
         * a non-empty email must match emailPattern.
         */
        private boolean isDataValid() {
            boolean res = true;
            String name = mName.getText().toString();
            String phone = mPhone.getText().toString();
            String email = mEmail.getText().toString();
            SimpleSpinnerAdapter.DataModel position = (SimpleSpinnerAdapter.DataModel) mPosition.getSelectedItem();

            if (TextUtils.isEmpty(name)) {
                mName.setError(getString(R.string.label_required_field));
                res = false;
            }

            // An id below zero is treated the same as no selection, like the -1 given to new
            // models.
            if (position == null || position.id < 0) {
                TextView tvPosition = (TextView) mPosition.getSelectedView();
                if (tvPosition != null) {
                    tvPosition.setError(getString(R.string.label_required_field));
                }
                res = false;
            }

            if (!TextUtils.isEmpty(phone) && phone.length() < 6) {
                mPhone.setError(getString(R.string.label_enter_at_least_six_digits));
                res = false;
            }

            if (!TextUtils.isEmpty(email) && !emailPattern.matcher(email).matches()) {
                mEmail.setError("address@domain");
                res = false;
            }

            return res;
        }
    }

    /**
     * Asks for confirmation, then deletes the contact by id and posts a result under the outer TAG
     * so the list reloads.
     */
    public static final class DeleteContactDialog extends DialogFragment {
        private static final String CONTACT_ID = "contactId";
        private String mContactId;

        public static DeleteContactDialog newInstance(String contactId) {
            DeleteContactDialog frg = new DeleteContactDialog();
            Bundle b = new Bundle();
            b.putString(CONTACT_ID, contactId);
            frg.setArguments(b);
            return frg;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContactId = requireArguments().getString(CONTACT_ID);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRoundedRedPositive)
                    .setTitle(R.string.outlet_info_delete_contract)
                    .setMessage(R.string.outlet_info_delete_contract_msg)
                    .setPositiveButton(R.string.label_delete, (dialog, which) -> {
                        // The delete runs before the result is posted, so the reload already sees
                        // the contact gone.
                        DbOutletContacts.deleteOutletContact(mContactId);
                        getParentFragmentManager().setFragmentResult(TAG, new Bundle());
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss())
                    .setCancelable(true)
                    .create();
        }
    }

    /**
     * Notice shown when a save is refused as a duplicate; it offers only a close button.
     */
    public static final class DataNotUniqueDialog extends DialogFragment {
        public static DataNotUniqueDialog newInstance() {
            return new DataNotUniqueDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRoundedRedPositive)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.outlet_info_duplicate_contact_msg)
                    .setNegativeButton(R.string.label_close, (dialog, which) -> dialog.dismiss())
                    .setCancelable(true)
                    .create();
        }
    }
}
