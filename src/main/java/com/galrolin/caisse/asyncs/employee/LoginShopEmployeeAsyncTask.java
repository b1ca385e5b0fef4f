/*
 * Logs a shop employee into the current shop off the main thread. doInBackground posts the email
 * and PIN code as a JSON body, with the owner's access token in the headers, and onPostExecute
 * reports the outcome on the main thread. The two steps share state through the error field and a
 * null result: a ShopEmployee means success, and null means onLoginError with whatever error was
 * recorded.
 */
package com.galrolin.caisse.asyncs.employee;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.JsonObject;

import java.util.Map;

public class LoginShopEmployeeAsyncTask extends AsyncTask<Void, Void, ShopEmployee> {
    private Context appContext;
    private OnLoginShopEmployeeListener listener;
    private String error, pinCode, email;

    public interface OnLoginShopEmployeeListener {
        /**
         * Called when login success
         *
         * @param shopEmployee authenticated shop employee
         */
        void onLoginSuccess(ShopEmployee shopEmployee);

        /**
         * Called when login fail
         *
         * @param errorMessage error message
         */
        void onLoginError(String errorMessage);

        void onLoginEnd();
    }

    public LoginShopEmployeeAsyncTask(String pinCode, String email,
                                      Context appContext, OnLoginShopEmployeeListener listener) {
        this.listener = listener;
        this.pinCode = pinCode;
        this.email = email;
        this.appContext = appContext;
    }

    @Override
    protected ShopEmployee doInBackground(Void... params) {
        // The shop id and the owner's token both come from SessionManager, so a shop and its owner
        // must already be stored in the session before this task runs.
        String url = "https://admin.pos-service.example" + String.format("/services/shops/%d/shop-employees", SessionManager.getShop(appContext).getId()) + "/login";
        String token = SessionManager.getOwner(appContext).getAccessToken();
        Map<String, String> headers = new HeadersBuilder().withToken(token).withJson().build();
        WSResponse response;
        try {
            // We connect to WS
            response = WS.doRequest(url, "POST", buildParameters(), headers, appContext);
        } catch (WSException e) {
            e.printStackTrace();
            // A transport failure keeps the exception's message as the error instead of the
            // wrong-PIN text.
            error = e.getMessage();
            return null;
        }
        if (response.getStatusCode() == 200) {
            // We deserialize the response
            return DeserializationHandler.gson.fromJson(response.getContent(), ShopEmployee.class);
        } else
            // We have an error
            Log.e("LOGIN_SE", (response.getContent() == null) ? "Response null" : response.getContent());
        // The else covers only the log call, so every non-200 status, including server errors,
        // reaches this line and is reported as a wrong PIN.
        error = appContext.getString(R.string.wrong_pin_code);
        return null;
    }

    @Override
    protected void onPostExecute(ShopEmployee shopEmployee) {
        if (shopEmployee != null)
            listener.onLoginSuccess(shopEmployee);
        else
            listener.onLoginError(error);
    }

    /**
     * Example: email x and PIN 1234 give {"email":"x","pincode":"1234"}; Gson escapes the values.
     */
    private String buildParameters() {
        JsonObject object = new JsonObject();
        object.addProperty("email", email);
        object.addProperty("pincode", pinCode);
        return object.toString();
    }
}
