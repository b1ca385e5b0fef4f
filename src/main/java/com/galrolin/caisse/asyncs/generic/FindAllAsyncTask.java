/*
 * Fetches a list of entities of one class in the background and hands it to an EntitiesCallback.
 * The URL comes from Routes at construction and can be changed with append or setFullUrl.
 * doInBackground reads the query parameters, the custom token and the URL, so these setters must
 * run before execute. doInBackground sends a GET, turns a 200 body into a list through deserialize
 * and stores an error message otherwise; onPostExecute chooses onSuccess for any non-null list and
 * onError for null.
 */
package com.galrolin.caisse.asyncs.generic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.handlers.HttpUnauthorizedHandler;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindAllAsyncTask<T> extends AsyncTask<Void, Void, List<T>> {
    private static final String TAG = "findAllAsync";
    private Context appContext;
    private EntitiesCallback<T> listener;
    private Class<T> clazz;
    private String error;
    private String customAccessToken;
    /**
     * Starts empty; the second constructor and setParameters replace it with the caller's map,
     * which addParam then writes into.
     */
    private Map<String, String> parameters = new HashMap<>();
    private String url;
    private WSResponse response;
    protected HttpUnauthorizedHandler httpUnauthorizedHandler = new HttpUnauthorizedHandler(true);

    private FindAllAsyncTask() {

    }

    public FindAllAsyncTask(Class<T> clazz, Context appContext,
                            EntitiesCallback<T> listener) {
        this();
        this.listener = listener;
        this.appContext = appContext;
        this.clazz = clazz;
        // A class without a route leaves url null, and unless append or setFullUrl changes it,
        // doInBackground fails before any request.
        this.url = Routes.getUrlFor(clazz);
    }

    public FindAllAsyncTask(Class<T> clazz, Context appContext,
                            Map<String, String> parameters,
                            EntitiesCallback<T> listener) {
        this();
        this.clazz = clazz;
        this.appContext = appContext;
        this.listener = listener;
        this.parameters = parameters;
        this.url = Routes.getUrlFor(clazz);
    }

    @Override
    protected List<T> doInBackground(Void... params) {
        if (url == null) {
            this.error = String.format("URL_DETAILS is null for class %s", clazz.toString());
            Log.e(TAG, this.error);
            return null;
        }
        // Custom token if set, otherwise SE token
        String token = customAccessToken == null
                ? SessionManager.getSEAccessToken(appContext) : customAccessToken;
        Map<String, String> headers = new HeadersBuilder().withToken(token).withJson().build();
        try {
            response = WS.doRequest(url, "GET", parameters, headers, appContext);
        } catch (WSException e) {
            Log.e(TAG, e.getMessage());
            this.error = e.getMessage();
            return null;
        }
        // Statuses other than 200, 401 and 404 return null without this method setting error, so
        // onError may receive null.
        switch (response.getStatusCode()) {
            case 200:
                return deserialize();
            case 401:
                this.httpUnauthorizedHandler.redirectOnLogin(response, appContext);
                this.error = this.appContext.getString(R.string.token_invalid);
                break;
            case 404:
                this.error = String.format("Resource not found for %s", url);
                Log.e(TAG, this.error);
                break;
        }
        return null;
    }

    /**
     * Invalid JSON, or JSON that is not an array, yields an empty list rather than null, so the
     * caller sees success.
     */
    private List<T> deserialize() {
        List<T> objects = new ArrayList<>();
        JsonArray blocs;
        try {
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(response.getContent());
            blocs = root.getAsJsonArray();
        } catch (JsonParseException | IllegalStateException e) {
            // IllegalStateException: an empty body or an object, not an array
            Log.e("JSON", e.toString());
            return objects;
        }
        for (int i = 0; i < blocs.size(); i++) {
            // Each array element must be a JSON object; it is written back to text and parsed
            // again by the shared Gson into clazz.
            JsonObject objectAsJSON = blocs.get(i).getAsJsonObject();
            objects.add(DeserializationHandler.gson.fromJson(objectAsJSON.toString(), this.clazz));
        }
        return objects;
    }

    @Override
    protected void onPostExecute(List<T> objects) {
        if (null != objects) {
            this.listener.onSuccess(objects);
        } else {
            this.listener.onError(this.error);
        }
    }

    /**
     * Appends to the route resolved at construction, so R plus /active gives R/active; call it
     * before execute.
     */
    public FindAllAsyncTask<T> append(String suffix) {
        this.url += suffix;
        return this;
    }

    /**
     * Replaces the route entirely, so later append calls extend this URL instead.
     */
    public FindAllAsyncTask<T> setFullUrl(String url) {
        this.url = url;
        return this;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Writes into whatever map is current, including a map passed in by the caller.
     */
    public FindAllAsyncTask<T> addParam(String key, String value) {
        this.parameters.put(key, value);
        return this;
    }

    /**
     * Overrides the session's SE token for this task only; null falls back to the session token.
     */
    public FindAllAsyncTask<T> setCustomToken(String token) {
        this.customAccessToken = token;
        return this;
    }

    /**
     * Null until doInBackground has received a response; useful after onPostExecute to inspect the
     * status or body.
     */
    public WSResponse getResponse() {
        return response;
    }
}
