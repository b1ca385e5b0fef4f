/*
 * Lists all customers in a searchable list, and in payment mode hides the add and export buttons.
 * Customers load asynchronously through FindAllAsyncTask. The first result creates the adapter,
 * and later loads pass their list to that same adapter. Search text filters the adapter, and the
 * add button is forwarded as an event. While the view exists, a "customer.on_customer_selected"
 * event reloads the list and passes the id to the host activity. That listener is added in
 * onCreateView and removed in onDestroyView.
 */
package com.galrolin.caisse.fragment.customer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ListViewCustomerAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;

import java.util.ArrayList;
import java.util.List;

public class CustomerListViewFragment extends Fragment implements AdminSearchAddHelper.OnAdminActionListener {
    private ListView                    listView;
    private ListViewCustomerAdapter     adapter;
    /**
     * The host activity, cast in onAttach, which receives each selected customer id.
     */
    private OnCustomerSelectedListener  listener;
    private List<Customer>              customers = new ArrayList<>();
    private boolean asPaymentMode = false;
    /**
     * Kept so onDestroyView can remove this exact listener from the event bus.
     */
    private Listener<Integer> selectedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnCustomerSelectedListener, or attaching throws
        // ClassCastException.
        listener = (OnCustomerSelectedListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View    view = inflater.inflate(R.layout.fragment_admin_list, null, false);
        AdminSearchAddHelper helper = new AdminSearchAddHelper(getActivity(), view, this);

        // asPaymentMode must be set before this runs, since it is read only here.
        if(this.asPaymentMode) {
            helper.hideButtonAddItem();
            helper.hideExportCustomersButton();
        } else {
            helper.showButtonAddItem();
            helper.showExportCustomersButton();
        }

        listView = view.findViewById(R.id.admin_item_list);
        // A view made again keeps the adapter built for the earlier one.
        if (adapter != null) listView.setAdapter(adapter);

        fetchCustomers();

        // When a customer is selected elsewhere, the list is reloaded and the id is passed to the
        // host, until onDestroyView removes the listener.
        selectedListener = new Listener<Integer>() {
            @Override
            public void onEvent(String eventType, com.galrolin.caisse.event.Error error, Integer customerId) {
                fetchCustomers();
                CustomerListViewFragment.this.listener.onCustomerSelected(customerId);
            }
        };
        EventBus.getInstance().add("customer.on_customer_selected", selectedListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView, so each view adds one and removes one.
        EventBus.getInstance().remove("customer.on_customer_selected", selectedListener);
    }

    public void fetchCustomers() {
        // Calls made while detached are dropped, since the task needs the activity.
        if(!isAdded()) return;

        FindAllAsyncTask<Customer> task = new FindAllAsyncTask<>(Customer.class, getActivity(), new EntitiesCallback<Customer>() {
            @Override
            public void onSuccess(List<Customer> entities) {
                customers = entities;
                render();
            }

            // A failed load leaves the current list and adapter as they were.
            @Override
            public void onError(String message) {
            }
        });
        task.execute();
    }

    private void render() {
        // The first load creates the adapter on the current list view. Later loads only pass the
        // new list to the existing adapter.
        if (adapter == null) {
            adapter = new ListViewCustomerAdapter(getActivity(), customers);
            listView.setAdapter(adapter);
        } else {
            adapter.setEntities(customers);
        }
    }

    public interface OnCustomerSelectedListener {
        void onCustomerSelected(Integer customerId);
    }

    @Override
    public void onButtonAddClicked() {
        // The add action is only broadcast, with no error and no payload.
        EventBus.getInstance().dispatch("customer.on_btn_add_clicked",null,null);
    }

    @Override
    public void onTextSearched(String search) {
        // Searches made before the first load are ignored, since no adapter exists yet.
        if(this.adapter != null) {
            this.adapter.filter(search);
        }
    }

    public void refresh() {
        this.fetchCustomers();
    }

    public void setAsPaymentMode(boolean asPaymentMode) {
        this.asPaymentMode = asPaymentMode;
    }
}
