package com.galrolin.caisse.utils.WS;

import com.galrolin.caisse.utils.serialization.DeserializationHandler;

/**
 * Status code and body of one web-service call. Any status is a response; only transport
 * failures become a WSException.
 */
public class WSResponse {

    private int statusCode;
    private String content;

    public WSResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null when the server sent no body.
     */
    public String getContent() {
        return content;
    }

    /**
     * True for any 2xx status.
     */
    public boolean isSuccessfull() {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Reads the body with the shared Gson, so dates use the server format; no body gives null.
     */
    public <T> T getContentAs(Class<T> clazz) {
        return DeserializationHandler.gson.fromJson(content, clazz);
    }
}
