/*
 * Deletes one entity on the server in the background and reports through a DeleteEntityCallback.
 * doInBackground builds the route for the given class plus the id, issues the delete and leaves a
 * message in the error field on any failure. onPostExecute then picks onDeleteSuccess or
 * onDeleteError from the Boolean result.
 */
package com.galrolin.caisse.asyncs.generic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrolin.caisse.asyncs.callback.DeleteEntityCallback;
import com.galrolin.caisse.handlers.HttpUnauthorizedHandler;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;

public class DeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DeleteAsyncTask";
    private Context appContext;
    private DeleteEntityCallback callback;
    private Class clazz;
    private String error;
    private Integer id;

    public DeleteAsyncTask(Class clazz, Context appContext,
                           Integer id, DeleteEntityCallback callback) {
        this.clazz = clazz;
        this.appContext = appContext;
        this.callback = callback;
        this.id = id;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = Routes.getUrlFor(clazz);
        if (url == null) {
            error = String.format("URL is null for class %s", clazz.toString());
            Log.e(TAG, error);
            return false;
        }
        // For route R and id 7 the request goes to R/7.
        url = url + "/" + id;
        WSResponse response;
        try {
            response = WS.delete(url, appContext);
        } catch (WSException e) {
            error = e.getMessage();
            Log.e(TAG, e.getMessage());
            return false;
        }
        // success only if 204
        if (204 == response.getStatusCode()) {
            return true;
        } else {
            // Redirect to login if the response is unauthorized
            new HttpUnauthorizedHandler(true).redirectOnLogin(response, appContext);
            error = response.getContent();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isDeleted) {
        if (isDeleted) {
            this.callback.onDeleteSuccess();
        } else {
            this.callback.onDeleteError(this.error);
        }
    }
}
