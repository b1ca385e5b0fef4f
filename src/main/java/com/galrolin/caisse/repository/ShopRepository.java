/*
 * Fetches the account's shops, sending the token given by the caller through setCustomToken.
 * getShops parses the whole list, and getActiveShops filters it through getShops.
 */
package com.galrolin.caisse.repository;

import android.content.Context;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShopRepository {

    Context context;

    public ShopRepository(Context context) {
        this.context = context;
    }

    /**
     * Keeps only shops that are not read-only, in their original order. If every shop is
     * read-only, the callback gets an empty list.
     */
    public void getActiveShops(String token, final EntitiesCallback<Shop> callback) {
        this.getShops(token, new EntitiesCallback<Shop>() {
            @Override
            public void onError(String errMessage) {
                callback.onError(errMessage);
            }

            @Override
            public void onSuccess(List<Shop> entities) {
                List<Shop> shops = new ArrayList<>();

                for (Shop shop : entities) {
                    if (!shop.isReadonly()) {
                        shops.add(shop);
                    }
                }

                callback.onSuccess(shops);
            }
        });
    }

    public void getShops(String token, final EntitiesCallback<Shop> callback) {
        SimpleAsyncTask task = new SimpleAsyncTask(
                context, "https://admin.cashdesk.example/services/shops", "GET",
                new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse response) {
                        if (response.isSuccessfull()) {
                            // A TypeToken is needed because the generic List element type cannot
                            // be passed to Gson as a class.
                            Type type = new TypeToken<List<Shop>>(){}.getType();
                            List<Shop> entities =  DeserializationHandler.gson.fromJson(response.getContent(), type);
                            callback.onSuccess(entities);
                        }
                        else {
                            // 403 means the account's e-mail is not confirmed yet
                            if (403 == response.getStatusCode()) {
                                callback.onError(context.getString(R.string.email_not_confirmed));
                                // The return stops the generic message below from being sent as a
                                // second error.
                                return;
                            }

                            // Any other failure gets this fixed message, and the response body is
                            // discarded.
                            callback.onError("Unable to retrieve shops");
                        }
                    }
                }
        );

        // setCustomToken returns the task, so execute can be chained to it.
        task.setCustomToken(token).execute();
    }
}
