/*
 * Builds traceability events for cart changes: emptying the cart, changing an article's quantity
 * and removing a payment mode. Each factory stamps the current time in whole seconds, sets the
 * type code and stores a Gson tree as detail. asJsonObject then wraps date, type, detail and, when
 * an order is attached, the order id into one JSON object.
 */
package com.galrolin.caisse.beans.dto;

import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Date;
import java.util.List;

public class TracabilityDto {
    /**
     * Type codes written into the type field; each factory sets exactly one of them.
     */
    public final static int TYPE_EMPTY_CART = 1;
    public final static int TYPE_UPDATE_CART_QUANTITY = 2;
    public final static int TYPE_UPDATE_PAYMENT_MODE = 3;
    /**
     * Seconds since the epoch, taken from milliseconds divided by 1000 with truncation, so 1234567
     * ms becomes 1234.
     */
    public long date;
    public int type;
    public JsonElement detail;
    /**
     * None of the factories set this; it is written to the JSON, as its id, only when it is
     * non-null.
     */
    public Order order;

    public static TracabilityDto buildUpdatePaymentMode(OrderPaymentMode paymentMode) {
        TracabilityDto tracabilityDto = new TracabilityDto();
        tracabilityDto.type = TracabilityDto.TYPE_UPDATE_PAYMENT_MODE;
        tracabilityDto.date = new Date().getTime() / 1000;

        JsonObject data = new JsonObject();
        data.add("mode", new JsonPrimitive(paymentMode.getPaymentMode()));
        data.add("amount", new JsonPrimitive(paymentMode.getAmount()));
        // The subtype is fixed as "removed" for every event this builder makes.
        data.add("subtype", new JsonPrimitive("removed"));
        // The credit note id is added only when the payment mode is tied to a credit note.
        if (paymentMode.getCreditNote() != null) {
            data.add("creditNote", new JsonPrimitive(paymentMode.getCreditNote().getId()));
        }

        tracabilityDto.detail = data;
        return tracabilityDto;
    }

    public static TracabilityDto buildEmptyCart(List<GenericItem> items) {
        TracabilityDto tracabilityDto = new TracabilityDto();
        tracabilityDto.date = new Date().getTime() / 1000;
        tracabilityDto.type = TracabilityDto.TYPE_EMPTY_CART;
        JsonArray detail = new JsonArray();
        // Only article items are recorded and other GenericItem kinds are skipped, so a cart with
        // no articles yields an empty array.
        for (GenericItem item : items) {
            if (item.isArticle()) {
                JsonObject data = new JsonObject();
                data.add("id", new JsonPrimitive(item.getId()));
                data.add("quantity", new JsonPrimitive(item.getQuantity()));
                data.add("price", new JsonPrimitive(item.getPrice()));
                detail.add(data);
            }
        }
        tracabilityDto.detail = detail;
        return tracabilityDto;
    }

    public static TracabilityDto buildUpdateQuantity(Article article, int previousQuantity) {
        TracabilityDto tracabilityDto = new TracabilityDto();
        tracabilityDto.date = new Date().getTime() / 1000;
        tracabilityDto.type = TracabilityDto.TYPE_UPDATE_CART_QUANTITY;

        JsonObject data = new JsonObject();
        data.add("id", new JsonPrimitive(article.getId()));
        data.add("quantity", new JsonPrimitive(article.getQuantity()));
        // The previous quantity comes from the caller, because article already holds the new
        // quantity.
        data.add("previousQuantity", new JsonPrimitive(previousQuantity));
        data.add("price", new JsonPrimitive(article.getPrice()));
        tracabilityDto.detail = data;
        return tracabilityDto;
    }


    public String toJson() {
        return asJsonObject().toString();
    }

    public JsonObject asJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("date", new JsonPrimitive(date));
        jsonObject.add("type", new JsonPrimitive(type));
        // detail is added as it is; Gson's JsonObject.add turns a null detail into JSON null.
        jsonObject.add("detail", detail);
        if (order != null) {
            jsonObject.add("order", new JsonPrimitive(order.getId()));
        }
        return jsonObject;
    }
}
