/*
 * Fetches a single entity by id in the background and reports it through the EntityCallback held
 * by GenericAsyncTask. doInBackground builds the URL, appends any query strings added with
 * addQueryString, sends a GET with the SE token and deserializes a 200 body. onPostExecute sends a
 * non-null entity to onSuccess and null to onError with the stored message.
 */
package com.galrolin.caisse.asyncs.generic;

import android.content.Context;
import android.util.Log;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonParseException;

import java.util.Map;

public class FindOneAsyncTask<T> extends GenericAsyncTask<T> {

    protected static final String TAG = "findOneAsync";
    private Integer id;
    private String url;
    /**
     * Hides the inherited error field; getUrl writes the inherited one, so this class sets its own
     * copy on each failure it reports.
     */
    private String error;

    public FindOneAsyncTask(Class<T> clazz, Integer id, Context context, EntityCallback<T> callback) {
        super(context, clazz, callback);
        this.id = id;
    }

    @Override
    protected T doInBackground(Void... params) {
        // Null unless setFullUrl was called; a full URL is used as given, without the id appended.
        if (this.url == null) {
            this.url = getUrl();
            if (this.url == null) {
                error = String.format("URL_DETAILS is null for class %s", clazz.toString());
                Log.e(TAG, error);
                return null;
            }
            // Example: route R and id 7 give R/7, and with addQueryString("embed","shop") the
            // query step below makes it R/7?embed=shop.
            this.url += "/" + this.id;
        }
        // Auth type
        String token = SessionManager.getSEAccessToken(appContext);
        Map<String, String> headers = new HeadersBuilder().withToken(token).withJson().build();
        this.url = queryString(this.url);
        try {
            response = WS.doRequest(this.url, "GET", null, headers, appContext);
        } catch (WSException e) {
            Log.e(TAG, e.getMessage());
            error = e.getMessage();
            return null;
        }
        // Statuses other than 200, 401 and 404 return null without setting error, so onError may
        // get null.
        switch (response.getStatusCode()) {
            case 200:
                return deserialize();
            case 401:
                error = appContext.getString(R.string.token_invalid);
                httpUnauthorizedHandler.redirectOnLogin(response, appContext);
                break;
            case 404:
                error = String.format("Resource not found for %s", this.url);
                Log.e(TAG, error);
                break;
        }
        return null;
    }

    /**
     * The whole body is one object of clazz; an empty body makes Gson return null, which ends in
     * onError, as does a body that is not such JSON (with the parser's message).
     */
    private T deserialize() {
        try {
            return DeserializationHandler.gson.fromJson(response.getContent(), clazz);
        } catch (JsonParseException e) {
            error = e.getMessage();
            return null;
        }
    }

    @Override
    public WSResponse getResponse() {
        return response;
    }

    /**
     * Bypasses both the route lookup and the id suffix; it must be set before execute.
     */
    public FindOneAsyncTask<T> setFullUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected void onPostExecute(T entity) {
        if (null != entity) {
            this.entityCallback.onSuccess(entity);
        } else {
            this.entityCallback.onError(this.error);
        }
    }
}
