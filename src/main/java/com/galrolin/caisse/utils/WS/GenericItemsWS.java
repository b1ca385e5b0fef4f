package com.galrolin.caisse.utils.WS;

import android.content.Context;
import android.util.Log;

import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.dto.GlobalSearchDto;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom grid and global search of the shop employee in session. Items are read as the
 * GenericItem subclass named by their "type". A refused call (non-2xx) throws WSException
 * carrying the response, so callers can send the user back to login on 401 or 403.
 */
public class GenericItemsWS {

    private static final String TAG = "GenericItemsWS";
    private static final String SERVICES_URL = Routes.BASE + "/api/v2/pos/";
    private static final String CUSTOM_GRID_URL = SERVICES_URL + "custom-grid";
    private static final String CUSTOM_GRID_CACHE_KEY = "CUSTOM_GRID";

    /**
     * The grid kept in MemoryCache, or fetched when none is cached.
     */
    @SuppressWarnings("unchecked")
    public static List<GenericItem> findAllCustomGrid(Context context) throws WSException {
        if (MemoryCache.has(CUSTOM_GRID_CACHE_KEY)) {
            return new ArrayList<>((List<GenericItem>) MemoryCache.get(CUSTOM_GRID_CACHE_KEY));
        }
        return refreshCustomGrid(context);
    }

    /**
     * Always fetches the grid, and caches it.
     */
    public static List<GenericItem> refreshCustomGrid(Context context) throws WSException {
        WSResponse response = request(context, CUSTOM_GRID_URL, "GET", null);
        try {
            return new ArrayList<>(bindGenericItems(response.getContent(), CUSTOM_GRID_CACHE_KEY, false));
        } catch (JsonParseException e) {
            throw new WSException("Malformed custom grid: " + e.getMessage(), response);
        }
    }

    /**
     * json is the grid as the app writes it (new Gson() of the item list); once saved it replaces
     * the cached grid.
     */
    public static Boolean saveCustomGrid(Context context, String json) throws WSException {
        request(context, CUSTOM_GRID_URL, "PUT", json);
        bindGenericItems(json, CUSTOM_GRID_CACHE_KEY, true);
        return true;
    }

    /**
     * path is relative to the POS services, e.g. "global-search/pain"; the answer holds the
     * discounts, articles, categories and actions found, returned in that order.
     */
    public static List<GenericItem> findAsGenericsFromServices(Context context, String path) throws WSException {
        WSResponse response = request(context, SERVICES_URL + path, "GET", null);
        GlobalSearchDto dto;
        try {
            dto = DeserializationHandler.gson.fromJson(response.getContent(), GlobalSearchDto.class);
        } catch (JsonParseException e) {
            throw new WSException("Malformed search result: " + e.getMessage(), response);
        }
        return dto == null ? new ArrayList<GenericItem>() : dto.toItems();
    }

    /**
     * Reads a JSON array of items, each as the class of its "type" (name such as "ARTICLE", or
     * code 1 to 4); items of unknown type are skipped. appJson tells that the app wrote the JSON
     * with a plain Gson (cart, grid being saved) rather than the server, so it is read the same
     * way. With a cacheKey the items are also kept in MemoryCache under it. A null json gives an
     * empty list; anything but an array throws JsonParseException.
     */
    public static List<GenericItem> bindGenericItems(String json, String cacheKey, boolean appJson) {
        List<GenericItem> items = new ArrayList<>();
        if (json != null) {
            JsonElement root = new JsonParser().parse(json);
            if (!root.isJsonArray()) {
                throw new JsonParseException("Expected an array of items: " + json);
            }
            Gson gson = appJson ? new Gson() : DeserializationHandler.gson;
            JsonArray array = root.getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                GenericItem.TYPE type = typeOf(object.get("type"));
                if (type == null) {
                    Log.e(TAG, "Item of unknown type skipped: " + object);
                    continue;
                }
                Class<GenericItem> clazz = type.getJavaClass();
                items.add(gson.fromJson(object, clazz));
            }
        }
        if (cacheKey != null) {
            MemoryCache.put(cacheKey, items);
        }
        return items;
    }

    private static GenericItem.TYPE typeOf(JsonElement type) {
        if (type == null || !type.isJsonPrimitive()) {
            return null;
        }
        if (type.getAsJsonPrimitive().isNumber()) {
            return GenericItem.TYPE.fromInteger(type.getAsInt());
        }
        try {
            return GenericItem.TYPE.valueOf(type.getAsString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static WSResponse request(Context context, String url, String method, String body) throws WSException {
        HeadersBuilder headers = new HeadersBuilder().withToken(SessionManager.getSEAccessToken(context));
        if (body != null) {
            headers.withJson();
        }
        WSResponse response = WS.doRequest(url, method, body, headers.build(), context);
        if (!response.isSuccessfull()) {
            throw new WSException(String.format("%s %s answered %d: %s", method, url,
                    response.getStatusCode(), response.getContent()), response);
        }
        return response;
    }
}
