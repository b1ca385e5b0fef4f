/*
 * Edits the current shop's settings (name, currency, meal-ticket and gift-card switches and their
 * policies), starting from the shop stored by SessionManager. onCreateView finds the views, starts
 * an asynchronous currency fetch that fills the spinner later, fills the other fields from the
 * session shop, and registers this fragment with CrudButtonsHelper so its validate and cancel
 * buttons call back here. Validating sends every field as JSON in a PUT request. On success the
 * session shop is updated and saved, then placed in MemoryCache. A changed currency shows an alert
 * dialog instead of the confirmation toast.
 */
package com.galrolin.caisse.fragment.settings.shop;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.business.Currency;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.dialogs.AlertDialogFragment;
import com.galrolin.caisse.helpers.CrudButtonsHelper;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.HeadersBuilder;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopSettingFragment extends Fragment implements CrudButtonsHelper.OnButtonCrudListener {

    /**
     * Set in onAttach, which runs before onCreateView, so bindElements and bindSpinner can read
     * the session through it.
     */
    private Context context;
    private EditText shopName;
    /**
     * Stays empty until the fetch succeeds; its order is the spinner's order, so a spinner
     * position is an index into this list.
     */
    private List<Currency> currencies = new ArrayList<>();
    private Spinner spinner;
    private Switch mealTicketEnabled;
    private Switch giftCardEnabled;
    private RadioGroup mealTicketPolicy;
    private RadioGroup giftCardPolicy;
    private View containerMealTicketPolicy;
    private View containerGiftCardPolicy;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_shop, null, false);
        shopName = view.findViewById(R.id.tv_shopname);
        spinner = view.findViewById(R.id.currencies);
        // The fetch finishes after onCreateView returns, so the spinner has no items at first and
        // saving before then falls back to the previous currency.
        fetchCurrencies();

        containerMealTicketPolicy = view.findViewById(R.id.container_policy_mealticket);
        containerGiftCardPolicy = view.findViewById(R.id.container_policy_giftcard);

        mealTicketEnabled = view.findViewById(R.id.mealticket_enabled);
        giftCardEnabled = view.findViewById(R.id.giftcard_enabled);

        mealTicketPolicy = view.findViewById(R.id.mealticket_policy);
        giftCardPolicy = view.findViewById(R.id.giftcard_policy);

        // Needs every view above already found, since it sets values and listeners on all of them.
        bindElements();

        // The helper calls onValidate or onCancel on this fragment; products and delete buttons
        // are hidden because neither applies to shop settings.
        CrudButtonsHelper helper = new CrudButtonsHelper(view, this);
        helper
                .hideAffectToProducts()
                .hideDeleteButton();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void bindElements() {
        Shop shop = SessionManager.getShop(context);
        shopName.setText(shop.getName());

        mealTicketEnabled.setChecked(shop.getMealTicketEnabled());
        giftCardEnabled.setChecked(shop.getGiftCardEnabled());

        // The listener is added after setChecked, so the initial state does not fire it; the
        // container visibility is therefore set by hand just below.
        mealTicketEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                containerMealTicketPolicy.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        containerMealTicketPolicy.setVisibility(shop.getMealTicketEnabled() ? View.VISIBLE : View.GONE);

        giftCardEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                containerGiftCardPolicy.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        containerGiftCardPolicy.setVisibility(shop.getGiftCardEnabled()? View.VISIBLE : View.GONE);

        // Policy code 1 selects the no-render option and any other value selects credit note,
        // matching the 1 or 2 that saveShopName sends.
        if(shop.getMealTicketPolicy() == 1){
            RadioButton rb = mealTicketPolicy.findViewById(R.id.mealticket_no_render);
            rb.setChecked(true);
        } else {
            RadioButton rb = mealTicketPolicy.findViewById(R.id.mealticket_credit_note);
            rb.setChecked(true);
        }

        if(shop.getGiftCardPolicy() == 1){
            RadioButton rb = giftCardPolicy.findViewById(R.id.giftcard_no_render);
            rb.setChecked(true);
        } else {
            RadioButton rb = giftCardPolicy.findViewById(R.id.giftcard_credit_note);
            rb.setChecked(true);
        }
    }

    private void fetchCurrencies() {
        FindAllAsyncTask<Currency> async = new FindAllAsyncTask<>(Currency.class, context, new EntitiesCallback<Currency>() {
            @Override
            public void onError(String errorMessage) {
                Toast.makeText(getActivity(), "Unable to fetch currencies", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(List<Currency> entities) {
                // Replaces the list rather than appending, so a spinner position still maps to the
                // same index.
                currencies = entities;
                bindSpinner();
            }
        });

        async
                .setCustomToken(SessionManager.getOwner(getActivity()).getAccessToken())
                .execute();
    }

    /**
     * Builds "name - symbol" labels and preselects the shop's currency, using id 1 when the shop
     * has none. Example: currencies with ids 1, 3, 5 and a shop currency of id 3 give position 1;
     * with no matching id the position stays 0.
     */
    private void bindSpinner() {
        List<String> strings = new ArrayList<>(currencies.size());
        Currency currentCurrency = SessionManager.getShop(getActivity()).getCurrency();
        Integer defaultCurrencyId = 1;
        if (currentCurrency != null) {
            defaultCurrencyId = currentCurrency.getId();
        }

        int position = 0;
        for (Currency item : currencies) {
            strings.add(String.format("%s - %s", item.getName(), item.getSymbol()));
            // Integer.equals compares values, which == would not reliably do for boxed ids.
            if (defaultCurrencyId.equals(item.getId())) {
                position = currencies.indexOf(item);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, strings);
        spinner.setAdapter(adapter);
        spinner.setSelection(position);
    }

    /**
     * Sends all settings, not only the name, and touches the session only after the server answers
     * with success.
     */
    private void saveShopName() {
        final Context context = getActivity();
        // Returns without saving when the fragment is no longer attached to an activity.
        if (context == null) {
            return;
        }

        // Stops when FormUtils.checkValue rejects the name field, passing it the required-field
        // message.
        if (!FormUtils.checkValue(shopName, getString(R.string.field_required))) {
            return;
        }
        final String name = shopName.getText().toString();
        String url = "https://admin.vendor.example/services/shops-lite/" + SessionManager.getShop(context).getId();
        Currency currentCurrency = SessionManager.getShop(context).getCurrency();
        // Kept so the response handler can tell whether the currency changed; CurrencyHelper's
        // default stands in when the shop has no currency.
        final Currency previousCurrency = currentCurrency == null ? CurrencyHelper.defaultCurrency() : currentCurrency;
        // Spinner positions match currencies indexes, as built in bindSpinner. Before the
        // currencies have arrived, or when they failed, the shop keeps its currency.
        final Currency currency = spinner.getSelectedItemPosition() < 0 ? previousCurrency : currencies.get(spinner.getSelectedItemPosition());

        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("currency", currency.getId());
        params.put("mealTicketEnabled", mealTicketEnabled.isChecked());

        // The checked radio id maps to 1 for no render and to 2 for anything else, including no
        // selection at all.
        int mealTicketPolicyInt = mealTicketPolicy.getCheckedRadioButtonId() == R.id.mealticket_no_render ? 1: 2;
        params.put("mealTicketPolicy", mealTicketPolicyInt);
        params.put("giftCardEnabled", giftCardEnabled.isChecked());
        int giftCardPolicyInt = giftCardPolicy.getCheckedRadioButtonId() == R.id.giftcard_no_render ? 1: 2;
        params.put("giftCardPolicy", giftCardPolicyInt);
        // The map is serialised with the shared Gson instance, so the keys above become the JSON
        // field names.
        String json = DeserializationHandler.gson.toJson(params);

        new SimpleAsyncTask(getActivity(), url, "PUT", json, new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(WSResponse response) {
                String message = "";
                if (response.isSuccessfull()) {
                    // Name, currency and policies are the values that were sent, but both switches
                    // are read again when the response arrives.
                    Shop shop = SessionManager.getShop(context);
                    shop.setName(name);
                    shop.setCurrency(currency);
                    shop.setMealTicketEnabled(mealTicketEnabled.isChecked());
                    shop.setGiftCardEnabled(giftCardEnabled.isChecked());
                    shop.setMealTicketPolicy(mealTicketPolicyInt);
                    shop.setGiftCardPolicy(giftCardPolicyInt);
                    SessionManager.saveShop(shop, context);
                    // Ids are compared, not objects, because the previous currency may come from
                    // CurrencyHelper rather than from the fetched list.
                    if (!currency.getId().equals(previousCurrency.getId())) {
                        AlertDialogFragment dialog = new AlertDialogFragment();
                        dialog.show(getFragmentManager(), "AlertDialogFragment");
                    } else {
                        message = getString(R.string.change_saved);
                    }
                    // Placed under the "SHOP" key so code reading MemoryCache sees the updated
                    // shop.
                    MemoryCache.put("SHOP", shop);
                } else {
                    message = getString(R.string.error_happen);
                }

                // An empty message means the currency dialog was shown, so no toast appears.
                if (!message.isEmpty())
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        })
                .setHeaders(
                        new HeadersBuilder()
                                .withJson()
                                .withToken(SessionManager.getOwner(getActivity()).getAccessToken())
                                .build()
                )
                .execute();
    }

    @Override
    public void onValidate() {
        saveShopName();
    }

    @Override
    public void onCancel() {
        // Only the name is restored; the switches, policies and spinner keep their edited state.
        shopName.setText(SessionManager.getShop(context).getName());
    }
}
