/*
 * Fetches the employees of one shop as a list and hands it to an EntitiesCallback. The shop route
 * from Routes is a format pattern that takes the shop id, and the request carries the owner's
 * token. There is no start or end callback, only onSuccess or onError, both on the main thread.
 */
package com.galrolin.caisse.asyncs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Lists the employees of a shop with the owner's access token. A null result means failure.
 */
public class ShopEmployeesAsyncTask extends AsyncTask<Void, Void, List<ShopEmployee>> {
    private Context appContext;
    private int shopId;
    private EntitiesCallback<ShopEmployee> callback;
    private String error;

    public ShopEmployeesAsyncTask(Context appContext, int shopId, EntitiesCallback<ShopEmployee> callback) {
        this.appContext = appContext;
        this.shopId = shopId;
        this.callback = callback;
    }

    @Override
    protected List<ShopEmployee> doInBackground(Void... params) {
        // String.format puts shopId into the pattern returned by
        // Routes.getUrlFor(ShopEmployee.class).
        String url = String.format(Routes.getUrlFor(ShopEmployee.class), shopId);
        // Requires a logged-in owner; getOwner() is dereferenced directly.
        String token = SessionManager.getOwner(appContext).getAccessToken();
        Map<String, String> headers = new HeadersBuilder().withToken(token).withJson().build();
        WSResponse response;
        try {
            response = WS.doRequest(url, "GET", null, headers, appContext);
        } catch (WSException e) {
            e.printStackTrace();
            error = appContext.getString(R.string.check_internet);
            return null;
        }
        if (response.getStatusCode() == 200) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ShopEmployee objects instead of untyped maps.
            Type listType = new TypeToken<List<ShopEmployee>>() {}.getType();
            return DeserializationHandler.gson.fromJson(response.getContent(), listType);
        }
        Log.e("SHOP_EMPLOYEES", (response.getContent() == null) ? "Response null" : response.getContent());
        // Every status other than 200 gets the same generic message; the body is only logged.
        error = appContext.getString(R.string.error_happen);
        return null;
    }

    @Override
    protected void onPostExecute(List<ShopEmployee> result) {
        // Both explicit null returns above set error before returning.
        if (result == null) {
            callback.onError(error);
        } else {
            callback.onSuccess(result);
        }
    }
}
