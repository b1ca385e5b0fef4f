/*
 * Runs the shop-creation step that collects name, phone, domain and currency. Without a logged-in
 * owner it opens LoginActivity and finishes the current activity instead of setting up the form.
 * Otherwise domains and currencies load asynchronously into their spinners, domains through this
 * fragment's own EntitiesCallback methods. When the button is pressed, the fields are checked and
 * copied into one Shop, which ShopConfigurator saves under STEP.SHOP before the hosting activity
 * is told the step is done.
 */
package com.galrolin.caisse.fragment.shop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.galrolin.caisse.LoginActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.asyncs.shop.ShopDomainsAsyncTask;
import com.galrolin.caisse.beans.business.Currency;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.business.ShopDomain;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.ShopConfigurator;
import com.galrolin.caisse.utils.ui.Fonts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CreateShopFragment extends Fragment implements View.OnClickListener, EntitiesCallback<ShopDomain> {

    EditText name;
    EditText phone;
    Spinner domains;
    Spinner currencies;
    Button next;
    List<ShopDomain> shopDomains = new ArrayList<>();
    List<Currency> currencyList  = new ArrayList<>();
    /**
     * The hosting activity, cast in onAttach; a host that does not implement the interface makes
     * that cast throw ClassCastException.
     */
    ShopConfigurator.onStepFinalizedListener listener;
    /**
     * A single instance kept for the fragment's lifetime; each button press overwrites its fields
     * before saving it.
     */
    final Shop shop = new Shop();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_shop, null, false);

        // When there is no owner the views are never looked up and stay null.
        if(SessionManager.getOwner(getActivity()) == null) {
            Activity activity = getActivity();
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        } else {
            name = view.findViewById(R.id.createshop_edittext_name);
            phone = view.findViewById(R.id.createshop_edittext_phone);
            phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            next = view.findViewById(R.id.createshop_button_next);
            next.setOnClickListener(this);
            // The button is relabelled as "done" and its drawables are removed in code, overriding
            // the layout.
            next.setText(getString(R.string.done));
            next.setCompoundDrawables(null, null, null, null);
            domains = view.findViewById(R.id.createshop_spinner_domains);
            // Results come back to onSuccess or onError at the bottom of this class.
            ShopDomainsAsyncTask async = new ShopDomainsAsyncTask(this, getActivity().getApplicationContext());
            async.execute();

            currencies = view.findViewById(R.id.createshop_spinner_currencies);
            fetchCurrencies();

            Fonts.setHelveticaLight(view.findViewById(R.id.create_shop_banner_title), getActivity());
            Fonts.setHelveticaLight(next, getActivity());
        }
        return view;
    }

    private void fetchCurrencies() {
        FindAllAsyncTask<Currency> async = new FindAllAsyncTask<>(Currency.class, getActivity(), new EntitiesCallback<Currency>() {
            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onSuccess(List<Currency> entities) {
                currencyList = entities;
                List<String> strings = new ArrayList<>();
                for (Currency item : currencyList) {
                    strings.add(item.getName());
                }
                // The closed spinner uses the white item layout and the open list uses the
                // platform one-line layout.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_dropdown_white_item, strings);
                currencies.setAdapter(adapter);
                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            }
        });

        async
                .setCustomToken(SessionManager.getOwner(getActivity()).getAccessToken())
                .execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Bound to the Activity overload of onAttach, which is where the listener is obtained.
        listener = (ShopConfigurator.onStepFinalizedListener)activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.createshop_button_next:
                if(checkFields()) {
                    bindShop();
                }
                break;
        }
    }

    private void bindShop() {
        shop.setCreationDate(new Date());
        shop.setName(name.getText().toString());
        // No domain can be selected when the list never loaded; recreating the activity reloads
        // the form, and the name and date already set on the shop are kept.
        if (domains.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.recreate();
            }

            return;
        }
        // The position indexes shopDomains directly because onSuccess built the adapter from that
        // same sorted list.
        shop.setShopDomain(shopDomains.get(domains.getSelectedItemPosition()));
        shop.setPhone(phone.getText().toString());
        int selectedItemPosition = currencies.getSelectedItemPosition();
        // Without a selection the shop gets a new Currency holding only id 1.
        if (AdapterView.INVALID_POSITION == selectedItemPosition) {
            Currency currency = new Currency();
            currency.setId(1);
            shop.setCurrency(currency);
        } else {
            shop.setCurrency(currencyList.get(selectedItemPosition));
        }
        next();
    }

    private void next() {
        // The shop is saved before the host is notified, so the host acts on a step that is
        // already stored.
        new ShopConfigurator(getActivity().getApplicationContext()).saveShop(shop, ShopConfigurator.STEP.SHOP);
        listener.onStepFinalized(ShopConfigurator.STEP.SHOP);
    }

    /**
     * Checks the name, then the phone; only the first empty field gets an error message.
     */
    private boolean checkFields() {
        if(FormUtils.isEmpty(name.getText().toString())) {
            FormUtils.fieldError(getString(R.string.shop_name_required), name);
            return false;
        }
        if(FormUtils.isEmpty(phone.getText().toString())) {
            FormUtils.fieldError(getString(R.string.shop_pĥone_required), phone);
            return false;
        }
        return true;
    }


    @Override
    public void onError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(List<ShopDomain> entities) {
        // Sorted by ShopDomain's natural order before being stored, so the list and the adapter
        // share one order.
        Collections.sort(entities);
        shopDomains = entities;
        List<String> strings = new ArrayList<>();
        for(ShopDomain item : shopDomains) {
            strings.add(item.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_dropdown_white_item, strings);
        domains.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
    }
}
