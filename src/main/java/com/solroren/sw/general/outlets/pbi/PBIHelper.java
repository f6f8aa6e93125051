/*
 * Turns a report URL stored in preferences into a POST request, then opens the link the server
 * returns. The URL may carry three kinds of markers: &${{json}}, &${[Field;Field]} and &${(key)}.
 * splitBodyParams builds a JSON body from the first two, looking up each listed field for the
 * outlet in the local database. getK extracts the key, and normalizeUrl strips every marker.
 * openPBIReport chains these steps, moves the remaining query into a map and sends the call
 * asynchronously. It then starts a viewer for the redirect URL, or shows a toast with the error.
 */
package com.solroren.sw.general.outlets.pbi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets.pbi.retrofit.PBIApiService;
import com.solroren.sw.general.outlets.pbi.retrofit.PBIResponse;
import com.solroren.sw.general.outlets.pbi.retrofit.PBIRetrofitProvider;
import com.solroren.sw.logback.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PBIHelper {
    private static final String TAG = "PBIHelper";

    /**
     * The .* is greedy, so each match runs from the first opening of its kind to the last closing
     * brackets of that kind in the URL.
     */
    private static String patternStr = "&\\$\\{\\[.*\\]\\}";
    private static String patternRawStr = "&\\$\\{\\{.*\\}\\}";
    private static String patternKStr = "&\\$\\{\\(.*\\)\\}";
    private static Pattern pattern = Pattern.compile(patternStr);
    private static Pattern patternRaw = Pattern.compile(patternRawStr);
    private static Pattern patternK = Pattern.compile(patternKStr);
    /**
     * Matches any of the three marker kinds; normalizeUrl uses it to strip them all.
     */
    private static Pattern patternAll = Pattern.compile(patternStr + "|" + patternRawStr + "|" + patternKStr);

    /**
     * getParamValue fills in [field] and [Ol_Id]. The inner select exposes Channel as the group
     * name from its fifth character on (for example 'ABC_Retail' gives 'Retail') and Customer as
     * the outlet code, alongside every column of the joined tables.
     */
    private static String QUERY_OUTLET_INFO = "SELECT [field] FROM(" +
            "SELECT substr(og.OLGroup_Name, 5) Channel, o.OL_Code Customer, * " +
            "FROM tblOutlets o " +
            "INNER JOIN tblOutletSubTypes ost ON o.OLSubType_Id=ost.OLSubType_Id " +
            "INNER JOIN tblOutletTypes ot ON ost.OLType_Id=ot.OLType_Id " +
            "INNER JOIN tblOutletGroups og ON ot.OLGroup_Id=og.OLGroup_Id " +
            "WHERE o.Ol_Id=[Ol_Id] " +
            ")";

    /**
     * Starts from the JSON in a &${{...}} marker, or from an empty object if there is none or it
     * fails to parse. It then adds one entry per field named in a &${[...]} marker, each valued
     * from the outlet's row, overriding any same-named key from the raw JSON.
     */
    public static String splitBodyParams(String url, long outletId) {
        String data = null;
        Matcher matcher = patternRaw.matcher(url);

        if (matcher.find()) {
            data = matcher.group(0);
            // Drops the leading &${ and the final brace, leaving the inner object with its own
            // braces.
            data = data.substring(3);
            data = data.substring(0, data.length() - 1);
        }

        JSONObject json = null;
        if (data != null) {
            try {
                // Example: &${{dashboardId:'1234', reportId:'12345'}}
                // data will contain "{dashboardId:'1234', reportId:'12345'}"
                json = new JSONObject(data);
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage());
            }
        }

        if (json == null) {
            json = new JSONObject();
        }

        matcher = pattern.matcher(url);

        if (matcher.find()) {
            data = matcher.group(0);
            // Drops the leading &${[ and the trailing ]}, leaving the semicolon-separated field
            // names.
            data = data.substring(4);
            data = data.substring(0, data.length() - 2);
            // Example: &${[Customer;Channel]}
            // arr = ['Customer', 'Channel']
            String[] arr = data.split(";");

            if (arr != null) {
                for (String name : arr) {
                    try {
                        // When the lookup yields null, org.json's put removes the key instead of
                        // storing null, so that field is absent from the body.
                        json.put(name, getParamValue(outletId, name));
                    } catch (Throwable e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }

        return json != null ? json.toString() : null;
    }

    /**
     * Returns the text inside a &${(...)} marker, so &${(abc)} gives abc once &${( and )} are
     * dropped. Returns null when the URL has no such marker; the result is sent as the x-api-key
     * header.
     */
    public static String getK(String url) {
        String key = null;
        Matcher matcher = patternK.matcher(url);

        if (matcher.find()) {
            String data = matcher.group(0);
            data = data.substring(4);
            key = data.substring(0, data.length() - 2);
        }
        return key;
    }

    /**
     * @param field can be
     *              "OL_Code" Customer Code (it is a column name from tblOutlets table)
     *              "Channel" OutletGroupName without the prefix
     *              And any other column name from tblOutlets table
     *
     * @return value of the field
     */
    private static Object getParamValue(long outletId, String field) {
        String result = null;
        try {
            // Substitutes the outlet id and the quoted field name into the template. Any database
            // error is logged and the field resolves to null.
            String query = QUERY_OUTLET_INFO.replace("[Ol_Id]", String.valueOf(outletId))
                    .replace("[field]", quoteIdentifier(field));
            result = MainDbProvider.queryForString(query);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in backticks and doubles any backtick inside, so a`b becomes `a``b` and
        // is read as a single identifier.
        return "`" + name.replace("`", "``") + "`";
    }

    // Removes all &${[...]}, &${{...}} and &${(...)} parts from the url
    public static String normalizeUrl(String url) {
        // Matches come from the original string while url is rebuilt; replace removes every
        // occurrence of the matched text.
        Matcher matcher = patternAll.matcher(url);
        while (matcher.find()) {
            String part = matcher.group(0);
            url = url.replace(part, "");
        }

        return url;
    }

    public static void openPBIReport(final Context context, final long outletId) {
        final String urlOrig = Preferences.getObj().S_POWER_BI_APP_URL.get();
        // Body and key must be read from the raw URL before normalizeUrl strips the markers.
        String bodyParams = PBIHelper.splitBodyParams(urlOrig, outletId);
        String url = PBIHelper.normalizeUrl(urlOrig);

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        Uri uri = uriBuilder.build();
        Map<String, String> headers = new HashMap<>();

        // Query parameters move into a map that Retrofit appends again as a query; for a repeated
        // name only the first value is kept.
        for (String key : uri.getQueryParameterNames()) {
            headers.put(key, uri.getQueryParameter(key));
        }

        // The query-free URL is both the Retrofit base and the request's full URL.
        url = uriBuilder.clearQuery().toString();
        PBIApiService serviceApi = PBIRetrofitProvider.getRetrofit(url);

        Call<PBIResponse> requestCall = serviceApi.getPBIReport(url, headers, bodyParams, PBIHelper.getK(urlOrig));

        requestCall.enqueue(new Callback<PBIResponse>() {
            @Override
            public void onResponse(Call<PBIResponse> call, Response<PBIResponse> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "openPBIReport response is successful ");
                    Uri.Builder builder = new Uri.Builder();
                    PBIResponse body = response.body();
                    // redirectUrl is set as an already encoded path with nothing else, so the
                    // builder's string is the URL as received. Values that isValidUrl rejects,
                    // such as ones without a known scheme, go to a toast instead.
                    builder.encodedPath(body != null ? body.redirectUrl : null);

                    if (URLUtil.isValidUrl(builder.toString())) {
                        if (context != null) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString())));
                        }
                    } else {
                        if (context != null) {
                            Toast.makeText(context, context.getResources().getString(R.string.msg_sync_malformed_url) + ": " + builder.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Log.d(TAG, "openPBIReport response code " + response.code());
                    // The HTTP reason phrase is the fallback message; an error body replaces it
                    // when present and readable.
                    String msg = response.message();

                    try {
                        if (response.errorBody() != null) {
                            msg = response.errorBody().string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (context != null) {
                        Toast.makeText(context, "Code: " + response.code() + ". " + msg, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<PBIResponse> call, Throwable t) {
                Log.e(TAG, "openPBIReport onFailure " + t.getMessage(), t);

                if (context != null) {
                    // Failures that produced no HTTP response have no status, so 0 is shown.
                    Toast.makeText(context, "Code: 0. " + t.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
