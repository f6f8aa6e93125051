/*
 * Edits the spare-part list and comment of one request inside PosSparePartsActivity, reading the
 * request id, read-only flag, comment and list from the activity's intent extras. The add button
 * opens PosSparePartsDialogFragment with the ids already in the list. Its onSelected callback
 * loads the chosen part and either adds it at once or first opens PosSparePartFragment when the
 * part has any value field to fill. Tapping a row opens a popup with view, edit and delete. Both
 * paths come back through onApplyNewSparePart. Saving returns the comment and the list with
 * RESULT_OK and finishes the activity.
 */
package com.solroren.sw.general.pos.requests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.pos.requests.PosSparePartModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.pos.requests.adapters.PosSparePartListAdapter;
import com.solroren.sw.general.pos.requests.db.DbPosSpareParts;

import java.util.ArrayList;
import java.util.stream.Collectors;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public class PosSparePartListFragment extends ToolbarFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PosSparePartsDialogFragment.SelectionListener, PosSparePartFragment.IOnApplyNewSparePart {

    private FloatingActionButton mAddButton;
    private boolean mIsReadOnly;
    private String mComment;
    /**
     * The adapter holds this same list object, so it must be changed in place rather than
     * reassigned for the adapter to see changes.
     */
    private ArrayList<PosSparePartModel> mSpareParts;
    private ListViewEmpty mListView;
    private EditText mSparePartsComment;
    private PosSparePartListAdapter mAdapter;
    private String mRequestId;

    /**
     * Created on the first row tap and reused after that; its click listeners are rebound on every
     * tap to the part that was tapped.
     */
    private PopupWindow mPosContextMenu;

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_spare_parts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // The data comes from the host activity's intent, not from fragment arguments. getExtras()
        // returns null when the intent has no extras, so the caller must supply them.
        Bundle bundle = requireActivity().getIntent().getExtras();
        mRequestId = bundle.getString(PosSparePartsActivity.REQUEST_ID);
        mIsReadOnly = bundle.getBoolean(PosSparePartsActivity.RO_MODE);
        mComment = bundle.getString(PosSparePartsActivity.COMMENT);
        // After recreation the saved list takes precedence over the extras, so additions and
        // deletions made since launch survive. The cast is unchecked.
        mSpareParts = savedInstanceState == null ? (ArrayList<PosSparePartModel>) bundle.getSerializable(PosSparePartsActivity.SPARE_PARTS)
                : (ArrayList<PosSparePartModel>) savedInstanceState.getSerializable(PosSparePartsActivity.SPARE_PARTS);

        mAdapter = new PosSparePartListAdapter(getActivity(), mSpareParts);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout placeHolder, Bundle data) {
        View root = inflater.inflate(R.layout.frg_pos_spare_part_list, null);
        mFragmentToolbar.setTitle(R.string.label_pos_spare_parts);

        mSparePartsComment = root.findViewById(R.id.frg_pos_request_spare_parts_comment);
        // In read-only mode the comment is disabled and the add button hidden, matching the
        // missing save item.
        mSparePartsComment.setEnabled(!mIsReadOnly);
        mListView = root.findViewById(R.id.frg_pos_spare_part_listview);

        mAddButton = root.findViewById(R.id.frg_pos_spare_part_add_btn);
        mAddButton.setVisibility(mIsReadOnly ? View.GONE : View.VISIBLE);
        mAddButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        placeHolder.addView(root);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSparePartsComment.setText(mComment);

        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(PosSparePartsActivity.SPARE_PARTS, mSpareParts);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View getFABView() {
        return mAddButton;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();

        Fragment f = fm.findFragmentByTag(PosSparePartsDialogFragment.class.getName());
        if (f == null) {
            f = new PosSparePartsDialogFragment();
        }

        // Joins the ids of the parts already chosen with commas: parts 3 and 7 give "3,7", and an
        // empty list gives an empty string.
        String ids = TextUtils.join(",", mSpareParts.stream().map(x -> x.sparePartId).collect(Collectors.toList()));

        // ids of spare parts already in the list
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_ALREADY_USED_PARTS", ids);
        f.setArguments(bundle);

        // The dialog is shown only when it is not already added, so repeated taps do not stack
        // copies. The target fragment lets the dialog call onSelected back here.
        if (!f.isAdded()) {
            f.setTargetFragment(this, 0);
            ((PosSparePartsDialogFragment) f).show(requireActivity().getSupportFragmentManager(), PosSparePartsDialogFragment.class.getName());
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        if (!mIsReadOnly) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save)
                            .setIcon(R.drawable._ic_ab_done), 10);
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.equipment_menu_action_bar_save) {
            saveRequest();
            return true;
        }

        return super.onMenuItemClick(item);

    }


    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = requireActivity().getCurrentFocus();
        if (v == null)
            v = new View(getActivity());
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    private void saveRequest() {
        // The keyboard is hidden before finishing. The result always carries the current comment
        // text and the whole list, even if nothing changed.
        hideKeyboard();
        Intent data = new Intent();
        data.putExtra(PosSparePartsActivity.COMMENT_OUT, mSparePartsComment.getText().toString());
        data.putExtra(PosSparePartsActivity.SPARE_PARTS_OUT, mSpareParts);
        requireActivity().setResult(Activity.RESULT_OK, data);

        requireActivity().finish();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The listeners below capture this particular part, so each popup action applies to the
        // row that was tapped.
        final PosSparePartModel sparePart = mAdapter.getItem(position);

        if (mPosContextMenu == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View contextMenuView = inflater.inflate(R.layout.frg_pos_request_context_menu, null);
            mPosContextMenu = new PopupWindow(contextMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPosContextMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));
        }
        View contextMenuView = mPosContextMenu.getContentView();

        contextMenuView.findViewById(R.id.menu_pos_relocation_request_view).setOnClickListener(v -> {
            mPosContextMenu.dismiss();
            showSparePartFragment(sparePart, false);
        });

        contextMenuView.findViewById(R.id.menu_pos_relocation_request_edit).setOnClickListener(v -> {
            mPosContextMenu.dismiss();
            showSparePartFragment(sparePart, true);
        });

        contextMenuView.findViewById(R.id.menu_pos_relocation_request_delete).setOnClickListener(v -> {
            mPosContextMenu.dismiss();
            // ArrayList.remove(Object) removes the first element that equals the tapped model,
            // after which the adapter is refreshed.
            mSpareParts.remove(sparePart);
            mAdapter.notifyDataSetChanged();
        });

        // View is enabled only when at least one value field is flagged, because
        // PosSparePartFragment would otherwise show no inputs. Edit also requires write mode, and
        // delete requires only write mode.
        contextMenuView.findViewById(R.id.menu_pos_relocation_request_view).setEnabled(sparePart.showVoltage
                || sparePart.showPrice || sparePart.showPower || sparePart.showCurrent || sparePart.showQuantity);
        contextMenuView.findViewById(R.id.menu_pos_relocation_request_edit).setEnabled(!mIsReadOnly && (sparePart.showVoltage
                || sparePart.showPrice || sparePart.showPower || sparePart.showCurrent || sparePart.showQuantity));
        contextMenuView.findViewById(R.id.menu_pos_relocation_request_delete).setEnabled(!mIsReadOnly);

        // The popup is placed at the screen position of the row's menu icon.
        int location[] = {0, 0};
        view.findViewById(R.id.item_pos_spare_part_menu).getLocationOnScreen(location);
        mPosContextMenu.showAtLocation((View) view.findViewById(R.id.item_pos_spare_part_menu),
                Gravity.TOP, location[0], location[1]);
    }


    private void showSparePartFragment(PosSparePartModel sparePart, boolean editable) {

        // editable is inverted into the readOnly argument. Replacing this fragment and adding the
        // change to the back stack keeps this instance and its list, so back or save returns here
        // with onCreate not run again.
        Fragment fragment = PosSparePartFragment.newInstance(sparePart, !editable);
        fragment.setTargetFragment(this, 0);
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_frame_layout, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSelected(int id) {
        // A part with any flagged value field goes to the edit screen first; a part with none is
        // added directly.
        PosSparePartModel sparePart = DbPosSpareParts.getSparePartForRequest(id);

        if (sparePart.showVoltage || sparePart.showPrice || sparePart.showPower || sparePart.showCurrent || sparePart.showQuantity)
            showSparePartFragment(sparePart, true);
        else {
            onApplyNewSparePart(sparePart);
        }
    }

    @Override
    public void onApplyNewSparePart(PosSparePartModel spare) {
        // Entries are matched on sparePartId, so an edited or reselected part replaces the
        // existing entry in place and returns early; only a new id is appended.
        for (int i = 0; i < mSpareParts.size(); i++)
            if (mSpareParts.get(i).sparePartId == spare.sparePartId) {
                mSpareParts.set(i, spare);
                return;
            }

        mSpareParts.add(spare);
        mAdapter.notifyDataSetChanged();
    }
}
