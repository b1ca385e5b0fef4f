/*
 * Adapts the generic user registration form to add an employee to the session's shop. The password
 * field becomes a numeric PIN entry, and its text is added as "pinCode" to the extra request
 * parameters before registering. Requests go to the shop-employee route for the current shop.
 * Device initialisation and the terms display are turned off, and a created employee is handed to
 * the parent's listener.
 */
package com.galrolin.caisse.fragment.employees;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.fragment.register.RegisterUserFragment;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.WS.Routes;

public class RegisterShopEmployeeFragment extends RegisterUserFragment<ShopEmployee> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitleBanner(getString(R.string.add_a_shopemployee));

        password.setHint(getString(R.string.pincode));
        password.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps the PIN at four characters but does not require four.
        password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

        return view;
    }

    @Override
    protected String provideUrl() {
        Shop shop = SessionManager.getShop(getActivity());
        // Formats the shop-employee route template with the shop id, so a shop must be stored in
        // the session.
        return String.format(Routes.getUrlFor(ShopEmployee.class), shop.getId());
    }

    @Override
    public void onRegisterUserSuccess(ShopEmployee shopEmployee) {
        listener.onUserCreated(shopEmployee);
    }

    @Override
    protected Class<ShopEmployee> getUserClass() {
        return ShopEmployee.class;
    }

    @Override
    protected void beforeRegister() {
        // The PIN is read at registration time, so it reflects what the field holds when the form
        // is submitted.
        additionalParameters.put("pinCode", password.getText().toString());
    }

    @Override
    protected boolean setInitDevice() {
        return false;
    }

    @Override
    protected boolean displayCgu() {
        return false;
    }
}
