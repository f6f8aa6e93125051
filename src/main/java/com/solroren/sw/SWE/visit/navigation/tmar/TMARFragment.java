/*
 * Opens an external web page for the current outlet after it fetches an authentication token. When
 * the view is created, the fragment checks for an active network and reads the user id, the
 * org-structure id and the server address. It then queues an asynchronous token request, marks the
 * activity visited and finishes the host activity at once, without waiting for the request. The
 * Retrofit callback then routes the response. A usable body goes to showTmarActivity, which fills
 * the URL template and fires a VIEW intent; every other outcome only shows a toast.
 */
package com.solroren.sw.SWE.visit.navigation.tmar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.controller.GeneralController;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.retrofit.RetrofitProvider;
import com.solroren.sw.corelib.retrofit.tmarapi.model.TMARTokenModel;

import retrofit2.Call;
import retrofit2.Response;

public class TMARFragment extends BizFragment {
    /**
     * HTTP status that the token callback treats as an invalid user instead of a generic server
     * error.
     */
    private static final int BAD_REQUEST_CODE = 400;
    /**
     * Template whose three brace placeholders showTmarActivity fills; the refresh token goes into
     * the user_id query parameter.
     */
    private static final String mUrl = "https://{serverAddress}/m1/{outletId}?user_id={refresh_token}";
    /**
     * Package preferred for the VIEW intent; showTmarActivity drops it when no activity in that
     * package handles the intent.
     */
    private static final String CHROME_PACKAGE = "com.android.chrome";

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_TMAR.getName();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_tmar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(getFragmentNameId());
        container.addView(inflater.inflate(R.layout.act_report, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ConnectivityManager cm = (ConnectivityManager) CoreApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as connected, and a null ConnectivityManager is treated the
        // same as having no network.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean isConnectedToInternet = activeNetwork != null;

        String userId = GeneralController.getMobileModuleUserID();
        String revisionId = GeneralController.getOrgStructureId();
        String serverUrl = Preferences.getObj().TMAR_OPEN_URL_SERVER.get();

        // Without a network no request is made, so the only result is the toast.
        if (isConnectedToInternet) {
            tmarTokenCallback(userId, revisionId, serverUrl);
        } else {
            Toast.makeText(getContext(), R.string.label_outlet_menu_tmar_internet, Toast.LENGTH_LONG).show();
        }

        // Runs whether or not the request was sent. The host activity finishes before the token
        // arrives, so the callback may run after the fragment has lost its activity.
        setActivityVisited();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showTmarActivity(Context context, Response<TMARTokenModel> response, String serverUrl) {
        // Checks success again and also guards against a null body, which the callback does not
        // test; an empty successful response ends in the server-error toast.
        if (response.isSuccessful() && response.body() != null) {
            String refreshToken = response.body().getRefreshToken();
            // Example: server host, outlet id 42 and token abc give the path host/m1/42 with
            // user_id=abc as the query. The outlet id is read from the active visit when the
            // response arrives, not when the request was sent.
            String url = mUrl.replace("{serverAddress}", serverUrl)
                    .replace("{outletId}", String.valueOf(BizModel.getActive().getVisit().getOutletId()))
                    .replace("{refresh_token}", refreshToken);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the context may be the application context, which can only start an
            // activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(CHROME_PACKAGE);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                //chrome app not installed
                intent.setPackage(null);
                // Retrying with no package lets the system choose any installed app that can view
                // the URL.
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, R.string.label_outlet_menu_tmar_server_error, Toast.LENGTH_LONG).show();
        }
    }

    private Context getActivityContext() {
        // Falls back to the application context once the fragment is detached, which can happen
        // because onViewCreated finishes the host activity.
        return getActivity() == null ? SalesWorksApplication.getApplication() : getActivity();
    }

    private void tmarTokenCallback(String userId, String revisionId, final String serverUrl) {
        RetrofitProvider.TMARAPI.getTokenForAuthentication(userId, revisionId).enqueue(new retrofit2.Callback<TMARTokenModel>() {
            @Override
            public void onResponse(Call<TMARTokenModel> call, Response<TMARTokenModel> response) {
                if (response.isSuccessful()) {
                    showTmarActivity(getActivityContext(), response, serverUrl);
                } else if (response.code() == BAD_REQUEST_CODE) {
                    // Reached only for non-2xx responses. A 400 shows the user-not-valid message,
                    // and every other error status gets the generic server-error message.
                    Toast.makeText(getActivityContext(), R.string.label_outlet_menu_tmar_user_is_not_valid, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivityContext(), R.string.label_outlet_menu_tmar_server_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<TMARTokenModel> call, Throwable t) {
                // Network and conversion failures end here with a stack trace and the same
                // server-error toast as an unexpected status.
                t.printStackTrace();
                Toast.makeText(getActivityContext(), R.string.label_outlet_menu_tmar_server_error, Toast.LENGTH_LONG).show();
            }
        });
    }

}
