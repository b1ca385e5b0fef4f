/*
 * Shows the employees of the session's shop in a grid and reports a tap to the host activity. On
 * view creation the shop is read from SessionManager; with no shop, the user is sent to
 * ChooseShopActivity. Otherwise employees are loaded with ShopEmployeesAsyncTask, which answers
 * through onSuccess or onError, or the list kept from an earlier view is reused. A tap is resolved
 * from the id stored as the tag of the cell's label. -1 calls the add-employee callback, and any
 * other id is looked up in the kept list. The host must implement OnShopEmployeeSelectedListener,
 * because onAttach casts it.
 */
package com.galrolin.caisse.fragment.employees;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.ChooseShopActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.GridViewShopEmployeeAdapter;
import com.galrolin.caisse.asyncs.ShopEmployeesAsyncTask;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.ui.Fonts;

import java.util.List;

public class ChooseEmployeesFragment extends Fragment implements EntitiesCallback<ShopEmployee>, GridView.OnItemClickListener, View.OnClickListener {

    GridView gridView;
    /**
     * Loaded list, kept across view recreation so that coming back to this screen skips the
     * network load.
     */
    List<ShopEmployee> shopEmployees;
    /**
     * Host activity cast in onAttach; a host that does not implement the interface throws
     * ClassCastException there.
     */
    OnShopEmployeeSelectedListener listener;

    public ChooseEmployeesFragment() {
    }

    /**
     * Reports either the chosen employee or a tap on the add tile.
     */
    public interface OnShopEmployeeSelectedListener {
        void onShopEmployeeSelected(ShopEmployee shopEmployee);
        void onButtonAddShopEmployeeClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_employees, container, false);
        gridView = view.findViewById(R.id.gridViewShopEmployees);

        Shop shop = SessionManager.getShop(getActivity());
        if (shop == null) {
            startActivity(new Intent(getActivity(), ChooseShopActivity.class));
            // Without a shop, the header fonts and back button below are not set up; only the
            // inflated layout is returned.
            return view;
        }

        if (shopEmployees == null) {
            // This fragment is the callback, so the result comes back through onSuccess and then
            // render.
            new ShopEmployeesAsyncTask(getActivity(), shop.getId(), this).execute();
        } else {
            render(shopEmployees);
        }

        fontThemAll(view);

        // Hides the menu icon and shows a back arrow in the header, whose clicks land in onClick.
        view.findViewById(R.id.menu_icon).setVisibility(View.GONE);

        ImageView btnPrevious = view.findViewById(R.id.button_previous);
        btnPrevious.setVisibility(View.VISIBLE);
        btnPrevious.setOnClickListener(this);
        Fonts.setHelveticaLight(btnPrevious, getActivity());

        return view;
    }

    @Override
    public void onError(String message) {
        // The callback can arrive after detaching, and toast needs an activity.
        if (getActivity() != null) toast(message);
    }

    private void render(List<ShopEmployee> shopEmployees) {
        this.shopEmployees = shopEmployees;
        // The list may arrive after the user has left this screen.
        if (getActivity() == null) return;
        // Item clicks are only wired once an adapter with data is set.
        gridView.setAdapter(new GridViewShopEmployeeAdapter(getActivity().getApplicationContext(), shopEmployees));
        gridView.setOnItemClickListener(this);
    }

    /**
     * The shop employee id is stored as the tag of the label; -1 stands for the "add" button.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the tag is an Integer; a cell without a tag yields null and only a
        // toast.
        Integer shopEmployeeId = (Integer) view.findViewById(R.id.labelShopEmployee).getTag();

        if (shopEmployeeId == null) {
            toast("id is null");
            return;
        }
        if (shopEmployeeId == -1) {
            listener.onButtonAddShopEmployeeClicked();
            return;
        }
        ShopEmployee shopEmployee = findShopEmployeeById(shopEmployeeId);
        if (shopEmployee == null) {
            toast("Impossible : the selected id is null");
            return;
        }
        listener.onShopEmployeeSelected(shopEmployee);
    }

    /**
     * Linear search comparing with equals, since both sides are Integer objects. Returns null when
     * the list has not loaded yet or no employee matches.
     */
    private ShopEmployee findShopEmployeeById(Integer shopEmployeeId) {
        if (shopEmployees == null)
            return null;
        for (ShopEmployee shopEmployee : shopEmployees) {
            if (shopEmployee.getId().equals(shopEmployeeId))
                return shopEmployee;
        }
        return null;
    }

    private void fontThemAll(View view) {
        TextView headerTextView = view.findViewById(R.id.header_blue_textview);
        headerTextView.setText(getString(R.string.users));
        Fonts.setHelveticaLight(headerTextView, getActivity().getApplicationContext());
    }

    public void toast(String message) {
        // Calls getActivity() without a check, so it needs the fragment to be attached.
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<ShopEmployee> entities) {
        this.shopEmployees = entities;
        render(entities);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OnShopEmployeeSelectedListener) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_previous:
                // The back arrow behaves like the system back key.
                getActivity().onBackPressed();
                break;
        }
    }
}
