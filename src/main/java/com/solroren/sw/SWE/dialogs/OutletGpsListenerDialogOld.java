/*
 * Runs a modal GPS capture for one outlet: it binds to a location service, asks for a single fix,
 * and shows a countdown while it waits. When the service connects, it sends the request and starts
 * a six-minute timer that fills a progress bar and enables the button after a configured delay. A
 * fix cancels the timer, shows the coordinates, stores them for the outlet, and then either asks
 * for a maximum distance or notifies the listener. If the timer runs out while still bound, a
 * warning offers to restart the countdown or give up. The finish method cancels the timer,
 * unbinds, and closes the dialog.
 */
package com.solroren.sw.SWE.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.services.gps.visit_cord.VisitCoordinatesService;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.corelib.gps.IPLocationService;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.gps.PreciselyLocationService;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.ArrayList;

public class OutletGpsListenerDialogOld {
    private static final String TAG = "GPSListenerDialog";

    private static final int MILLIS_IN_ONE_SECOND = 1000;
    /**
     * 6 * 60 * 1000 = 360000 ms, which is six minutes of countdown.
     */
    private static final double TIMEOUT = 6 * 60 * 1000;
    private static final int TIMER_STEP = 500;

    private Context mContext;

    private Dialog mGPSDialog;
    private boolean mLocationSettingsSource; // true if the location source settings were opened
    protected final TextView mTimeTextView;
    protected final ProgressBar mLinearProgressBar;
    protected CountDownTimer mTimer;
    /**
     * This is static, so each new instance overwrites the value that every instance reads.
     */
    private static int DISABLE_TIME;        // time after which the dialog button is enabled
    private OnDataChangeListener mDataChangeListener;
    private long mOL_Id;

    // whether the location service is bound
    private boolean mBound;

    /**
     * The service reference lives only in this connection object; the bound flag is kept on the
     * outer instance so that finish and retry can check it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        private IPLocationService mService;

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // cast the IBinder and get the location service instance
            PreciselyLocationService.LocationBinder binder =
                    (PreciselyLocationService.LocationBinder) service;
            mService = binder.getService();
            // mBound is set before the request is added, so that a fix that arrives at once passes
            // the bound check in onLocationObtained.
            mService.setStopLMOnJobDone(true, false);
            mBound = true;
            // The request window is 359000 ms, one second shorter than the countdown, so the
            // request's timeout fallback fires before the timer's onFinish.
            mService.addLocationRequest(new LocationReqest((long) TIMEOUT - MILLIS_IN_ONE_SECOND));
            initTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }

        class LocationReqest extends PLRequestObject {

            public LocationReqest(long timeFrame) {
                super(timeFrame);
                if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get())
                    setProviders(1);
            }

            @Override
            public void onTimeoutExpired() {
                // The fallback runs only when the service has an AGPS coordinate; otherwise
                // nothing happens, and the countdown later ends in retry.
                if (mService != null
                        && mService.hasAGPSCoord()) {
                    this.onLocationObtained(mService.getAGSLocation());
                }
            }

            @Override
            public void onLocationObtained(Location location) {
                // A fix that arrives after finish has unbound is ignored, so nothing is written to
                // the database for a dialog that is closed.
                if (!mBound) {
                    return;
                }

                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(mContext.getResources().getString(R.string.c_label_outlet_general_coordinates_latitude)).append(": ");
                stringBuilder.append(FormatterUtility.initCoordinates((float) location.getLatitude())).append("\n");

                stringBuilder.append(mContext.getResources().getString(R.string.c_label_outlet_general_coordinates_longitude)).append(": ");
                stringBuilder.append(FormatterUtility.initCoordinates((float) location.getLongitude()));
                // The database write, and any dialog it opens, happens on the thread that
                // delivered the fix, before the UI update below runs.
                writeCoordinatesToDb(location);

                // Widget changes are posted to the text view so they run on the UI thread. The
                // button that read "cancel" is relabeled "yes", but its click handler still calls
                // finish.
                mTimeTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        mTimeTextView.setText(stringBuilder);
                        Button button = ((AlertDialog) mGPSDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                        button.setText(mContext.getResources().getString(R.string.label_yes));
                        button.setEnabled(true);
                        mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
                    }
                });

                // Cancelling stops further ticks and keeps onFinish from calling retry after a fix
                // has been obtained.
                mTimer.cancel();
            }
        }
    };

    public OutletGpsListenerDialogOld(Context context, long OL_Id, OnDataChangeListener dataChangeListener) {
        mContext = context;
        mOL_Id = OL_Id;
        mDataChangeListener = dataChangeListener;

        // The preference is read as seconds; for example, 30 becomes 30000 ms before the button is
        // enabled.
        DISABLE_TIME = Preferences.getObj().getTimeAttempt() * 1000;

        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_outlet_gps_listener, null);

        mLinearProgressBar = (ProgressBar) rootView.findViewById(R.id.dialog_olgps_time_progress);
        mTimeTextView = (TextView) rootView.findViewById(R.id.dialog_olgps_time_remaining);

        // Only one button is set, so closing the dialog is possible only through it, because
        // setCancelable(false) blocks back and outside taps.
        mGPSDialog = new AlertDialog.Builder(mContext, R.style._AlertDialogTheme)
                .setTitle(R.string.label_dialog_olgps_title)
                .setPositiveButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setView(rootView).setCancelable(false).create();
    }

    public void show() {
        // When the provider is off, nothing is bound and the capture dialog is not shown; the user
        // is sent to the settings prompt instead.
        if (!VisitCoordinatesService.isProviderEnabled()) {
            Log.w(TAG, "GPS provider was disabled");
            showGPSDisabledAlert();
        } else {
            mContext.bindService(new Intent(mContext, PreciselyLocationService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
            mGPSDialog.show();
        }
    }

    public boolean isOpenedSettings() {
        return mLocationSettingsSource;
    }

    private void finish() {
        // The timer exists only after the service has connected, so finish may run with it still
        // null.
        if (mTimer != null) {
            mTimer.cancel();
        }

        // Unbinding only when bound avoids calling unbindService twice, for example on a second
        // press after retry.
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }

        mGPSDialog.dismiss();
    }

    /**
     * Timer for displaying time
     */
    protected void initTimer() {
        ((AlertDialog) mGPSDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // Ticks every 500 ms. On the first run the button is disabled until DISABLE_TIME has
        // elapsed.
        mTimer = new CountDownTimer((long) TIMEOUT, TIMER_STEP) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with 270000 ms left, 90000 ms have elapsed and the progress is
                // 90000 / 360000 * 100 = 25.
                double timeElapsed = TIMEOUT - millisUntilFinished;
                mLinearProgressBar.setProgress((int) (((timeElapsed) / TIMEOUT) * 100));
                mTimeTextView.setText(FormatterUtility.millisToHours(millisUntilFinished));
                Button button = ((AlertDialog) mGPSDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                if (timeElapsed > DISABLE_TIME && !button.isEnabled()) {
                    button.setEnabled(true);
                }
            }

            @Override
            public void onFinish() {
                retry();
            }
        };
        startTimer();
    }

    public void startTimer() {
        // CountDownTimer.start restarts from the full duration, so the warning's "yes" gives
        // another six minutes rather than resuming.
        if (mTimer != null)
            mTimer.start();
    }

    /**
     * Show dialog offering the location settings
     */
    private void showGPSDisabledAlert() {
        new AlertDialog.Builder(mContext, R.style._AlertDialogTheme)
                .setCancelable(false)
                .setTitle(R.string.label_location_service_disabled_title)
                .setMessage(R.string.label_location_service_disabled_message)
                .setPositiveButton(R.string.label_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                mContext.startActivity(
                                        new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                // The flag is never reset, so isOpenedSettings stays true for the
                                // rest of this object's life once settings have been opened.
                                mLocationSettingsSource = true;
                            }
                        })
                .setNegativeButton(R.string.label_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .create().show();
    }


    /**
     * Show dialog with warning
     */
    private void showWarningDialog() {
        new AlertDialog.Builder(mContext, R.style._AlertDialogTheme)
                .setCancelable(false)
                .setTitle(R.string.label_dialog_olgps_warning)
                .setMessage(R.string.c_label_dialog_olgps_warning_body)
                .setPositiveButton(R.string.label_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                startTimer();
                            }
                        })
                .setNegativeButton(R.string.label_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                .create().show();
    }

    private void writeCoordinatesToDb(Location location) {
        ContentValues cvCoordinates = new ContentValues(2);
        // Only latitude and longitude are stored here; the outlet id is passed to the insert
        // separately.
        cvCoordinates.put("Latitude", location.getLatitude());
        cvCoordinates.put("Longitude", location.getLongitude());
        DbOutletCoordinates.insertOutletCoordinatesEdit(mOL_Id, cvCoordinates);
        // Under the enforcement preference the data change listener is not notified from here;
        // only the remoteness choice is offered.
        if (Preferences.getObj().getEnforceVisitCoordinates()) {
            showRemotenessDialog();
        } else {
            notifyDataChangeListener();
        }
    }

    private String mSelectedRemoteness;

    public void showRemotenessDialog() {
        // The saved precision becomes a string so it can be matched against the list entries; when
        // it is not in the list, getPosition returns -1 and no item starts checked.
        mSelectedRemoteness = String.valueOf(getSavedPrecision());

        final ArrayList<String> remotenessList = new ArrayList<>(DataProxy.getCommonDistanceValues());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.simple_list_item_single_choice,
                remotenessList);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.label_kfu_max_remotenes_title)
                .setSingleChoiceItems(adapter, adapter.getPosition(mSelectedRemoteness),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSelectedRemoteness = adapter.getItem(which);
                            }
                        })
                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The chosen string is parsed as an integer, so this assumes every list
                        // entry is numeric. With no new choice, the saved precision is written
                        // back.
                        DataProxy.setOutletMaxInaccuracy(Integer.parseInt(mSelectedRemoteness), mOL_Id);
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private int getSavedPrecision() {
        // It returns 0 when the outlet has no coordinate row.
        int precision = 0;

        Cursor c = DbOutletCoordinates.getCoordibatesByOlId(mOL_Id);

        if (c.moveToFirst()) {
            precision = c.getInt(c.getColumnIndex("Precision"));
        }
        return precision;
    }

    private void notifyDataChangeListener() {
        if (mDataChangeListener != null) {
            // The listener is always called on the main thread, because this method can be reached
            // from the location callback's thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mDataChangeListener.onDataChange(null, null);
                }
            });

        }
    }

    private void retry() {
        // When already unbound (after finish), the expired timer does nothing; otherwise the bar
        // is filled and the restart-or-cancel warning is shown on the UI thread.
        if (mBound) {
            mTimeTextView.post(new Runnable() {
                @Override
                public void run() {
                    mLinearProgressBar.setProgress(mLinearProgressBar.getMax());
                    showWarningDialog();
                }
            });
        }
    }
}
