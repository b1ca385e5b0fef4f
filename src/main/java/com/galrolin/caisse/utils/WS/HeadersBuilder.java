/*
 * Chained calls collect request headers, and build() hands them to WS.doRequest, which sends each
 * non-null value and reads the Content-Type entry back to type the request body.
 */
package com.galrolin.caisse.utils.WS;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds request headers; the last content type set wins.
 */
public class HeadersBuilder {

    public static final String AUTHORIZATION = "Authorization";
    public static final String CONTENT_TYPE = "Content-Type";

    public static final String JSON = "application/json; charset=utf-8";
    public static final String TEXT_PLAIN = "text/plain; charset=utf-8";
    public static final String FORM_URL_ENCODED = "application/x-www-form-urlencoded";

    /**
     * A LinkedHashMap keeps headers in the order they were first added; setting a key again keeps
     * its first position but takes the new value.
     */
    private Map<String, String> headers = new LinkedHashMap<>();

    /**
     * A null token, e.g. no employee in session, adds no Authorization header.
     */
    public HeadersBuilder withToken(String token) {
        if (token != null) {
            headers.put(AUTHORIZATION, "Bearer " + token);
        }
        return this;
    }

    public HeadersBuilder withJson() {
        headers.put(CONTENT_TYPE, JSON);
        return this;
    }

    public HeadersBuilder withTextPlain() {
        headers.put(CONTENT_TYPE, TEXT_PLAIN);
        return this;
    }

    public HeadersBuilder withFormUrlEncoded() {
        headers.put(CONTENT_TYPE, FORM_URL_ENCODED);
        return this;
    }

    public Map<String, String> build() {
        // Returns a copy, so later calls on this builder cannot change a map that was already
        // handed out.
        return new LinkedHashMap<>(headers);
    }
}
