package com.galrolin.caisse.asyncs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.ErrorUtils;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a new user to the given URL and reads the created user back as clazz. The body is the
 * employee as JSON, plus the pairs added with addParam. When an owner is in the session, its token
 * goes with the request (an owner adding a shop employee).
 */
public class RegisterUserAsyncTask<T> extends AsyncTask<Void, Void, T> {
    private Context appContext;
    private Class<T> clazz;
    private Employee employee;
    private String url, error;
    private OnRegisterUserListener<T> listener;
    /**
     * Written into the body after the employee's fields, replacing any field of the same name.
     */
    private Map<String, String> parameters = new HashMap<>();

    public interface OnRegisterUserListener<T> {
        void onRegisterUserStart();

        void onRegisterUserSuccess(T user);

        void onRegisterUserError(String message);

        void onRegisterUserEnd();
    }

    public RegisterUserAsyncTask(Context appContext, Class<T> clazz, Employee employee, String url,
                                 OnRegisterUserListener<T> listener) {
        this.appContext = appContext;
        this.clazz = clazz;
        this.employee = employee;
        this.url = url;
        this.listener = listener;
    }

    public RegisterUserAsyncTask<T> addParam(String key, String value) {
        this.parameters.put(key, value);
        return this;
    }

    @Override
    protected void onPreExecute() {
        listener.onRegisterUserStart();
    }

    @Override
    protected T doInBackground(Void... params) {
        HeadersBuilder headersBuilder = new HeadersBuilder().withJson();
        Employee owner = SessionManager.getOwner(appContext);
        if (owner != null) {
            headersBuilder.withToken(owner.getAccessToken());
        }
        WSResponse response;
        try {
            response = WS.doRequest(url, "POST", buildBody(), headersBuilder.build(), appContext);
        } catch (WSException e) {
            e.printStackTrace();
            error = appContext.getString(R.string.check_internet);
            return null;
        }
        // Only 201 (created) counts; its body is the created user.
        if (response.getStatusCode() == 201) {
            return DeserializationHandler.gson.fromJson(response.getContent(), clazz);
        }
        Log.e("REGISTER_USER", (response.getContent() == null) ? "Response null" : response.getContent());
        error = ErrorUtils.readError(response.getContent(), appContext.getString(R.string.error_happen));
        return null;
    }

    @Override
    protected void onPostExecute(T user) {
        if (user != null)
            listener.onRegisterUserSuccess(user);
        else
            listener.onRegisterUserError(error);
        listener.onRegisterUserEnd();
    }

    private String buildBody() {
        JsonObject body = DeserializationHandler.gson.toJsonTree(employee).getAsJsonObject();
        for (String key : parameters.keySet()) {
            body.addProperty(key, parameters.get(key));
        }
        return body.toString();
    }
}
