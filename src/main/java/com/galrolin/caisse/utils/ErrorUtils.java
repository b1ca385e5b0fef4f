/*
 * Reporting helpers: a generic error toast, and extraction of an error message from a JSON
 * response body.
 */
package com.galrolin.caisse.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ErrorUtils {

    public static void errorHappen(Context context) {
        Toast.makeText(context, context.getString(R.string.error_happen), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the "error" text of a body such as {"error":"Bad credentials"}; any other body gives
     * the fallback.
     */
    public static String readError(String content, String fallback) {
        // Null or malformed text, a non-object root such as [1], or an "error" value that is null
        // or an object all throw a RuntimeException here and end in the fallback.
        try {
            JsonObject object = new JsonParser().parse(content).getAsJsonObject();
            if (object.has("error")) {
                return object.get("error").getAsString();
            }
        } catch (RuntimeException e) {
            Log.e("ERROR_BODY", "Unreadable error body");
        }
        return fallback;
    }

}
