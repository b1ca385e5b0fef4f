/*
 * Runs one web-service request off the main thread and hands the response to a listener on the
 * main thread. The constructor supplies the URL, the method and an optional body. Headers either
 * come from setHeaders or are built in doInBackground from a token and a JSON flag. Both setters
 * return the task itself so they can be chained, and they must be called before execute, because
 * doInBackground reads the fields once it starts.
 */
package com.galrolin.caisse.asyncs.generic;

import android.content.Context;
import android.os.AsyncTask;

import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;

import java.util.Map;

public class SimpleAsyncTask extends AsyncTask<Void, Void, WSResponse> {

    private Context context;
    private String url;
    private String method;
    /**
     * Request body, null when the four-argument constructor is used; a non-null value also makes
     * the built headers declare JSON.
     */
    private Object params;
    private OnResponseListener listener;
    private Map<String, String> headers;
    /**
     * Used instead of the session's access token when headers are built; it has no effect once
     * explicit headers are set.
     */
    private String customToken;

    public interface OnResponseListener {
        void onResponse(WSResponse response);
    }

    public SimpleAsyncTask(Context context, String url, String method, OnResponseListener listener) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.listener = listener;
    }

    public SimpleAsyncTask(Context context, String url, String method, Object params, OnResponseListener listener) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected WSResponse doInBackground(Void... voids) {
        Map<String, String> headers = provideHeaders();

        WSResponse response = null;
        try {
            response = WS.doRequest(url, method, params, headers, context);
        } catch (WSException e) {
            e.printStackTrace();
            // On failure the listener still gets called, with the response the exception carries
            // (status 0 and no body when the server was not reached).
            response = e.getResponse();
        }

        return response;
    }

    /**
     * Explicit headers win outright, so a caller passing its own map must put any token and
     * content type in it. Otherwise the builder gets the custom token when set, else the session
     * token from SessionManager, and a JSON flag when params is non-null.
     */
    private Map<String, String> provideHeaders() {
        if (headers != null) {
            return headers;
        } else {
            HeadersBuilder hb = new HeadersBuilder();
            if (this.customToken != null) {
                hb.withToken(this.customToken);
            } else {
                hb.withToken(SessionManager.getSEAccessToken(context));
            }
            if (params != null) {
                hb.withJson();
            }
            return hb.build();
        }
    }

    public SimpleAsyncTask setCustomToken(String token) {
        this.customToken = token;
        return this;
    }

    /**
     * Runs on the main thread with whatever doInBackground returned, including a response taken
     * from an exception; listener is called without a null check, so one must be given.
     */
    @Override
    protected void onPostExecute(WSResponse response) {
        listener.onResponse(response);
    }

    public SimpleAsyncTask setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }
}
