/*
 * Receives one request's parsed reply or its error.
 */
package com.pelrorex.livecricketbettingg.network;

import com.android.volley.VolleyError;

public interface ResponseCallback<T> {
    void onSuccess(T response);

    void onError(VolleyError error);
}
