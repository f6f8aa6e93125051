/*
 * Wraps Android runtime permission checks around a holder of permission names, a denial message
 * and a snackbar anchor view id. The Fragment and Activity checkPermission overloads adapt their
 * host to IPermissionCaller and hand off to one shared overload. That overload collects the denied
 * permissions and requests them. When one of them was asked for before and now offers no
 * rationale, it instead shows a snackbar whose action opens the app's settings screen. A static
 * set shared by all instances remembers what has been requested, which is how that case is told
 * apart from a first request. Static factories build the preset permission sets, chosen by API
 * level.
 */
package com.solroren.sw.corelib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Permissions {

    /**
     * Custom duration in milliseconds, passed straight to Snackbar.make.
     */
    private static int SNACKBAR_DURATION = 5000; //5-seconds
    private String mPermissionDeniedText;
    private String[] mPermission;
    /**
     * View.NO_ID until setToSnackBarView is called, which makes getToSnackBarView fall back to the
     * default frame.
     */
    private int mToSnackbarViewId = View.NO_ID;
    /**
     * Entries are added in checkPermission and never removed here, so they last for the life of
     * the process and are shared by every instance and caller.
     */
    private static final Set<String> sRequestedPermissions = new HashSet<>();

    /**
     * Lets the shared checkPermission work the same way for fragments and activities;
     * getToSnackBarView here returns the resolved View, not an id.
     */
    public interface IPermissionCaller{
        void requestPermissions(String[] permissions, int i);
        int checkSelfPermission(String permission);
        boolean shouldShowRequestPermissionRationale(String permission);
        View getToSnackBarView();
    }

    /**
     * True only when every permission is granted; an empty list returns true.
     */
    public static boolean hasPermissions(Context context, String...permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Meant for permission result arrays: true only if every entry is PERMISSION_GRANTED, and an
     * empty array returns true.
     */
    public static boolean validatePermission(int[] grantResults) {
        int grantResultLength = grantResults.length;
        for (int i = 0; i < grantResultLength; i++)
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    /**
     * Requests go through the fragment, so results return to its own result callback. Checks and
     * the view lookup use its activity, so the fragment must be attached.
     */
    public static boolean checkPermission(final Fragment fragment, final Permissions permissions, int onPermissionsRequestCode){
        IPermissionCaller permissionCaller = new IPermissionCaller(){
            @Override
            public void requestPermissions(String[] permissionsToAsk, int onPermissionsRequestCode) {
                fragment.requestPermissions(permissionsToAsk, onPermissionsRequestCode);
            }

            @Override
            public int checkSelfPermission(@NonNull String permission) {
                return fragment.getActivity().checkSelfPermission(permission);
            }

            @Override
            public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
                return fragment.shouldShowRequestPermissionRationale(permission);
            }

            @Override
            public View getToSnackBarView() {
                return fragment.getActivity().findViewById(permissions.getToSnackBarView());
            }
        };
        return checkPermission(fragment.getContext(), permissionCaller, permissions, onPermissionsRequestCode);
    }

    /**
     * Same adapter over an Activity, whose own methods serve all four calls.
     */
    public static boolean checkPermission(final Activity activity, final Permissions permissions, int onPermissionsRequestCode){
        IPermissionCaller permissionCaller = new IPermissionCaller(){
            @Override
            public void requestPermissions(String[] permissionsToAsk, int onPermissionsRequestCode) {
                activity.requestPermissions(permissionsToAsk, onPermissionsRequestCode);
            }

            @Override
            public int checkSelfPermission(@NonNull String permission) {
                return activity.checkSelfPermission(permission);
            }

            @Override
            public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
                return activity.shouldShowRequestPermissionRationale(permission);
            }

            @Override
            public View getToSnackBarView() {
                return activity.findViewById(permissions.getToSnackBarView());
            }
        };
        return checkPermission(activity, permissionCaller, permissions, onPermissionsRequestCode);
    }

    /**
     * Returns true when nothing is denied; otherwise it returns false after either starting a
     * request with the given code or showing the settings snackbar. Example: CAMERA granted and
     * ACCESS_FINE_LOCATION denied and never requested sends a request for location only and
     * records it. If location is still denied on the next call and no rationale is offered, the
     * snackbar is shown instead.
     */
    public static boolean checkPermission(final Context context, IPermissionCaller permissionCaller, final Permissions permissions, int onPermissionsRequestCode){
        ArrayList<String> askPermissions = new ArrayList<>();
        for (String p : permissions.getPermissions()) {
            if (permissionCaller.checkSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
                askPermissions.add(p);
            }
        }
        // An empty permission list, as some factories return on newer API levels, skips all of
        // this and returns true.
        if ( askPermissions.size() > 0 ) {
            //Sometimes user set checking in "Never ask again", and with this flags we can't request permission.
            //It does not mean that permission is reject - it means that permission is need to set from the Settings
            boolean askNeverAgain = false;
            for (String p : askPermissions) {
                // One previously requested permission without a rationale is enough to send the
                // user to settings instead of requesting.
                if (sRequestedPermissions.contains(p) && !permissionCaller.shouldShowRequestPermissionRationale(p)) {
                    askNeverAgain = true;
                    break;
                }
            }

            if (askNeverAgain) {
                // The snackbar is anchored to the caller's view and shows the holder's denial
                // text.
                initErrorSnackBar(permissionCaller.getToSnackBarView(), context, permissions.getPermissionDeniedText())
                        .setAction(R.string.label_permission_go_to_settings,
                                v -> {
                                    // Build intent that displays the application details settings screen.

                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + context.getPackageName()));
                                    context.startActivity(intent);
                                })
                        .show();
            }
            else {
                // Recorded before the request, so the next call can tell a repeat denial from a
                // first one.
                sRequestedPermissions.addAll(askPermissions);
                permissionCaller.requestPermissions(askPermissions.toArray(new String[askPermissions.size()]), onPermissionsRequestCode);
            }
            // False in both branches: the caller must wait for the result callback or the user's
            // trip to settings before going on.
            return false;
        }
        return true;
    }

    /**
     * Same denied filter as checkPermission but checked against the application context, with
     * nothing requested or recorded.
     */
    public static List<String> toAskPermissions(String[] permissions){
        ArrayList<String> askPermissions = new ArrayList<>();
        for (String p : permissions) {
            if (checkSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
                askPermissions.add(p);
            }
        }
        return askPermissions;
    }

    private static int checkSelfPermission(@NonNull String permission){
        return ActivityCompat.checkSelfPermission(CoreApplication.getContext(), permission);
    }

    /**
     * Colors the message with the brand color and allows it up to three lines.
     */
    private static Snackbar initErrorSnackBar(@NonNull View view, Context context, @NonNull String msg) {
        Snackbar snackBar = Snackbar.make(view, msg, Permissions.SNACKBAR_DURATION);
        TextView t = snackBar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        t.setTextColor(ContextCompat.getColor(context, R.color._color_brand));
        t.setMaxLines(3);
        return snackBar;
    }

    public static void showErrorSnackBar(@NonNull View view, Context context, @NonNull String msg)
    {
        initErrorSnackBar(view, context, msg).show();
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to it show through
     * getPermissions.
     */
    public Permissions(String[] permissions, String permissionDeniedText) {
        mPermissionDeniedText = permissionDeniedText;
        mPermission = permissions;
    }

    public String getPermissionDeniedText() {
        return mPermissionDeniedText;
    }

    public String[] getPermissions() {
        return mPermission;
    }


    /**
     * Returns this so it can be chained after a factory call.
     */
    public Permissions setToSnackBarView(int toSnackBarView) {
        mToSnackbarViewId = toSnackBarView;
        return this;
    }

    /**
     * Any id of zero or less, including the default View.NO_ID of -1, falls back to
     * R.id.activity_fab_frame.
     */
    public int getToSnackBarView() {
        if (mToSnackbarViewId > 0) {
            return mToSnackbarViewId;
        }
        return R.id.activity_fab_frame;
    }

    /**
     * The list is empty from API 32 (above S), so checkPermission returns true at once; earlier
     * levels ask for both write and read storage.
     */
    public static Permissions getPermissionsToSDCard() {
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_sd_card);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            return new Permissions(new String[]{}, permissionDeniedText);
        }
        return new Permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionDeniedText);
    }

    public static Permissions getPermissionToPhone() {
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_sd_card);
        return new Permissions(new String[]{Manifest.permission.READ_PHONE_STATE}, permissionDeniedText);
    }

    public static Permissions getPermissionToCamera() {
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_camera);
        return new Permissions(new String[]{Manifest.permission.CAMERA}, permissionDeniedText);
    }

    /**
     * From API 32 only CAMERA remains; earlier levels add both storage permissions.
     */
    public static Permissions getPermissionsToCameraAndSDCard() {
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_camera_and_sd_card);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            return new Permissions(new String[]{Manifest.permission.CAMERA}, permissionDeniedText);
        }

        return new Permissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionDeniedText);
    }

    public static Permissions getPermissionToLocation() {
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_location);
        return new Permissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionDeniedText);
    }

    /**
     * Three tiers: API 33 and up asks for phone state, fine location and notifications; API 32
     * drops notifications; 31 and below ask for phone state, both storage permissions and fine
     * location.
     */
    public static Permissions getOnEnterPermissionApp() {
        String permissionDeniedText = CoreApplication.getContext().getString(R.string.label_permission_on_enter_app);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                return new Permissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.POST_NOTIFICATIONS},
                        permissionDeniedText);
            }
            return new Permissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, permissionDeniedText);
        }

        return new Permissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, permissionDeniedText);
    }
}
