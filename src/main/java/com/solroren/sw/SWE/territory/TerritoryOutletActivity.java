/*
 * Shows the outlet information pager for the outlet id passed in the launch intent, with the
 * action bar hidden and a plain frame layout inflated into the activity frame. The pager fragment
 * calls back through its interaction-listener interface: it can ask for the GPS coordinate dialog,
 * register a listener for user touches, and receive results sent with request code 2. The
 * coordinate dialog is a tagged fragment, so repeated requests reuse it. Once coordinates are
 * confirmed, or the dialog is dismissed after obtaining them, the edits are saved and either the
 * pager is refreshed or the caller is notified.
 */
package com.solroren.sw.SWE.territory;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets.OLCoordObtainedListener;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;

import java.lang.ref.WeakReference;

public class TerritoryOutletActivity extends ToolbarActivity
        implements OutletInfoPagerFragment.OnFragmentInteractionListener,
        OutletGpsListenerDialog.OnOpenLocationSettingsListener
{
    /**
     * Intent extra key for the outlet id, stored as a long. onCreateActivity reads the extras
     * without a null check, so the launching intent must carry them.
     */
    public static final String EXTRAS_OUTLET_ID = "TerritoryOutletActivity.EXTRAS_OUTLET_ID";
    /**
     * Fragment-manager tag for the coordinate dialog, used to find an existing dialog instead of
     * adding a second one.
     */
    public static final String FM_FRG_COORDS_TAG = "TerritoryOutletActivity.FM_FRG_COORDS_TAG";

    private static final int LOCATION_ACTIVITY_REQUEST_CODE = 101;

    private boolean mIsCoordinateDialogVisible;
    private long mOutletId;
    /**
     * The listener is held weakly so the activity does not keep it alive. The field is null when
     * no listener is registered.
     */
    private WeakReference<OutletInfoPagerFragment.OnUserInteractionListener> mNestedUserInteractionListener = null;

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        FrameLayout mainLayout = findViewById(R.id.activity_frame_layout);
        View childView = LayoutInflater.from(this).inflate(R.layout.simple_frame_layout, null);

        mainLayout.addView(childView);

        // If the key is missing, Bundle.getLong returns 0.
        mOutletId = getIntent().getExtras().getLong(EXTRAS_OUTLET_ID);
        // After recreation the fragment manager restores the pager itself, so a new pager is only
        // created when main_frame is empty.
        OutletInfoPagerFragment frgInfo = (OutletInfoPagerFragment) getSupportFragmentManager().findFragmentById(R.id.main_frame);
        if (frgInfo == null) {
            frgInfo = OutletInfoPagerFragment.getInstance(mOutletId);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, frgInfo).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 goes to the pager fragment. Every other code, including the
        // location-settings request, goes to the superclass.
        if (requestCode == 2) {
            OutletInfoPagerFragment fraInfo = (OutletInfoPagerFragment)getSupportFragmentManager().findFragmentById(R.id.main_frame);
            if (fraInfo != null) {
                fraInfo.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.OrderFormOLInfo, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The weak reference may have been cleared, so get() can return null even after a listener
        // was set.
        OutletInfoPagerFragment.OnUserInteractionListener listener = mNestedUserInteractionListener != null ? mNestedUserInteractionListener.get() : null;
        if (listener != null) {
            listener.onUserInteraction();
        }
    }

    @Override
    public void callShowOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener) {
        showOutletCoordinateDialog(mOutletId, listener);
    }

    @Override
    public void setOnUserInteractionListener(OutletInfoPagerFragment.OnUserInteractionListener listener) {
        // Passing null clears the registration rather than wrapping null.
        mNestedUserInteractionListener = listener != null ? new WeakReference<>(listener) : null;
    }

    @Override
    public boolean isQuestDialogVisible(boolean isMandatory) {
        return true;
    }

    public boolean showOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener) {
        // Looking up the tag lets repeated calls reuse a dialog that was already added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FM_FRG_COORDS_TAG);
        if (fragment == null) {
            final OutletGpsListenerDialog dialog = OutletGpsListenerDialog.newInstance(outletId, false,
                    (dialog1, which) -> {
                        DbOutletCoordinates.saveEditData();
                        refreshDetails();
                        startTrack();
                    }, this);
            // On dismiss, the caller's listener is notified only when a listener was given and the
            // dialog obtained coordinates, and the coordinates are saved first. startTrack runs on
            // every dismiss.
            dialog.setOnDismissListener(dialog12 -> {
                if (listener != null) {
                    if (dialog.hasObtainedCoordinates()) {
                        DbOutletCoordinates.saveEditData();
                        listener.onCoordinatesObtained();

                    }
                }
                startTrack();
            });
            // The dialog is added without a container under FM_FRG_COORDS_TAG, so the lookup above
            // finds it next time.
            getSupportFragmentManager().beginTransaction().add(dialog, FM_FRG_COORDS_TAG).commit();
            mIsCoordinateDialogVisible = true;
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
        // Returns true once this instance has added the dialog. The reuse branch returns the
        // stored value, which stays false if this instance never added one.
        return mIsCoordinateDialogVisible;
    }

    private void refreshDetails() {
        OutletInfoPagerFragment frgInfo = (OutletInfoPagerFragment) getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // The refresh is skipped when the pager is absent or not visible.
        if (frgInfo != null && frgInfo.isVisible()) {
            frgInfo.refreshFragment(mOutletId);
        }
    }

    @Override
    public void onOpenLocationSettingsClick() {
        // The result comes back with code 101, and onActivityResult hands that code to the
        // superclass.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_ACTIVITY_REQUEST_CODE);
    }
}
