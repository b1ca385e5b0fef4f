/*
 * Lists orders grouped by day in an expandable list, optionally filtered to one customer.
 * fetchOrders starts a FindAllAsyncTask, adding a customerId parameter when a filter is set.
 * onSuccess regroups the result into a date-keyed sorted map, builds an
 * OrderExpandableListViewAdapter and expands every day. Orders are requested both in onCreateView
 * and in each onResume. Tapping an order publishes its id on the EventBus under
 * "orders.on_order_selected".
 */
package com.galrolin.caisse.fragment.order;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.OrderExpandableListViewAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.dialogs.ExportOrderDialogFragment;
import com.galrolin.caisse.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class OrderListViewFragment extends Fragment implements EntitiesCallback<Order>, ExpandableListView.OnChildClickListener {

    private ExpandableListView listView;
    private LinearLayout containerCustomer;
    /**
     * Null means all orders; when set, it is sent as the customerId request parameter and turns on
     * the filter banner.
     */
    private Integer customerId = null;
    /**
     * Used only for the banner label.
     */
    private String customerName = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_orders, null, false);
        this.listView = view.findViewById(R.id.expandables_orders);
        // The request is asynchronous; onSuccess later fills the listView field assigned just
        // above.
        fetchOrders();

        containerCustomer = view.findViewById(R.id.container_customer_filter);
        if (customerId != null) {
            ((TextView)view.findViewById(R.id.label_filter)).setText("Ventes du client "+customerName);
            view.findViewById(R.id.delete_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the filter resets both fields, hides the banner and reloads without
                    // the customerId parameter. The banner does not reappear until a new view is
                    // created with a filter set.
                    customerName = null;
                    customerId = null;
                    containerCustomer.setVisibility(View.GONE);
                    fetchOrders();
                }
            });
            containerCustomer.setVisibility(View.VISIBLE);
        } else {
            containerCustomer.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportOrderDialogFragment exportOrderDialogFragment = new ExportOrderDialogFragment();
                exportOrderDialogFragment.show(getFragmentManager(), "showExportOrderDialogFragment");
            }
        });

        return view;
    }

    public void fetchOrders () {
        // Skipped when the fragment is not attached, because the task needs getActivity() as its
        // context.
        if(!isAdded()) return;
        FindAllAsyncTask<Order> task = new FindAllAsyncTask<Order>(Order.class, getActivity(), this);
        if (customerId != null) {
            task.addParam("customerId", String.valueOf(customerId));
        }
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.fetchOrders();
    }

    @Override
    public void onError(String errorMessage) {
        // A null message is logged as a missing connection.
        Log.e("order", errorMessage != null ? errorMessage : "no internet connection");
    }

    @Override
    public void onSuccess(List<Order> entities) {

        // group order by date
        SortedMap<String, List<Order>> ordersByDate = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                try {
                    return OrderExpandableListViewAdapter.stringFormat.parse(o2).compareTo(OrderExpandableListViewAdapter.stringFormat.parse(o1));
                } catch (ParseException e) {
                    Log.e("PARS", e.getMessage());
                }
                return 0;
            }
        });
        for (Order order : entities) {
            // Orders on the same day format to the same key and share one list; containsKey and
            // get go through the comparator above, not string equality.
            String key = OrderExpandableListViewAdapter.stringFormat.format(order.getDate());
            if (!ordersByDate.containsKey(key)) {
                ordersByDate.put(key, new ArrayList<Order>());
            }
            ordersByDate.get(key).add(order);
        }

        // sort by date order
        for (String key: ordersByDate.keySet()) {
            // Within a day, orders are sorted newest first by their full date, so an order at
            // 18:00 comes before one at 09:00.
            Collections.sort(ordersByDate.get(key), new Comparator<Order>() {
                @Override
                public int compare(Order o1, Order o2) {
                    return o2.getDate().compareTo(o1.getDate());
                }
            });
        }

        // adapt for expandablelistview
        ExpandableListAdapter adapter = new OrderExpandableListViewAdapter(ordersByDate, getActivity());

        // feed the list view
        this.listView.setAdapter(adapter);

        // expand  all groups by default
        for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        listView.setOnChildClickListener(this);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The adapter's child is cast to Order. Subscribers receive only the order id, and
        // returning false leaves the click unconsumed, so the list's default handling still runs.
        Order order = (Order) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        EventBus.getInstance().dispatch("orders.on_order_selected", null, order.getId());
        return false;

    }


    /**
     * Call this before the view is created to get the banner and a filtered first fetch; after
     * that, it affects only the next fetch.
     */
    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

}
