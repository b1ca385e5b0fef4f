/*
 * Base for tasks that work on one entity of a given class, holding the state they share: context,
 * entity class, the callback chosen by the constructor used, the last response, a map of body
 * extras, a query-string map and an unauthorized handler. Subclasses resolve their route with
 * getUrl, decorate it with queryString and merge body extras after checking
 * hasAdditionalParameters. The builder methods must be called before execute, since doInBackground
 * reads these maps.
 */
package com.galrolin.caisse.asyncs.generic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrolin.caisse.asyncs.callback.DeleteEntityCallback;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.handlers.HttpUnauthorizedHandler;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class GenericAsyncTask<T> extends AsyncTask<Void, Void, T> {
    protected Context appContext;
    protected EntityCallback<T> entityCallback;
    protected SaveEntityCallback<T> saveEntityCallback;
    protected DeleteEntityCallback deleteEntityCallback;
    protected Class<T> clazz;
    protected WSResponse response;
    protected Map<String, Object> parameters = new HashMap<>();
    protected Map<String, String> queryString = new HashMap<>();
    /**
     * Built with true by default; setShouldBeDisconnectedOnUnauthorized changes it for this task
     * only.
     */
    protected HttpUnauthorizedHandler httpUnauthorizedHandler = new HttpUnauthorizedHandler(true);
    protected String error;
    protected static String TAG = "GenericAsync";

    private GenericAsyncTask() {
    }

    protected GenericAsyncTask(Context appContext, Class<T> clazz, EntityCallback<T> callback) {
        this();
        this.appContext = appContext;
        this.clazz = clazz;
        this.entityCallback = callback;
    }

    protected GenericAsyncTask(Context appContext, Class<T> clazz, SaveEntityCallback<T> callback) {
        this();
        this.appContext = appContext;
        this.clazz = clazz;
        this.saveEntityCallback = callback;
    }

    public WSResponse getResponse() {
        return response;
    }

    /**
     * Besides returning null for a class with no route, it sets the error field as a side effect.
     */
    protected String getUrl() {
        String url = Routes.getUrlFor(clazz);
        if (url == null) {
            error = String.format("URL is null for class %s", clazz.toString());
            Log.e(TAG, error);
            return null;
        }
        return url;
    }

    /**
     * SaveAsyncTask serializes these values with Gson and adds them after the entity's own fields,
     * replacing any field of the same name.
     */
    public GenericAsyncTask<T> addToBody(String key, Object value) {
        this.parameters.put(key, value);
        return this;
    }

    protected boolean hasAdditionalParameters() {
        return !parameters.isEmpty();
    }

    /**
     * Use this method to set if the user should be disconnected automatically
     * on an unauthorized response
     *
     * @param shouldBeDisconnected boolean to disconnection
     */
    public void setShouldBeDisconnectedOnUnauthorized(Boolean shouldBeDisconnected) {
        this.httpUnauthorizedHandler.setShouldBeDisconnectedOnUnauthorized(shouldBeDisconnected);
    }

    public GenericAsyncTask<T> addQueryString(String key, String value) {
        this.queryString.put(key, value);
        return this;
    }

    /**
     * Example: R with a=1 and b=2 gives R?a=1&b=2; if R already contains '?', every pair starts
     * with '&'. HashMap order decides the order of the pairs, and values are inserted as given.
     */
    protected String queryString(String url) {
        for (String paramName : queryString.keySet()) {
            String paramValue = queryString.get(paramName);
            String queryStringChar = "?";
            if (url.contains(queryStringChar))
                queryStringChar = "&";
            url += String.format("%s%s=%s", queryStringChar, paramName, paramValue);
        }
        return url;
    }
}
