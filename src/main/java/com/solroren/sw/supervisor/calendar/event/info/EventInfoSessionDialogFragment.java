/*
 * Lets the user pick one editable session of an event from a single-choice list, then starts the
 * event execution screen for it. newInstance puts the sessions, event id and name, and optionally
 * the outlet id and coordinates, into the arguments. onCreateDialog restores these, shows them
 * through SessionAdapter, and tracks the chosen row in mSelectedPosition, mirrored in the
 * adapter's own field. OK is enabled only after a selection, and it either shows a GPS-disabled
 * alert or launches EventExecuteActivity through the fragment tagged by EventInfoActivity. The
 * list and the selection survive recreation through onSaveInstanceState.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;

import java.util.ArrayList;

public class EventInfoSessionDialogFragment extends DialogFragment {
    private static final String BUNDLE_SESSION_LIST = "BUNDLE_SESSION_LIST";
    private static final String BUNDLE_EVENT_ID = "BUNDLE_EVENT_ID";
    private static final String BUNDLE_EVENT_NAME = "BUNDLE_EVENT_NAME";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_OUTLET_LATITUDE = "BUNDLE_OUTLET_LATITUDE";
    private static final String BUNDLE_OUTLET_LONGITUDE = "BUNDLE_OUTLET_LONGITUDE";
    private static final String BUNDLE_SELECTED_POSITION = "BUNDLE_SELECTED_POSITION";
    /**
     * Distances below this many meters are shown as whole meters, and larger ones as kilometers
     * with one decimal.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    private SessionAdapter mAdapter;
    private ArrayList<Session> mOutletSessionList;
    /**
     * A value of -1 means no row is chosen, and OK stays disabled while it holds.
     */
    private int mSelectedPosition = -1;
    private String mEventId;
    private String mEventName;
    /**
     * When the shorter newInstance is used, the outlet id and coordinates are absent, so Bundle
     * getters return 0 for them.
     */
    private long mOutletId;
    private double mOutletLatitude;
    private double mOutletLongitude;

    public static EventInfoSessionDialogFragment newInstance(
            ArrayList<Session> list, String eventId, String eventName, double outletLatitude, double outletLongitude, long outletId) {
        EventInfoSessionDialogFragment dialog = new EventInfoSessionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_SESSION_LIST, list);
        args.putString(BUNDLE_EVENT_ID, eventId);
        args.putString(BUNDLE_EVENT_NAME, eventName);
        args.putLong(BUNDLE_OUTLET_ID, outletId);
        args.putDouble(BUNDLE_OUTLET_LATITUDE, outletLatitude);
        args.putDouble(BUNDLE_OUTLET_LONGITUDE, outletLongitude);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * This variant leaves out the outlet data, so the outlet id reads as 0 and distances are
     * computed against coordinates of 0, 0.
     */
    public static EventInfoSessionDialogFragment newInstance(
            ArrayList<Session> list, String eventId, String eventName) {
        EventInfoSessionDialogFragment dialog = new EventInfoSessionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_SESSION_LIST, list);
        args.putString(BUNDLE_EVENT_ID, eventId);
        args.putString(BUNDLE_EVENT_NAME, eventName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());

        // Only the session list and the selection come from saved state after recreation; the
        // other values are always re-read from the unchanged arguments.
        mOutletSessionList = (ArrayList<Session>) (savedInstanceState == null ?
                getArguments().getSerializable(BUNDLE_SESSION_LIST) :
                savedInstanceState.getSerializable(BUNDLE_SESSION_LIST));

        // On first creation the field keeps its initial -1.
        mSelectedPosition = (savedInstanceState == null) ? mSelectedPosition : savedInstanceState.getInt(BUNDLE_SELECTED_POSITION);
        mEventId = getArguments().getString(BUNDLE_EVENT_ID);
        mOutletId = getArguments().getLong(BUNDLE_OUTLET_ID);
        mEventName = getArguments().getString(BUNDLE_EVENT_NAME);
        mOutletLatitude = getArguments().getDouble(BUNDLE_OUTLET_LATITUDE);
        mOutletLongitude = getArguments().getDouble(BUNDLE_OUTLET_LONGITUDE);
        // Resource 0 is passed because getView inflates its own row layout and never uses the
        // ArrayAdapter resource.
        mAdapter = new SessionAdapter(getContext(), 0, mOutletSessionList);
        listView.setAdapter(mAdapter);
        // The adapter keeps its own copy of the selection, which drives the radio buttons, so it
        // must be updated together with the dialog's field.
        mAdapter.setSelectedPosition(mSelectedPosition);
        // The title uses the first session's item name, so the list must hold at least one
        // session.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
            .setTitle(getContext().getResources().getString(R.string.svm_event_info_session_edit) + " " + mOutletSessionList.get(0).mItemName)
            .setView(listView)
            .setPositiveButton(R.string.button_ok, (dialogInterface, i) -> {
                // mSelectedPosition is a real row here, because OK is enabled only when it is not
                // -1, either on show or after a row click.
                Session session = mAdapter.getItem(mSelectedPosition);
                // Warehouse sessions skip the GPS check. The dialog still closes after the
                // alert, because AlertDialog buttons dismiss by default.
                if (session.itemType != DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID && !validateGpsStatus()) {
                    // The alert is shown only for a non-warehouse session when validateGpsStatus
                    // returns false.
                    GPSDisabledAlert gpsDisabledAlert = new GPSDisabledAlert();
                    gpsDisabledAlert.show(getFragmentManager(), null);
                } else {
                    Logger.log(Event.EventInfoExecution, Activity.Click);

                    final Intent eventIntent = new Intent(getActivity(), EventExecuteActivity.class);
                    eventIntent.putExtra("EXTRA_OUTLET_ID", mOutletId);
                    eventIntent.putExtra("EXTRA_EVENT_ID", mEventId);
                    eventIntent.putExtra("EXTRA_EVENT_TITLE", mEventName);
                    // The outlet id sent here is 0 when the dialog was made without outlet data.
                    eventIntent.putExtra("EXTRAS_SESSION_ID", session.mSessionId);
                    // The result goes to the fragment tagged by EventInfoActivity; when that
                    // fragment is absent, nothing is started.
                    final Fragment fragment = getFragmentManager().findFragmentByTag(EventInfoActivity.EVENT_INFO_FRAGMENT_TAG);

                    if (fragment != null) {
                        // Starting from the tagged fragment rather than this dialog delivers the
                        // REQUEST_CODE_EVENT result to that fragment, since the dialog is
                        // dismissed right after the click.
                        fragment.startActivityForResult(eventIntent, EventInfoFragment.REQUEST_CODE_EVENT);
                    }
                }
            })
            .setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> {
                dialogInterface.dismiss();
            })
            .create();
        // Only the two buttons close the dialog; a touch outside is ignored.
        dialog.setCanceledOnTouchOutside(false);
        // AlertDialog creates its buttons when shown, so OK can be enabled or disabled only here.
        // A selection restored from saved state therefore makes OK start enabled.
        dialog.setOnShowListener(dialogInterface -> {
            final AlertDialog alertDialog = (AlertDialog) dialogInterface;
            Button okBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okBtn.setEnabled(mSelectedPosition != -1);
        });
        listView.setOnItemClickListener((adapterView, view, position, l) -> {
            // Rows are disabled in getView when a session is inaccessible or not editable, so
            // clicks on them neither select nor enable OK.
            if (view.isEnabled()) {
                mSelectedPosition = position;
                mAdapter.setSelectedPosition(position);
                // A redraw is needed so that only the newly chosen row's radio button is checked.
                mAdapter.notifyDataSetChanged();
                AlertDialog ad = dialog;
                ad.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(BUNDLE_SESSION_LIST, mOutletSessionList);
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Renders each session as a row with its start date, a radio button checked for the selected
     * position, and, when GPS is in use, a coordinates icon and the distance from the outlet.
     */
    private class SessionAdapter extends ArrayAdapter<Session> {
        /**
         * Separate from the dialog's field of the same name; it changes only through
         * setSelectedPosition.
         */
        private int mSelectedPosition = -1;

        public SessionAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Session> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Session session = getItem(position);
            View view;
            // A recycled row may carry state from another session, so every visibility, enabled
            // and checked state below is set again for each row.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.svm_event_info_outlet_session_row_with_selector, parent, false);
            } else {
                view = convertView;
            }

            TextView date = (TextView) view.findViewById(R.id.svm_event_info_outlet_session_date);
            TextView dateLabel = (TextView) view.findViewById(R.id.svm_event_info_outlet_session_date_label);
            RadioButton selector = (RadioButton) view.findViewById(R.id.svm_event_info_outlet_session_selector);
            // The distance stays 0 unless both the session and the outlet have GPS data, and 0
            // later hides the distance label. The display below treats the value as meters.
            double distanceFromOutlet = 0;
            if (session.hasEventGpsData && session.hasOutletGpsData) {
                double distance = Location.distanceBetween(
                        mOutletLatitude, mOutletLongitude,
                        session.mSessionLatitude, session.mSessionLongitude);
                distanceFromOutlet = Round.roundPositive(distance, 0);
            }
            // The GPS area is shown only when the user's USE_GPS preference is on and the session
            // is not a warehouse; otherwise the whole holder is GONE.
            if (UserPrefs.getObj().USE_GPS.get() && session.itemType != DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID) {
                view.findViewById(R.id.svm_event_info_session_row_gps_holder).setVisibility(View.VISIBLE);
                Drawable image;
                // Icon choice: both sides known gives a green coordinates icon, only the outlet
                // gives a brand-coloured undefined icon, only the event gives a brand-coloured
                // coordinates icon, and neither gives a brand-coloured undefined icon. mutate()
                // stops the colour filter from changing other drawables loaded from the same
                // resource.
                if (session.hasOutletGpsData && session.hasEventGpsData) {
                    image = getResources().getDrawable(R.drawable._ic_coordinates);
                    image.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                    TextView textViewDist = (TextView) view.findViewById(R.id.svm_event_info_session_row_gps_dist);
                    // This raw number is replaced below by a formatted distance, or the label is
                    // hidden when the distance is 0.
                    textViewDist.setText(String.valueOf(distanceFromOutlet));
                } else {
                    if (session.hasOutletGpsData && !session.hasEventGpsData) {
                        image = getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                        image.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                    } else {
                        if (!session.hasOutletGpsData && session.hasEventGpsData) {
                            image = getResources().getDrawable(R.drawable._ic_coordinates);
                            image.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                        } else {
                            image = getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                            image.mutate().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                        }
                    }
                }
                // A zero distance, from missing data or a rounded value of 0, hides the label.
                if (distanceFromOutlet == 0) {
                    view.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.GONE);
                } else {
                    if (session.hasOutletGpsData && session.hasEventGpsData) {
                        view.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.VISIBLE);
                        TextView textViewDist = (TextView) view.findViewById(R.id.svm_event_info_session_row_gps_dist);
                        String distanceText;
                        // For example, 750 gives "750" plus the meters symbol, while 1534 gives
                        // 1534 / 1000 = 1.534, formatted as "1.5" plus the kilometers symbol. The
                        // default locale may use a comma as the decimal separator.
                        if (distanceFromOutlet < METERS_PER_ONE_KILOMETER) {
                            distanceText = String.format("%d %s", ((long) distanceFromOutlet), getString(R.string.symbol_meters));
                        } else {
                            double distanceInKilometers = distanceFromOutlet / METERS_PER_ONE_KILOMETER;
                            distanceText = String.format("%.1f %s", distanceInKilometers, getString(R.string.symbol_kilometers));
                        }
                        textViewDist.setText(distanceText);
                    } else {
                        view.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.GONE);
                    }

                }
                ImageView gpsImage = (ImageView) view.findViewById(R.id.svm_event_info_session_row_gps_image);
                gpsImage.setImageDrawable(image);
            } else {
                view.findViewById(R.id.svm_event_info_session_row_gps_holder).setVisibility(View.GONE);
            }

            selector.setChecked(mSelectedPosition == position);

            date.setText(session.mBeginDateTime);
            // The row, its labels and its radio button are enabled only for an accessible
            // (mInaccessible == 0) and editable session, and the click listener checks this
            // enabled state.
            view.setEnabled(session.mInaccessible == 0 && session.mCanEditSession);
            date.setEnabled(session.mInaccessible == 0 && session.mCanEditSession);
            dateLabel.setEnabled(session.mInaccessible == 0 && session.mCanEditSession);
            selector.setEnabled(session.mInaccessible == 0 && session.mCanEditSession);

            return view;
        }

        private void setSelectedPosition(int position) {
            mSelectedPosition = position;
        }
    }

    /**
     * Returns false only when all four hold: USE_GPS is on, B_DENY_WORK_WITHOUT_GPS is on, the
     * provider is disabled and ON_VISIT_START_GPS_TIMEOUT is above 0. With the provider off but a
     * timeout of 0, for example, it returns true and execution proceeds.
     */
    private boolean validateGpsStatus() {
        return !(UserPrefs.getObj().USE_GPS.get() &&
                Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get() &&
                !CoordinatesUtils.isProviderEnabled() &&
                UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0);
    }
}
