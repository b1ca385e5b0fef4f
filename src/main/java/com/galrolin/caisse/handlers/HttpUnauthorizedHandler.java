/*
 * Sends the user back to a login step when a web-service response has status 401 or 403.
 * redirectOnLogin acts only when the flag is true, the response is non-null and the context is an
 * Activity. It then opens shop selection if the session has no shop, or employee selection
 * otherwise. It passes a session-expired message to that screen and finishes the current activity.
 */
package com.galrolin.caisse.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galrolin.caisse.ChooseEmployeesActivity;
import com.galrolin.caisse.ChooseShopActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.WSResponse;

public class HttpUnauthorizedHandler {

    private Boolean shouldBeDisconnectedOnUnauthorized;

    public HttpUnauthorizedHandler(Boolean shouldBeDisconnectedOnUnauthorized) {
        this.shouldBeDisconnectedOnUnauthorized = shouldBeDisconnectedOnUnauthorized;
    }

    public void redirectOnLogin(WSResponse response, Context appContext) {

        // The flag is unboxed here, so it must be set to true or false, never null.
        if (!shouldBeDisconnectedOnUnauthorized) {
            return;
        }

        if (response == null) {
            return;
        }

        if (response.getStatusCode() != 401 && response.getStatusCode() != 403) {
            return;
        }

        if (appContext instanceof Activity) {
            Log.i("redirectWhenAuthorized", String.format("Unauthorized %d: redirect on login", response.getStatusCode()));

            final Activity activity = (Activity) appContext;
            Intent intent;

            if (SessionManager.getShop(appContext) == null) {
                intent = new Intent(activity, ChooseShopActivity.class);
            } else {
                intent = new Intent(activity, ChooseEmployeesActivity.class);
            }

            intent.putExtra("message", activity.getString(R.string.session_expired));
            activity.startActivity(intent);
            // Finishing the activity that received the error takes it off the back stack, so going
            // back after the redirect does not return to it.
            activity.finish();
        } else {
            Log.i("redirect", "appContext is not instance of Activity: " + appContext.getClass().toString());
        }
    }

    public void setShouldBeDisconnectedOnUnauthorized(Boolean shouldBeDisconnectedOnUnauthorized) {
        this.shouldBeDisconnectedOnUnauthorized = shouldBeDisconnectedOnUnauthorized;
    }
}
