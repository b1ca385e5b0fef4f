/*
 * Fetches the list of shop domains from the admin service with the owner's access token and
 * delivers it to an EntitiesCallback. doInBackground performs a GET and parses the JSON body with
 * the shared Gson instance. onPostExecute sends any null result to onError with the stored
 * message.
 */
package com.galrolin.caisse.asyncs.shop;

import android.content.Context;
import android.os.AsyncTask;

import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.beans.business.ShopDomain;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class ShopDomainsAsyncTask extends AsyncTask<Void, Void, List<ShopDomain>> {
    Context appContext;
    EntitiesCallback<ShopDomain> callback;
    /**
     * Message of the caught WSException; it stays null when the server answers with a status other
     * than 200, so onError then receives null.
     */
    String error;

    public ShopDomainsAsyncTask(EntitiesCallback<ShopDomain> callback, Context appContext) {
        this.callback = callback;
        this.appContext = appContext;
    }

    @Override
    protected List<ShopDomain> doInBackground(Void... voids) {
        // Reads the owner's access token from SessionManager, so an owner must be logged in before
        // execute.
        HashMap<String, String> headers = WS.buildHeaders(SessionManager.getOwner(appContext).getAccessToken());

        WSResponse response = null;
        try {
            response = WS.get("https://admin.vendor-pos.example/services/shop-domains", headers, appContext);
        } catch (WSException e) {
            e.printStackTrace();
            error = e.getMessage();
            return null;
        }
        if (response.getStatusCode() == 200) {
            // The anonymous TypeToken subclass keeps the generic List<ShopDomain> type, so Gson
            // builds ShopDomain elements rather than untyped maps.
            Type listType = new TypeToken<List<ShopDomain>>() {}.getType();
            return DeserializationHandler.gson.fromJson(response.getContent(), listType);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<ShopDomain> result) {
        if (result == null) {
            callback.onError(error);
        } else {
            callback.onSuccess(result);
        }
    }
}
