/*
 * Hosts a customer list and a customer form side by side, and the activity links them. A selection
 * in the list sets the form's customer id. EventBus listeners react to the add button, to customer
 * saves and to credit updates by clearing the form, refreshing the list or reloading the customer.
 * A "due" or "isCredit" extra puts both fragments in payment mode. In that mode back returns
 * RESULT_CANCELED and the screen is not saved as the session location.
 */
package com.galrolin.caisse;

import android.content.Intent;
import android.os.Bundle;

import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.customer.CustomerFormFragment;
import com.galrolin.caisse.fragment.customer.CustomerListViewFragment;
import com.galrolin.caisse.utils.SessionManager;

public class CustomerActivity extends BaseMenuPosActivity implements CustomerListViewFragment.OnCustomerSelectedListener {

    /**
     * Created when the activity is built so the intent checks in onCreate have objects to
     * configure; after a restore they are swapped for the fragment manager's tagged instances.
     */
    private CustomerFormFragment formFragment = new CustomerFormFragment();
    private CustomerListViewFragment listViewFragment = new CustomerListViewFragment();
    // Kept so that onDestroy removes this screen's listeners from the bus.
    private Listener onBtnAddClicked, onCustomerSaved, onCreditUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager shows the restored fragments: take them back.
        if(savedInstanceState != null) {
            listViewFragment = (CustomerListViewFragment) getFragmentManager().findFragmentByTag("list");
            formFragment = (CustomerFormFragment) getFragmentManager().findFragmentByTag("form");
        }

        Intent intent = getIntent();
        // This runs after a restore too, so restored fragments get the mode again. Only the
        // presence of the extras matters, not their values.
        if(intent.hasExtra("due")) {
            formFragment.setAsPaymentMode(true);
            listViewFragment.setAsPaymentMode(true);
        }
        else if(intent.hasExtra("isCredit")){
            formFragment.setIsCredit(true);
            formFragment.setAsPaymentMode(true);
            listViewFragment.setAsPaymentMode(true);
        }

        // The tags "list" and "form" given here are the ones the restore branch looks up.
        if(savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.list_container, listViewFragment, "list")
                    .add(R.id.form_container, formFragment, "form")
                    .commit();
        }

        setHeader(R.string.customers);

        // In payment mode this screen is not recorded with SessionManager.saveLocation.
        if(!formFragment.getAsPaymentMode())
            SessionManager.saveLocation(this, this.getClass());

        // Handle events to communicate between fragments
        handleEvents();
    }

    /**
     * Registers listeners on the shared EventBus singleton, removed again in onDestroy. The keys
     * must match the ones the fragments post.
     */
    private void handleEvents() {
        // Show an empty form when the add button is clicked
        EventBus.getInstance().add("customer.on_btn_add_clicked", onBtnAddClicked = new Listener() {
            @Override
            public void onEvent(String key, com.galrolin.caisse.event.Error error, Object param) {
                // Uses -1, unlike the null passed after a save and in onResume.
                formFragment.setCustomerId(-1);
            }
        });

        // Refresh list and show information - from form to list
        onCustomerSaved = new Listener<Customer>() {
            @Override
            public void onEvent(String key, com.galrolin.caisse.event.Error error, Customer param) {
                formFragment.setCustomerId(null);
                listViewFragment.refresh();
            }
        };
        EventBus.getInstance().add("customers.customer_created", onCustomerSaved);
        EventBus.getInstance().add("customers.customer_updated", onCustomerSaved);

        // Refresh form - from form to form
        EventBus.getInstance().add("update_credit.done", onCreditUpdated = new Listener() {
            @Override
            public void onEvent(String key, com.galrolin.caisse.event.Error error, Object param) {
                formFragment.refreshCustomer();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back, the form is cleared and the list reloaded.
        formFragment.setCustomerId(null);
        listViewFragment.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().remove("customer.on_btn_add_clicked", onBtnAddClicked);
        EventBus.getInstance().remove("customers.customer_created", onCustomerSaved);
        EventBus.getInstance().remove("customers.customer_updated", onCustomerSaved);
        EventBus.getInstance().remove("update_credit.done", onCreditUpdated);
    }

    @Override
    public void onBackPressed() {
        // In payment mode back finishes with RESULT_CANCELED and an empty intent instead of the
        // base activity's back handling.
        if(formFragment.getAsPaymentMode()) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onCustomerSelected(Integer customerId) {
        formFragment.setCustomerId(customerId);
    }

    protected int getLayoutId(){
        return R.layout.activity_admin_container;
    }
}
