/*
 * Walks an owner through shop creation in steps tracked by ShopConfigurator. Step NONE shows
 * CreateShopFragment, and at step SHOP the configured shop is posted to the web service. The POST
 * runs in an AsyncTask behind a progress dialog that cannot be cancelled, and a created shop is
 * read from a 201 response. On success the activity clears the configurator, stores the shop in
 * the session, reloads the currency and opens employee selection; on failure it shows a toast.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.dto.ShopDto;
import com.galrolin.caisse.fragment.shop.CreateShopFragment;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.ShopConfigurator;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.WS;
import com.galrolin.caisse.utils.WS.WSException;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Map;

public class CreateShopActivity extends Activity implements ShopConfigurator.onStepFinalizedListener {

    /**
     * Built in onCreate; its current step picks the first fragment, and its shop supplies the DTO
     * that is posted.
     */
    ShopConfigurator configurator;
    /**
     * Set by reallySaveShop just before the task starts, and serialized to JSON in doInBackground.
     */
    ShopDto shopDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createshop);

        configurator = new ShopConfigurator(getApplicationContext());

        // si les infos du shop ne sont pas setted, on instancie le fragment CreateShopFragment
        Fragment frag = determineFragment(configurator.getCurrentStep());
        // When the stored step is SHOP, determineFragment has already started the upload and
        // returns null, so no fragment is added.
        if(savedInstanceState == null && frag != null){
            getFragmentManager().beginTransaction()
                    .add(R.id.container, frag)
                    .commit();
        }
    }

    private void switchFragment(Fragment fragment, String whatAmI) {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(whatAmI)
                .commit();
    }

    @Override
    public void onStepFinalized(ShopConfigurator.STEP step) {

        // todo instancie le fragment le plus adapté

        Fragment currentFragment = determineFragment(step);

        if(currentFragment != null) {
            // Each step's fragment goes on the back stack under the step name, so back returns to
            // the previous step.
            switchFragment(currentFragment, step.name());
        }

    }

    private Fragment determineFragment(ShopConfigurator.STEP step) {
        switch (step) {
            case NONE:
                return new CreateShopFragment();
            // SHOP starts the upload and falls through to default, so no fragment is shown and the
            // task's result moves the flow on.
            case SHOP:
                reallySaveShop();
            default:
                return null;
        }
    }

    private void reallySaveShop() {
        shopDto = ShopDto.fromShop(configurator.getShop());
        new CreateShopAsyncTask().execute();
    }


    private class CreateShopAsyncTask extends AsyncTask<Void, Void, Shop> {

        ProgressDialog dialog;
        String error;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(CreateShopActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.shop_creation));
            dialog.show();
        }

        @Override
        protected Shop doInBackground(Void... params) {
            String token = SessionManager.getOwner(getApplicationContext()).getAccessToken();
            // The owner's access token and a JSON content type make up the request headers.
            Map<String, String> headers = new HeadersBuilder().withToken(token).withJson().build();
            WSResponse wsResponse;
            try {
                wsResponse = WS.doRequest("https://admin.posvendor.example/services/shops", "POST",
                        new Gson().toJson(shopDto), headers, getApplicationContext());
            } catch (WSException e) {
                Log.e("CreateShop", e.getMessage());
                // The message is kept so onPostExecute can show it in the failure toast.
                error = e.getMessage();
                return null;
            }
            int statusCode = wsResponse.getStatusCode();
            // Only HTTP 201 Created counts as success; any other status logs the body and returns
            // null without setting error.
            if(HttpURLConnection.HTTP_CREATED == statusCode) {
                return DeserializationHandler.gson.fromJson(wsResponse.getContent(), Shop.class);
            }

            Log.e("CreateShop", wsResponse.getContent());
            return null;
        }

        @Override
        protected void onPostExecute(Shop shop) {
            // The progress dialog is closed before either outcome is handled.
            if(dialog.isShowing()) {
                dialog.dismiss();
            }

            if(shop != null) {
                // The configurator state is erased once the server has created the shop, and then
                // the returned shop becomes the session shop and its currency is loaded.
                configurator.eraseAll();
                SessionManager.saveShop(shop, getApplicationContext());
                CurrencyHelper.reloadShopCurrency(getApplicationContext());

                startActivity(new Intent(CreateShopActivity.this, ChooseEmployeesActivity.class ));
            } else {
                Toast.makeText(CreateShopActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
