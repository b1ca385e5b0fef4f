/*
 * Dialog that cancels an existing order on the server. The caller supplies the order and a
 * Listener through the chained setters before showing it. Validate checks the form, stops the back
 * key from cancelling the dialog, and POSTs the chosen reason with a SimpleAsyncTask. On a
 * successful response the listener fires and the dialog closes; otherwise an error toast appears
 * and the dialog stays open.
 */
package com.galrolin.caisse.fragment.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class CancelOrderDialogFragment extends CustomDialogFragment {

    private Listener listener;
    private Order order;
    private RadioGroup reason;
    private EditText errorReason;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The buttons and fields below are looked up in the view built by the superclass.
        View view = super.onCreateView(inflater, container, savedInstanceState);


        View validate = view.findViewById(R.id.btn_admin_validate);
        View cancel = view.findViewById(R.id.btn_admin_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closes the dialog at once, even while a cancel request is still pending.
                getDialog().dismiss();
            }
        });

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onValidate();
            }
        });

        this.reason = view.findViewById(R.id.reason);
        this.errorReason = view.findViewById(R.id.error_reason);

        return view;
    }

    private void onValidate() {

        if (!this.checkForm()) {
            return;
        }

        // Once the form is valid, the back key can no longer dismiss the dialog, so it stays up
        // until the response arrives or the cancel button is pressed.
        getDialog().setCancelable(false);
        // order must have been set through setOrder; for an order with id 42 the URL is the Order
        // route followed by "/42/cancel".
        String url = Routes.getUrlFor(Order.class)+"/"+order.getId()+"/cancel";

        JsonObject params = new JsonObject();
        // Only the error_saler button maps to CANCEL_REASON_ERROR_SALER. Any other state,
        // including no button checked, sends CANCEL_REASON_OTHER.
        int reason = (this.reason.getCheckedRadioButtonId() == R.id.error_saler) ? Order.CANCEL_REASON_ERROR_SALER : Order.CANCEL_REASON_OTHER;
        params.add("cancelReason", new JsonPrimitive(reason));
        // The free-text comment is sent only with the "other" reason.
        if (reason == Order.CANCEL_REASON_OTHER) {
            params.add("cancelComment", new JsonPrimitive(errorReason.getText().toString()));
        }

        SimpleAsyncTask cancelOrder = new SimpleAsyncTask(getActivity(), url, "POST", params.toString(), new SimpleAsyncTask.OnResponseListener() {
            @Override
            public void onResponse(final WSResponse response) {
                if (response.isSuccessfull()) {
                    // listener must have been set through setListener; it receives no payload,
                    // only the signal that the cancellation succeeded.
                    listener.onEvent(null, null, null);
                    // The cancel button may have closed the dialog while the request ran.
                    if (getDialog() != null) getDialog().dismiss();
                } else if (getActivity() != null) {
                    // Skipped when the fragment has been detached, since there is then no activity
                    // to show the toast on.
                    Toast.makeText(getActivity(), R.string.error_happen, Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelOrder.execute();

    }

    /**
     * Fails only when the error_other button is checked and the comment is empty; the error is
     * shown on the comment field.
     */
    private boolean checkForm() {
        if (this.reason.getCheckedRadioButtonId() == R.id.error_other &&
                FormUtils.isEmpty(errorReason.getText().toString())
                ) {
            FormUtils.fieldError(getString(R.string.field_required), errorReason);
            return false;
        }
        return true;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.cancel_sale);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_cancel_sale;
    }

    /**
     * Returns this so the caller can chain setListener and setOrder before showing the dialog.
     */
    public CancelOrderDialogFragment setListener(final Listener listener) {
        this.listener = listener;
        return this;
    }

    public CancelOrderDialogFragment setOrder(final Order order) {
        this.order = order;
        return this;
    }


}
