/*
 * Posts a credit-note amount with a payment mode for one customer to the server. The parent class
 * builds the view. Here the amount field and a PaymentModeViewHandler for the payment-mode area
 * are wired into it. Choosing a payment mode arrives as the "paymentmode.on_paymentmode_selected"
 * event on the EventBus, and that event is what sends the request. On success the dialog
 * broadcasts "update_credit.done" and closes. On failure it stays open and toasts the server's
 * reply. The customer id set through setCustomerId goes into the request URL, so it has to be set
 * before a payment mode is picked.
 */
package com.galrolin.caisse.fragment.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.handlers.PaymentModeViewHandler;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.google.gson.JsonObject;

public class UpdateCreditNoteDialogFragment extends CustomDialogFragment {

    private EditText amount;
    private PaymentModeViewHandler paymentModeViewHandler;

    /**
     * Customer whose credit notes are posted to; stays null until setCustomerId is called.
     */
    private Integer customerId;

    /**
     * Only the selected payment mode is used; the event name and error passed by the bus are
     * ignored.
     */
    private Listener<Integer> paymentModeListener = new Listener<Integer>() {
        @Override
        public void onEvent(String event, com.galrolin.caisse.event.Error error, Integer paymentMode) {
            updateCreditNote(paymentMode);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        paymentModeViewHandler = new PaymentModeViewHandler(view, getActivity(), R.id.paymentmode_credit);

        amount = view.findViewById(R.id.creditnote_amount);
        // Reuses the amount label text as the hint, with its colons stripped out.
        amount.setHint(getString(R.string.amount).replace(":", ""));
        // The listener stays registered from here until onDetach removes it.
        EventBus.getInstance().add("paymentmode.on_paymentmode_selected", paymentModeListener);

        return view;
    }

    /**
     * Returns without any request when the fragment is not added, when the field is empty (a field
     * error is shown), or when the text is not a float. In the last case nothing is shown to the
     * user: "12.5" becomes 12.5f, while "abc" just returns.
     */
    private void updateCreditNote(int paymentMode) {
        //validate
        if (!isAdded())
            return;

        Float fAmount = null;
        String txtAmount = amount.getText().toString();
        if (FormUtils.isEmpty(txtAmount)) {
            FormUtils.fieldError(getString(R.string.field_required), amount);
            return;
        } else {
            try {
                fAmount = Float.valueOf(txtAmount);
            } catch (NumberFormatException e) {
                return;
            }
        }

        // For customer 42 this gives the customer route followed by "/42/creditnotes".
        String url = String.format("%s/%d/creditnotes", Routes.getUrlFor(Customer.class), customerId);
        JsonObject jsonObject = new JsonObject();
        // Example body: {"amount":12.5,"paymentMode":2}.
        jsonObject.addProperty("amount", fAmount);
        jsonObject.addProperty("paymentMode", paymentMode);

        new SimpleAsyncTask(
                getActivity(),
                url,
                "POST",
                jsonObject.toString(),
                new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse wsResponse) {
                        // On success, listeners of "update_credit.done" are told before the dialog
                        // closes; on failure the dialog stays open so the amount can be corrected.
                        if (wsResponse.isSuccessfull()) {
                            EventBus.getInstance().dispatch("update_credit.done", null, null);
                            dismiss();
                        } else {
                            Toast.makeText(getActivity(), wsResponse.getContent(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ).execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_frament_creditnote;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.update_credit_note);
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the soft keyboard the amount field may have opened, then lets the parent dismiss.
        hideKeyboard();
        super.onDismiss(dialog);
    }

    private void hideKeyboard()
    {
        // There is no activity once detached, and nothing to hide when no view in it has focus.
        if (getActivity() == null) {
            return;
        }
        View viewFocus = getActivity().getCurrentFocus();
        if (viewFocus != null)
        {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(viewFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().remove("paymentmode.on_paymentmode_selected", paymentModeListener);
    }
}
