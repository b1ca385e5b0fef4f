/*
 * Sends a POST of {"email": ...} to the employee route plus /password/request and reports success
 * or an error message. No token is sent. The listener gets start, then success or error, then end,
 * on the main thread.
 */
package com.galrolin.caisse.asyncs;

import android.content.Context;
import android.os.AsyncTask;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.utils.ErrorUtils;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Asks the server to email a password reset link to the given address. Any 2xx is a success.
 */
public class RequestPasswordAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private Context appContext;
    private OnRequestPasswordListener listener;
    private String email, error;

    public interface OnRequestPasswordListener {
        void onRequestPasswordStart();

        void onRequestPasswordSuccess();

        void onRequestPasswordError(String errorMessage);

        void onRequestPasswordEnd();
    }

    public RequestPasswordAsyncTask(String email, Context appContext, OnRequestPasswordListener listener) {
        this.email = email;
        this.appContext = appContext;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onRequestPasswordStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = Routes.getUrlFor(Employee.class) + "/password/request";
        Map<String, String> headers = new HeadersBuilder().withJson().build();
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        WSResponse response;
        try {
            response = WS.doRequest(url, "POST", body.toString(), headers, appContext);
        } catch (WSException e) {
            e.printStackTrace();
            error = appContext.getString(R.string.check_internet);
            // Returns false rather than null so that onPostExecute can unbox the result without a
            // null check.
            return false;
        }
        // The response body is not read on success.
        if (response.isSuccessfull()) {
            return true;
        }
        // Otherwise readError gets the body, with the generic error string as its default.
        error = ErrorUtils.readError(response.getContent(), appContext.getString(R.string.error_happen));
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // doInBackground returns only true or false, so this unboxing never meets null.
        if (success)
            listener.onRequestPasswordSuccess();
        else
            listener.onRequestPasswordError(error);
        listener.onRequestPasswordEnd();
    }
}
