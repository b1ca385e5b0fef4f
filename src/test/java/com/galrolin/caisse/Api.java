/*
 * Sends HTTP requests to the test backend at its base URL and turns each reply into a Gson
 * element, leaving the response code in the shared status field. It also searches the mails the
 * backend recorded for links. owner signs up through call and then follows the mailed confirmation
 * link, so the signup must come first. shop builds on call with the owner's token.
 */
package com.galrolin.caisse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** Test helper: calls the backend stand-in directly, to set up what a job starts from and to read what it stored. */
public class Api {
    private final Backend backend;
    /**
     * Response code of the latest call; each call overwrites it, so read it before the next one.
     */
    public int status;

    public Api(Backend backend) {
        this.backend = backend;
    }

    public JsonElement call(String method, String path, String json, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
            // Redirects are not followed, so a 302 can be returned as its Location header instead
            // of the target page.
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            if (token != null)
                c.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = c.getResponseCode();
            // For codes of 400 and above, getInputStream throws, so the error stream is read
            // instead; it may be null.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null)
                in.transferTo(body);
            String text = body.toString(StandardCharsets.UTF_8);
            // A 302 yields its Location header as a JSON string, ignoring any body.
            if (status == 302)
                return new com.google.gson.JsonPrimitive(c.getHeaderField("Location"));
            try {
                // An empty body gives null, and text that Gson cannot parse comes back as a plain
                // JSON string.
                return text.isEmpty() ? null : JsonParser.parseString(text);
            } catch (RuntimeException notJson) {
                return new com.google.gson.JsonPrimitive(text);
            }
        } catch (Exception e) {
            // Failures are rethrown unchecked, so tests need not declare exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** The last link that the stand-in mailed whose text contains the given part. */
    public String mailedLink(String part) {
        List<String> mails = backend.mails();
        // A link runs from "http" to the next whitespace, so trailing punctuation stays in it.
        Pattern link = Pattern.compile("(http\\S+)");
        // Mails are scanned newest first, so a match in the latest mail wins. The result is null
        // when nothing matches.
        for (int i = mails.size() - 1; i >= 0; i--) {
            Matcher m = link.matcher(mails.get(i));
            while (m.find())
                if (m.group(1).contains(part))
                    return m.group(1);
        }
        return null;
    }

    /** Signs up an owner and confirms the email; returns the owner (with accessToken). */
    public JsonObject owner(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("firstname", "Marie");
        body.addProperty("lastname", "Durand");
        body.addProperty("email", email);
        body.addProperty("plainPassword", password);
        JsonObject owner = call("POST", "/services/employees?inapp=android", body.toString(), null).getAsJsonObject();
        // The confirmation link is absolute, and cutting off the base URL leaves the path that
        // call expects.
        call("GET", mailedLink("/confirm?").substring(backend.baseUrl().length()), null, null);
        return owner;
    }

    /** Creates a shop for the owner; returns it. */
    public JsonObject shop(String ownerToken, String name) {
        // The name is put into the JSON unescaped, so it must contain no quotes or backslashes.
        String shop = "{\"name\":\"" + name + "\",\"phone\":\"0102030405\",\"currency\":1,\"shopDomain\":1,"
                + "\"address\":{\"street\":\"1 rue de la Paix\",\"zipCode\":\"75002\",\"city\":\"Paris\"},"
                + "\"openingHours\":{},\"unusualClosures\":[]}";
        return call("POST", "/services/shops", shop, ownerToken).getAsJsonObject();
    }
}
