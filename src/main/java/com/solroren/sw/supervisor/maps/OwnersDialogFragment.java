/*
 * Shows a dialog listing the distinct owners of a set of outlets, given as a comma-separated
 * string of outlet ids. onCreate splits that string, looks each id up in the owners map from
 * DbOutlets, keeps one OutletOwner per owner id and sorts them, then builds the adapter over that
 * list. onCreateDialog places the adapter in a ListView inside an AlertDialog. The id string is
 * held only in a field, so onSaveInstanceState stores it in the bundle and onCreate reads it back
 * when the fragment is recreated.
 */
package com.solroren.sw.supervisor.maps;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.outlets.OutletOwner;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OwnersDialogFragment extends DialogFragment
{
    /**
     * Backing list of the adapter, filled in onCreate before the adapter is constructed.
     */
    private List<OutletOwner> mSelectedOwners = new ArrayList<>();
    private OwnersListAdapter mAdapter;
    private static final String BUNDLE_SELECTED_OUTETS = "BUNDLE_SELECTED_OUTETS";
    /**
     * Raw comma-separated outlet ids from newInstance or from saved state.
     */
    private String mSelectedOutlets;

    public static OwnersDialogFragment newInstance(String selectedOutlets) {
        OwnersDialogFragment dialogFragment = new OwnersDialogFragment();
        dialogFragment.mSelectedOutlets = selectedOutlets;
        return dialogFragment;
    }

    public OwnersDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mSelectedOutlets = savedInstanceState.getString(BUNDLE_SELECTED_OUTETS);
        }

        // Keyed by outlet id; each value carries that outlet's owner id and name.
        LongSparseArray<OutletOwner> items = DbOutlets.getOutletOwnersList();

        List<String> selectedOutletsIds = getArrayFromString(mSelectedOutlets);

        for (String outletId : selectedOutletsIds) {
            OutletOwner item = items.get(Long.parseLong(outletId));
            // Several outlets can share an owner, so a new entry is added only for an owner id not
            // yet in the list, leaving each owner listed once.
            if (!containsId(mSelectedOwners, item.ownerId))
            {
                mSelectedOwners.add(new OutletOwner(item.ownerId, item.ownerName));
            }
        }

        // The order comes from OutletOwner's own comparison.
        Collections.sort(mSelectedOwners);

        mAdapter = new OwnersListAdapter(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);

        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_outlet_info_dialog_title)
                .setView(listView)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_SELECTED_OUTETS, mSelectedOutlets);
    }

    private class OwnersListAdapter extends ArrayAdapter<OutletOwner>
    {
        public OwnersListAdapter(@NonNull Context context) {
            super(context, R.layout.frg_outlet_owners_item, mSelectedOwners);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            OutletOwner item = getItem(position);

            // A new row is inflated only when the ListView offers no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.frg_outlet_owners_item, null);
            }

            TextView nameTextView = convertView.findViewById(R.id.frg_outlet_owners_item_name);

            nameTextView.setText(( item == null ? "" : item.ownerName ));

            ImageView imageView = convertView.findViewById(R.id.frg_outlet_owners_item_image);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable._ic_adress_white));
            Drawable icon = imageView.getDrawable();
            // mutate gives this ImageView's drawable its own state, so the per-owner colour filter
            // does not spread to other rows that share the same resource drawable.
            icon.mutate().setColorFilter(
                    GoogleMapEventActivity.generateColorFromGuid(item.ownerId), PorterDuff.Mode.MULTIPLY);

            return convertView;
        }
    }

    /**
     * Linear scan comparing owner ids with equals.
     */
    public boolean containsId(List<OutletOwner> items, String id){
        for (OutletOwner item: items){
            if (item.getOwnerd().equals(id))
                return true;
        }
        return false;
    }

    private List<String> getArrayFromString(String stringToSplit ){
        // Splits on commas and any whitespace around them, so "12 , 7,3" gives ["12", "7", "3"];
        // the returned list wraps the array and is fixed in size.
        return Arrays.asList(stringToSplit.split("\\s*,\\s*"));
    }
}
