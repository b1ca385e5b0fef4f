package com.galrolin.caisse.utils.WS;

import android.content.Context;
import android.util.Log;

import com.galrolin.caisse.utils.SessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP calls to the web services; run them off the UI thread. Every url goes through
 * Routes.resolve. Any HTTP status comes back as a WSResponse; only a call that cannot be made or
 * read throws WSException.
 */
public class WS {

    private static final String TAG = "WS";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final MediaType FORM = MediaType.parse(HeadersBuilder.FORM_URL_ENCODED);

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * params: null for no body; a String sent as is as the body (JSON, form, data URI), typed by
     * the Content-Type header; a Map sent URL-encoded, in the query string for GET and DELETE,
     * otherwise as a form body.
     */
    public static WSResponse doRequest(String url, String method, Object params,
                                       Map<String, String> headers, Context context) throws WSException {
        String httpMethod = method.toUpperCase(Locale.US);
        String target = Routes.resolve(url);
        boolean hasBody = !"GET".equals(httpMethod) && !"DELETE".equals(httpMethod);
        MediaType contentType = contentTypeOf(headers);

        RequestBody body = null;
        if (params instanceof Map) {
            String encoded = urlEncode((Map<?, ?>) params);
            if (hasBody) {
                body = RequestBody.create(contentType != null ? contentType : FORM, encoded.getBytes(UTF_8));
            } else if (!encoded.isEmpty()) {
                target += (target.contains("?") ? "&" : "?") + encoded;
            }
        } else if (params != null && hasBody) {
            body = RequestBody.create(contentType, params.toString().getBytes(UTF_8));
        }
        // POST, PUT and PATCH always carry a body, possibly empty.
        if (body == null && hasBody) {
            body = RequestBody.create(contentType, new byte[0]);
        }

        Request.Builder builder = new Request.Builder();
        try {
            builder.url(target);
        } catch (IllegalArgumentException e) {
            throw new WSException("Malformed url " + target, e);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        builder.method(httpMethod, body);

        Response response = null;
        try {
            response = getClient().newCall(builder.build()).execute();
            ResponseBody responseBody = response.body();
            String content = responseBody == null ? null : responseBody.string();
            if (content != null && content.isEmpty()) {
                content = null;
            }
            Log.d(TAG, String.format("%s %s : %d", httpMethod, target, response.code()));
            return new WSResponse(response.code(), content);
        } catch (IOException e) {
            Log.e(TAG, String.format("%s %s : %s", httpMethod, target, e.toString()));
            throw new WSException(e.getMessage(), e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public static WSResponse get(String url, HashMap<String, String> headers, Context context) throws WSException {
        return doRequest(url, "GET", null, headers, context);
    }

    /**
     * Authorized with the token of the shop employee in session.
     */
    public static WSResponse delete(String url, Context context) throws WSException {
        Map<String, String> headers = new HeadersBuilder()
                .withToken(SessionManager.getSEAccessToken(context))
                .build();
        return doRequest(url, "DELETE", null, headers, context);
    }

    /**
     * Token and JSON content type.
     */
    public static HashMap<String, String> buildHeaders(String token) {
        return new HashMap<>(new HeadersBuilder().withToken(token).withJson().build());
    }

    private static MediaType contentTypeOf(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (HeadersBuilder.CONTENT_TYPE.equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                return MediaType.parse(header.getValue());
            }
        }
        return null;
    }

    /**
     * Example: {q=pain au chocolat, customerId=3} gives q=pain+au+chocolat&customerId=3; null
     * values are left out.
     */
    private static String urlEncode(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
