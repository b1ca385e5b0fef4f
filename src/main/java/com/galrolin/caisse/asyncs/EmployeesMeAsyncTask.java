/*
 * Sends a GET request with the access token and maps the answer to an Employee or to an error
 * code. onPreExecute and onPostExecute run on the main thread around the background request, so
 * the listener gets start, then exactly one of success or error, then end. The error code is
 * written on the background thread and read only when the result is null.
 */
package com.galrolin.caisse.asyncs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;

import java.util.Map;

/**
 * Fetches the owner that the given access token belongs to. Failures are reported as an error
 * code rather than a message.
 */
public class EmployeesMeAsyncTask extends AsyncTask<Void, Void, Employee> {
    /**
     * The token is refused (401): the owner must log in again.
     */
    public static final int ERROR_RELOGIN = 2;
    /**
     * No answer from the server.
     */
    public static final int ERROR_NO_INTERNET = 4;
    /**
     * The owner has not confirmed their email yet (403).
     */
    public static final int ERROR_EMAIL_NOT_CONFIRMED = 6;
    /**
     * Any other status.
     */
    public static final int ERROR_UNKNOWN = 0;

    private Context appContext;
    private String accessToken;
    private OnEmployeeMeListener listener;
    /**
     * Stays at 0 (ERROR_UNKNOWN) unless a failure path sets it, and is read only when
     * doInBackground returned null.
     */
    private int errorCode;

    public interface OnEmployeeMeListener {
        void onEmployeeMeStart();

        void onEmployeeMeSuccess(Employee employee);

        /**
         * @param errorCode one of the ERROR_ codes of EmployeesMeAsyncTask
         */
        void onEmployeeMeError(int errorCode);

        void onEmployeeMeEnd();
    }

    public EmployeesMeAsyncTask(Context appContext, String accessToken, OnEmployeeMeListener listener) {
        this.appContext = appContext;
        this.accessToken = accessToken;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onEmployeeMeStart();
    }

    @Override
    protected Employee doInBackground(Void... params) {
        // The employee base route from Routes, with /me appended.
        String url = Routes.getUrlFor(Employee.class) + "/me";
        Map<String, String> headers = new HeadersBuilder().withToken(accessToken).withJson().build();
        WSResponse response;
        try {
            response = WS.doRequest(url, "GET", null, headers, appContext);
        } catch (WSException e) {
            e.printStackTrace();
            // A thrown WSException means there was no response at all, as opposed to an error
            // status, hence the no-internet code.
            errorCode = ERROR_NO_INTERNET;
            return null;
        }
        switch (response.getStatusCode()) {
            case 200:
                // Only 200 counts as success; any other 2xx status falls to the default branch.
                return DeserializationHandler.gson.fromJson(response.getContent(), Employee.class);
            case 401:
                errorCode = ERROR_RELOGIN;
                break;
            case 403:
                errorCode = ERROR_EMAIL_NOT_CONFIRMED;
                break;
            default:
                errorCode = ERROR_UNKNOWN;
                break;
        }
        // Reached by every status other than 200.
        Log.e("EMPLOYEE_ME", String.format("Status %d", response.getStatusCode()));
        return null;
    }

    @Override
    protected void onPostExecute(Employee employee) {
        if (employee != null)
            listener.onEmployeeMeSuccess(employee);
        else
            listener.onEmployeeMeError(errorCode);
        listener.onEmployeeMeEnd();
    }
}
