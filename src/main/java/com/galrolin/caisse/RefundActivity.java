/*
 * Runs a refund in steps inside one container: a search for the order, then the refund screen for
 * the found order, then a confirmation screen for the built refund. The search reports through
 * onOrderFound, and the refund step through the adapter listener's onQuantityChange and
 * onRefundBuilt. Each step replaces the previous one through switchFragment. An order passed as a
 * JSON intent extra skips the search. Completion arrives as a "refund.refund_done" event on the
 * shared bus, registered in onCreate and removed in onDestroy.
 */
package com.galrolin.caisse;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galrolin.caisse.adapter.RefundArticlesAdapter;
import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.Refund;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.order.FindOrderFragment;
import com.galrolin.caisse.fragment.refund.RefundConfirmationFragment;
import com.galrolin.caisse.fragment.refund.RefundFragment;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;

public class RefundActivity extends BaseMenuPosActivity

        implements FindOrderFragment.OnOrderFoundListener, RefundArticlesAdapter.RefundQuantityListener {

    private Listener onRefundDoneListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A search fragment is built on every creation but only added on a fresh start; after
        // recreation the fragment manager restores whichever step was showing.
        final FindOrderFragment findOrderFragment = new FindOrderFragment();

        if (savedInstanceState == null) {

            getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container,
                            findOrderFragment, "findOrder").commit();
        }
        setHeader(R.string.order_refund);

        // An order passed as JSON skips the search. Its replace is committed after the search
        // fragment's, so the refund step ends on top. After recreation the restored step stays.
        if (savedInstanceState == null && getIntent().hasExtra("order")){
            // A null exception makes onOrderFound take its success branch with the deserialized
            // order.
            onOrderFound(null, DeserializationHandler.gson.fromJson(getIntent().getStringExtra("order"), Order.class));
        }

        // Once the refund is created, this returns to the POS screen and closes the refund flow.
        // Kept in a field so onDestroy removes it: a destroyed screen no longer reacts.
        onRefundDoneListener = new Listener() {
            @Override
            public void onEvent(String type, com.galrolin.caisse.event.Error error, Object object) {
                startActivity(new Intent(RefundActivity.this, POSActivity.class));
                Toast.makeText(RefundActivity.this, R.string.refund_created, Toast.LENGTH_LONG).show();
                finish();
            }
        };
        EventBus.getInstance().add("refund.refund_done", onRefundDoneListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal needs the same listener instance that was added, which is why it is held in a
        // field.
        EventBus.getInstance().remove("refund.refund_done", onRefundDoneListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund;
    }

    private void switchFragment(Fragment fragment, String tag) {
        // Once the activity is finishing, for example after the refund-done event called finish,
        // no further step is committed.
        if (isFinishing()) return;
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();
    }

    public void onOrderFound(Exception e, Order order) {
        // On error the message is only logged and the current step stays on screen; the
        // concatenation keeps a non-null string for the log even when the exception has no
        // message.
        if (e != null) Log.e("onOrderFound", e.getMessage() + "");
        else {
            RefundFragment fragment = new RefundFragment();
            fragment.setOrder(order);
            switchFragment(fragment, "refund");
            // Hiding the keyboard after the switch stops it covering the refund step.
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onQuantityChange(int total) {
        final View suivant = findViewById(R.id.button_next);
        // The next button appears only for a positive total: a total of 2 shows it, while 0 sets
        // it to GONE, which also removes its space from the layout.
        if (total > 0) suivant.setVisibility(View.VISIBLE);
        else suivant.setVisibility(View.GONE);
    }

    @Override
    public void onRefundBuilt(Refund refund) {
        // The built refund is handed to the confirmation step, which replaces the refund screen.
        RefundConfirmationFragment fragment = new RefundConfirmationFragment();
        fragment.setRefund(refund);
        switchFragment(fragment, "confirmation");
    }
}
