/*
 * Shows the sales history as an order list at 35% width beside an order detail pane at 65%. The
 * list can be filtered to one customer when the launching intent carries a customer id. The two
 * panes do not call each other: an "order selected" bus event sets the detail pane's order id, and
 * an "order cancelled" event makes the list fetch its orders again. Both listeners are registered
 * in onCreate and removed in onDestroy using the same stored references.
 */
package com.galrolin.caisse;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.order.OrderListViewFragment;
import com.galrolin.caisse.fragment.order.OrderViewFragment;
import com.galrolin.caisse.utils.SessionManager;

public class OrderActivity extends BaseMenuPosActivity
{
    /**
     * Created eagerly so a fresh start has fragments to add; after recreation both fields are
     * replaced by the restored instances.
     */
    private OrderListViewFragment listViewFragment = new OrderListViewFragment();
    private OrderViewFragment viewFragment = new OrderViewFragment();
    // Kept so that onDestroy removes this screen's listeners from the bus.
    private Listener<Integer> onOrderSelected, onOrderCancelled;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_admin_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A width of 0 with weights 0.35 and 0.65 lets the weights alone split the horizontal
        // space, giving the list about a third of the row.
        findViewById(R.id.list_container).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.35f));
        findViewById(R.id.form_container).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.65f));

        // After a recreation the fragment manager shows the restored panes: the fields take them back.
        if (savedInstanceState != null) {
            listViewFragment = (OrderListViewFragment) getFragmentManager().findFragmentById(R.id.list_container);
            viewFragment = (OrderViewFragment) getFragmentManager().findFragmentById(R.id.form_container);
        }

        Intent intent = getIntent();
        // hasExtra is checked first, so the 0 default is not what the list gets when an id was
        // passed; without the extra, null id and name show all orders.
        if (intent != null && intent.hasExtra("customerId")) {
            listViewFragment.setCustomerId(intent.getIntExtra("customerId", 0));
            listViewFragment.setCustomerName(intent.getStringExtra("customerName"));
        } else {
            listViewFragment.setCustomerId(null);
            listViewFragment.setCustomerName(null);
        }

        // The customer filter is set before the fragments are added, so the list already has it
        // when it attaches.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.list_container, listViewFragment)
                    .add(R.id.form_container, viewFragment)
                    .commit();
        }

        handleEvents();

        setHeader(R.string.sales);

        SessionManager.saveLocation(this, getClass());
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The customer id is reapplied from the intent on every resume, but the name is only set
        // in onCreate.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("customerId")) {
            listViewFragment.setCustomerId(intent.getIntExtra("customerId", 0));
        } else {
            listViewFragment.setCustomerId(null);
        }

        // Clearing the order id empties the detail pane on each resume, so no previous selection
        // is shown until an order is picked again.
        viewFragment.setOrderId(null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        EventBus.getInstance().remove("orders.on_order_selected", onOrderSelected);
        EventBus.getInstance().remove("orders.on_order_cancelled", onOrderCancelled);
    }

    private void handleEvents()
    {
        // Each listener is assigned to its field inline so onDestroy can remove exactly the
        // instance that was added.
        EventBus.getInstance().add("orders.on_order_selected", onOrderSelected = new Listener<Integer>() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, Integer value)
            {
                viewFragment.setOrderId(value);
            }
        });

        EventBus.getInstance().add("orders.on_order_cancelled", onOrderCancelled = new Listener<Integer>() {
            @Override
            public void onEvent(String event, com.galrolin.caisse.event.Error error, Integer value)
            {
                // The cancelled order's id is not used; the whole list is fetched again.
                listViewFragment.fetchOrders();
            }
        });
    }
}
