/*
 * Creates or updates one entity in the background, depending on whether an identifier was given. A
 * null identifier sends POST to the class route and expects 201 with the saved entity in the body.
 * Otherwise PUT goes to route/identifier and expects 204, returning the entity passed in. The JSON
 * body is the Gson tree of the entity, with fields named in childrenAsIds collapsed to ids and
 * addToBody extras layered on top. onPostExecute routes the result to onCreateSuccess,
 * onEditSuccess or onError, which is told which mode failed.
 */
package com.galrolin.caisse.asyncs.generic;

import android.content.Context;
import android.util.Log;

import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class SaveAsyncTask<T> extends GenericAsyncTask<T> {
    private String[] fieldsAsId;
    private T entity;
    private Integer identifier;
    /**
     * Same object as the inherited saveEntityCallback; only this field is read.
     */
    private SaveEntityCallback<T> listener;
    private boolean isEdit;

    public SaveAsyncTask(Context appContext, Class<T> clazz,
                         T entity, Integer identifier,
                         SaveEntityCallback<T> callback) {
        super(appContext, clazz, callback);
        this.identifier = identifier;
        this.entity = entity;
        this.listener = callback;
        // Fixed at construction, so the error callback reports the mode even when the request
        // never ran.
        this.isEdit = identifier != null;
    }

    @Override
    protected T doInBackground(Void... params) {

        String url = getUrl();
        // getUrl already set the error message
        if (url == null) return null;
        if (this.identifier == null) {
            return createEntity(url);
        } else {
            return updateEntity(url + "/" + this.identifier);
        }
    }

    private T updateEntity(String url) {
        if (!request("PUT", url)) return null;
        // Only 204 is success here; a 200 with a body is reported as an error carrying that body.
        if (204 == response.getStatusCode()) {
            // Returns the local entity unchanged, since a 204 has no body to read back.
            return this.entity;
        } else
            this.error = response.getContent();
        return null;
    }

    private String jsonEntity() {
        //Serialize bean
        JsonObject object = DeserializationHandler.gson.toJsonTree(entity).getAsJsonObject();
        if (this.fieldsAsId != null && this.fieldsAsId.length > 0)
            object = bindChildrenAsId(object);
        if (hasAdditionalParameters()) {
            // Extras are added after children are collapsed, so addToBody("shop", 9) overrides a
            // collapsed shop id with 9.
            for (String key : parameters.keySet())
                object.add(key, DeserializationHandler.gson.toJsonTree(this.parameters.get(key)));
        }

        String json = object.toString();
        Log.i(TAG + " JSON", json);
        return json;
    }

    /**
     * Example: {"shop":{"id":3,"name":"A"}} becomes {"shop":3}; a list of objects becomes a list
     * of ids, skipping items without an id; a primitive such as {"paymentMode":4} is kept as it is.
     * Listed fields absent from the JSON are ignored.
     */
    private JsonObject bindChildrenAsId(JsonObject object) {
        for (String fieldName : this.fieldsAsId) {
            if (object.has(fieldName)) {
                JsonElement element = object.get(fieldName);
                JsonElement id = null;
                if (element.isJsonArray()) {
                    id = new JsonArray();
                    JsonArray array = element.getAsJsonArray();
                    for (JsonElement elem : array) {
                        // Each array element must be a JSON object.
                        JsonObject child = elem.getAsJsonObject();
                        JsonArray ids = (JsonArray) id;
                        if (child.has("id"))
                            ids.add(child.get("id"));
                    }
                } else if (element.isJsonPrimitive()) {
                    id = element;
                } else {
                    JsonObject child = element.getAsJsonObject();
                    if (child.has("id")) {
                        id = child.get("id");
                    }
                }
                // Removing then adding moves the field to the end of the JSON; a child object
                // without an id becomes JSON null, since Gson stores a null element as JsonNull.
                object.remove(fieldName);
                object.add(fieldName, id);
            }
        }
        return object;
    }

    private Map<String, String> getHeaders() {
        HeadersBuilder headers = new HeadersBuilder()
                .withJson();
        headers.withToken(SessionManager.getSEAccessToken(appContext));
        return headers.build();
    }

    private T createEntity(String url) {
        if (!request("POST", url)) return null;
        if (201 == response.getStatusCode()) {
            // An empty 201 body makes Gson return null, which onPostExecute treats as an error
            // with error still null.
            return DeserializationHandler.gson.fromJson(response.getContent(), clazz);
        } else
            this.error = response.getContent();
        return null;
    }

    /**
     * Returns false only on a transport exception. A received failure response still returns true,
     * so the caller's status check sets the error from the body. Every unsuccessful response also
     * goes to the unauthorized handler.
     */
    private boolean request(String httpMethod, String url) {
        try {
            response = WS.doRequest(url, httpMethod,
                    jsonEntity(), getHeaders(), appContext);
        } catch (WSException e) {
            Log.e(TAG, e.getMessage());
            this.error = e.getMessage();
            return false;
        }
        if (!response.isSuccessfull()) {
            Log.e(TAG, "Response : " + response.getContent());
            this.httpUnauthorizedHandler.redirectOnLogin(response, appContext);
        }
        return true;
    }

    /**
     * Replaces any earlier list of fields; call it before execute.
     */
    public SaveAsyncTask<T> childrenAsIds(String... fields) {
        this.fieldsAsId = fields;
        return this;
    }

    @Override
    protected void onPostExecute(T result) {
        if (null == listener)
            return;
        if (result == null)
            this.listener.onError(this.isEdit, this.error);
        else if (isEdit)
            this.listener.onEditSuccess(result);
        else
            this.listener.onCreateSuccess(result);
    }
}
