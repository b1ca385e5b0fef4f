/*
 * Final refund step: shows the amount to refund, lets the user pick a payment mode and saves the
 * refund through an asynchronous save task. setRefund must be called before the view is created,
 * because onCreateView reads the refund amount. Picking the credit-note mode first opens the
 * customer picker and continues in onActivityResult with the chosen customer id; any other mode
 * saves at once. The loading flag, set in sendRefund and cleared by either save callback, blocks a
 * second save while one is running, and a created refund is announced on the event bus as
 * "refund.refund_done".
 */
package com.galrolin.caisse.fragment.refund;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.CustomerActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.asyncs.generic.SaveAsyncTask;
import com.galrolin.caisse.beans.order.PaymentMode;
import com.galrolin.caisse.beans.order.Refund;
import com.galrolin.caisse.beans.order.RefundOrderArticle;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.handlers.PaymentModeViewHandler;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.NumberUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class RefundConfirmationFragment extends Fragment{

    /**
     * The credit-note payment mode value doubles as the request code of the customer picker, so
     * onActivityResult can recognise the answer.
     */
    private static final int CODE_REFUND_BY_CREDIT_NOTE = PaymentMode.CREDIT_NOTE;
    private Refund refund;
    private boolean loading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_refund_confirmation, null, false);
        TextView refundAmoutTextView = v.findViewById(R.id.amount_refund);
        // Amount shown with two decimals, followed by the current currency symbol.
        refundAmoutTextView.setText(NumberUtils.formatFloat(refund.getAmount(), 2) + CurrencyHelper.currentCurrencySymbol(getActivity()));
        ((TextView)v.findViewById(R.id.label_amount)).setText(R.string.amount_to_refund);
        new PaymentModeViewHandler(v, getActivity())
                .setListener(new Listener<Integer>() {
                    @Override
                    public void onEvent(String key, com.galrolin.caisse.event.Error error, Integer value) {
                        // The listener hands over the chosen payment mode value; only the
                        // credit-note value needs a customer first.
                        if(value == CODE_REFUND_BY_CREDIT_NOTE){
                            Intent pickCustomer = new Intent(getActivity(), CustomerActivity.class);
                            // The "isCredit" extra asks the customer screen to send back a
                            // customer rather than work on its own.
                            pickCustomer.putExtra("isCredit", true);
                            startActivityForResult(pickCustomer, CODE_REFUND_BY_CREDIT_NOTE);
                        } else {
                            refund.setPaymentMode(value);
                            sendRefund(null);
                        }

                    }
                });
        // The activity's next button is hidden from this step on, since choosing a payment mode is
        // what triggers the save.
        getActivity().findViewById(R.id.button_next).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues only for the picker's request code, an OK result and an answer holding
        // "customerId"; a cancelled pick saves nothing.
        if(requestCode == CODE_REFUND_BY_CREDIT_NOTE && resultCode == Activity.RESULT_OK && data.hasExtra("customerId")){
            refund.setPaymentMode(CODE_REFUND_BY_CREDIT_NOTE);
            // The -1 default is never used, because hasExtra has already been checked.
            sendRefund(data.getIntExtra("customerId", -1));
        }
    }

    public void setRefund(Refund refund) {
        this.refund = refund;
        // Kept with its refund when the screen is recreated (a rotation).
        setRetainInstance(true);
    }


    private void sendRefund(Integer customerId) {
        // While a save is running, further payment mode choices only show a toast and start
        // nothing.
        if(loading){
            Toast.makeText(getActivity(), R.string.refund_processing, Toast.LENGTH_SHORT).show();
            return;
        }
        loading = true;
        SaveAsyncTask<Refund> saveAsyncTask = new SaveAsyncTask(getActivity(), Refund.class, refund, null, new SaveEntityCallback<Refund>() {
            @Override
            public void onError(boolean isCreation, String errorMessage) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                // Clearing the flag on error lets the user pick a payment mode again and retry.
                loading = false;
            }

            @Override
            public void onCreateSuccess(Refund refund) {
                loading = false;
                EventBus.getInstance().dispatch("refund.refund_done", null, refund);
            }

            @Override
            public void onEditSuccess(Refund refund) { }
        });
        // The order and paymentMode children are passed to childrenAsIds before the body is filled
        // in.
        saveAsyncTask.childrenAsIds("order", "paymentMode");

        // Refund lines are written by hand as pairs of quantity and order article id, for example
        // {"quantity": 2, "orderArticle": 15}.
        JsonArray articlesQuantities = new JsonArray();
        for (RefundOrderArticle refundOrderArticle : refund.getRefundOrderArticles()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("quantity", new JsonPrimitive(refundOrderArticle.getQuantity()));
            jsonObject.add("orderArticle", new JsonPrimitive(refundOrderArticle.getOrderArticle().getId()));
            articlesQuantities.add(jsonObject);
        }
        saveAsyncTask.addToBody("refundOrderArticles", articlesQuantities);
        // Only the credit-note path passes a customer id, so other modes send no "customerId"
        // field.
        if(customerId != null){
            saveAsyncTask.addToBody("customerId", customerId);
        }
        saveAsyncTask.execute();
    }
}
