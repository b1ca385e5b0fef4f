/*
 * Refund entry dialog where the user types a shop order number. findOrder validates the number and
 * fetches the matching order from the web service, and the EntityCallback methods decide what
 * happens next. A normal order is serialized to JSON and handed to RefundActivity, then the dialog
 * closes. Refund orders and lookup errors are reported on the input field and leave the dialog
 * open.
 */
package com.galrolin.caisse.fragment.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrolin.caisse.R;
import com.galrolin.caisse.RefundActivity;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;

public class FindOrderFragment extends CustomDialogFragment implements View.OnClickListener, EntityCallback<Order> {

    private EditText editTextOrderNumber;
    /**
     * Resolved in onCreateView so onError can report without looking the string up again.
     */
    String messageOrderNotFound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        editTextOrderNumber = view.findViewById(R.id.order_number);
        view.findViewById(R.id.button).setOnClickListener(this);
        messageOrderNotFound = getString(R.string.order_not_found);
        return view;
    }


    @Override
    protected String setTitle() {
        return getString(R.string.REFUND_CLIENT);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_order;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.button:
                findOrder();
                break;
        }
    }

    private void findOrder() {

        String sOrderNumber = editTextOrderNumber.getText().toString();
        if (FormUtils.isEmpty(sOrderNumber)) {
            FormUtils.fieldError(getString(R.string.field_required), editTextOrderNumber);
            return;
        }

        // Integer.valueOf accepts only an optionally signed decimal integer within int range, so
        // "12a" and "3000000000" both end in the numeric-field error.
        Integer orderNumber;
        try {
            orderNumber =  Integer.valueOf(sOrderNumber);
        } catch (NumberFormatException e) {
            FormUtils.fieldError(getString(R.string.field_numeric), editTextOrderNumber);
            return;
        }

        // The explicit URL searches by shop order number: for 17 it is the Order route followed by
        // "/find/shop-order-number/17".
        FindOneAsyncTask<Order> task = new FindOneAsyncTask<>(Order.class, orderNumber, getActivity(), this);
        task.setFullUrl(Routes.getUrlFor(Order.class) + "/find/shop-order-number/" + orderNumber).execute();
    }


    @Override
    public void onSuccess(Order entity) {
        // Refund orders are rejected with an error on the field instead of opening RefundActivity.
        if (entity.isRefundOrder()) {
            FormUtils.fieldError(getString(R.string.order_is_refund), editTextOrderNumber);
        } else {
            Intent intent = new Intent(getActivity(), RefundActivity.class);
            // RefundActivity receives the whole order as a JSON string under the "order" extra,
            // produced by the shared Gson instance in DeserializationHandler.
            intent.putExtra("order", DeserializationHandler.gson.toJson(entity));
            startActivity(intent);
            dismiss();

        }
    }

    @Override
    public void onError(String errorMessage) {
        // Every failure, network errors included, is shown as "order not found"; errorMessage
        // itself is not displayed.
        FormUtils.fieldError(messageOrderNotFound, editTextOrderNumber);
    }

    public interface OnOrderFoundListener {
        void onOrderFound(Exception error, Order order);
    }
}
