/*
 * Sends order data to the server. incrementPrintCount PUTs to the order's print-count route and
 * only logs failures. saveOrder builds the JSON body by hand, replacing nested objects with their
 * ids, and hands it to SaveAsyncTask.
 */
package com.galrolin.caisse.repository;

import android.content.Context;
import android.util.Log;

import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.asyncs.generic.SaveAsyncTask;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.OrderArticle;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.beans.order.PaymentMode;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class OrderRepository {

    private Context context;

    public OrderRepository(Context context) {
        this.context = context;
    }

    public void incrementPrintCount(final Integer orderId) {
        String url = Routes.getUrlFor(Order.class) + "/" + orderId + "/print-count/increment";

        SimpleAsyncTask updatePrintCountRequest = new SimpleAsyncTask(
                context, url, "PUT",
                new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse response) {
                        // No callback is involved. Success is silent, and a failure is logged
                        // under tag "order" with a fixed text when the body is null.
                        if (!response.isSuccessfull()) {
                            String content = response.getContent();
                            String error = content == null ? "no response content" : content;
                            Log.e("order", error);
                        }
                    }
                }
        );

        updatePrintCountRequest.execute();
    }

    public void saveOrder(final Order order, final SaveEntityCallback<Order> callback) {
        // Body fields are added to the saver below, and execute is called only after all of them
        // are in place.
        SaveAsyncTask<Order> saver = new SaveAsyncTask<>(context, Order.class, order, null, callback);

        JsonArray orderArticles = new JsonArray();

        // Each line sends only a quantity and an article id. For example, 2 of article 15 gives
        // {"quantity":2,"article":15}.
        for (OrderArticle orderArticle : order.getOrderArticles()) {
            JsonObject orderArticleObject = new JsonObject();
            orderArticleObject.addProperty("quantity", orderArticle.getQuantity());
            orderArticleObject.addProperty("article", orderArticle.getArticle().getId());

            if (orderArticle.getArticle().needManualAmount()) {
                // The price is sent only for articles whose amount is entered by hand, and it is
                // taken from the article's current price.
                orderArticleObject.addProperty("variablePrice", orderArticle.getArticle().getPrice());
            }

            orderArticles.add(orderArticleObject);
        }

        saver.addToBody("orderArticles", orderArticles);

        // When no sale option is set, the saleOption field is left out of the body.
        if (order.getSaleOption() != null) {
            saver.addToBody("saleOption", order.getSaleOption().getId());
        }

        JsonArray orderPaymentModes = new JsonArray();

        for (OrderPaymentMode payment : order.getOrderPaymentModes()) {
            JsonObject paymentObject = new JsonObject();
            paymentObject.addProperty("mode", payment.getPaymentMode());
            paymentObject.addProperty("amount", payment.getAmount());

            // Payments by credit note also carry the credit note's id, so getCreditNote must be
            // non-null for those payments.
            if (payment.getPaymentMode().intValue() == PaymentMode.CREDIT_NOTE) {
                paymentObject.addProperty("creditNote", payment.getCreditNote().getId());
            }

            orderPaymentModes.add(paymentObject);
        }

        saver.addToBody("orderPaymentModes", orderPaymentModes);

        saver.execute();
    }
}
