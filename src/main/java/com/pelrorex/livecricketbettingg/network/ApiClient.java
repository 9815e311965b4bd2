/*
 * Sends requests to the betting API through the shared Volley queue and reports each reply as a
 * parsed JSONObject or as a VolleyError. The token is read once from the package-named preferences
 * when the client is built. sendRequest adds the token to a GET as a query parameter, and
 * postRequest adds it to the form fields of a POST to API_URL. Both then go through send.
 */
package com.pelrorex.livecricketbettingg.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelrorex.livecricketbettingg.StartActivity;
import com.pelrorex.livecricketbettingg.util.ApiConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the betting API's requests through Volley. Each one carries the device token that
 * StartActivity keeps, so that the server knows the user.
 */
public class ApiClient {
    private final RequestQueue requestQueue;
    private final String token;

    public ApiClient(Context context) {
        requestQueue = StartActivity.VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();
        // Read only here, so a token stored after this client is built is not sent by it. With no
        // stored token, an empty string is sent.
        token = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(ApiConstants.TOKEN_KEY, "");
    }

    public void sendRequest(String url, ResponseCallback<JSONObject> callback) {
        // Example: a URL ending in "?action=profile" gets "&token=" and the stored token appended.
        url = Uri.parse(url).buildUpon().appendQueryParameter("token", token).build().toString();
        send(Request.Method.GET, url, null, callback);
    }

    public void postRequest(Map<String, String> params, ResponseCallback<JSONObject> callback) {
        // Puts the token into the caller's own map, which then becomes the POST body.
        params.put("token", token);
        send(Request.Method.POST, ApiConstants.API_URL, params, callback);
    }

    private void send(int method, String url, final Map<String, String> params, final ResponseCallback<JSONObject> callback) {
        requestQueue.add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    // A body that is not JSON reaches onError as a ParseError, so onSuccess only
                    // ever gets a parsed object.
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    callback.onError(new ParseError(e));
                    return;
                }
                callback.onSuccess(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error replies, such as a 500, arrive here.
                callback.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The form fields for a POST; null for the GET requests made by sendRequest.
                return params;
            }
        });
    }
}
