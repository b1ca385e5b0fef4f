/*
 * Logs the owner in by sending a POST with a small JSON body to a fixed login route, with no token
 * since the owner has none yet. A 200 body becomes the Employee passed to onLoginSuccess; any
 * other outcome stores a message in error, which onPostExecute hands to onLoginError. The listener
 * sees start, one outcome, then end, all on the main thread.
 */
package com.galrolin.caisse.asyncs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.utils.ErrorUtils;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Posts the owner's email and password to the login route. On 200 the body is the owner, with
 * its access token.
 */
public class LoginOwnerAsyncTask extends AsyncTask<Void, Void, Employee> {
    private static final String URL = "https://admin.pos-service.example/services/login";
    private Context appContext;
    private OnLoginOwnerListener listener;
    /**
     * error is written on the background thread and read in onPostExecute; email and password are
     * fixed at construction.
     */
    private String error, email, password;

    public interface OnLoginOwnerListener {
        void onLoginStart();

        /**
         * Called when login success
         *
         * @param employee authenticated owner, with its access token
         */
        void onLoginSuccess(Employee employee);

        /**
         * Called when login fail
         *
         * @param errorMessage error message
         */
        void onLoginError(String errorMessage);

        void onLoginEnd();
    }

    public LoginOwnerAsyncTask(String email, String password, Context appContext, OnLoginOwnerListener listener) {
        this.email = email;
        this.password = password;
        this.appContext = appContext;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onLoginStart();
    }

    @Override
    protected Employee doInBackground(Void... params) {
        Map<String, String> headers = new HeadersBuilder().withJson().build();
        WSResponse response;
        try {
            response = WS.doRequest(URL, "POST", buildParameters(), headers, appContext);
        } catch (WSException e) {
            e.printStackTrace();
            // The request itself failed, so the message asks the user to check the connection
            // instead of reading a response body.
            error = appContext.getString(R.string.check_internet);
            return null;
        }
        if (response.getStatusCode() == 200) {
            return DeserializationHandler.gson.fromJson(response.getContent(), Employee.class);
        }
        // Logs the raw body, or a marker when it is null, before a message is read from it.
        Log.e("LOGIN_OWNER", (response.getContent() == null) ? "Response null" : response.getContent());
        // The incorrect-password string is the default passed to ErrorUtils.readError together
        // with the body.
        error = ErrorUtils.readError(response.getContent(), appContext.getString(R.string.password_incorrect));
        return null;
    }

    @Override
    protected void onPostExecute(Employee employee) {
        if (employee != null)
            listener.onLoginSuccess(employee);
        else
            listener.onLoginError(error);
        listener.onLoginEnd();
    }

    /**
     * Body is a JSON object with the keys email and password.
     */
    private String buildParameters() {
        // JsonObject escapes quotes and other special characters in the email or password, which
        // plain string concatenation would not.
        JsonObject object = new JsonObject();
        object.addProperty("email", email);
        object.addProperty("password", password);
        return object.toString();
    }
}
