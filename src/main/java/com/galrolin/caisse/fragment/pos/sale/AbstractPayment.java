/*
 * Base entry screen for a single payment. Subclasses supply only a mode code, an icon and a title.
 * The view fills the field with amountToDisplay, and a tap on the submit button parses that text
 * into an OrderPaymentMode. The payment is then dispatched on the EventBus as
 * "paymentmode.partial". The button stays disabled from the tap until some code dispatches
 * "payment.renable_submit_button".
 */
package com.galrolin.caisse.fragment.pos.sale;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.OrderPaymentMode;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.StringHelper;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.NumberUtils;

public abstract class AbstractPayment extends Fragment {

    private EditText amount;
    /**
     * Must be set before onCreateView, which shows it both in the editable field and in the
     * amount-due label.
     */
    private Float amountToDisplay;
    private Order order;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_simple, null, false);
        amount = view.findViewById(R.id.amount);
        // The field gets the default formatting, while the due label below asks for two decimals.
        amount.setText(NumberUtils.formatFloat(amountToDisplay));

        TextView textAmount = view.findViewById(R.id.amount_due);
        textAmount.setText(NumberUtils.formatFloat(amountToDisplay, 2) + CurrencyHelper.currentCurrencySymbol(getActivity()));
        ((ImageView) view.findViewById(R.id.icon_payment_mode)).setImageDrawable(getResources().getDrawable(getIconResourceId()));

        final TextView button = view.findViewById(R.id.btn_cash);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before dispatch so repeated taps cannot add the same payment twice.
                // Only the "payment.renable_submit_button" event enables it again, also sent
                // when the amount is refused.
                button.setEnabled(false);
                onButtonCashClicked();
            }
        });

        amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the field clears the prefilled amount, so the cashier types a new
                // figure rather than editing the old one.
                if (hasFocus) {
                    ((EditText) view).setText("");
                }
            }
        });

        // The header belongs to the hosting activity, so that layout must contain
        // header_blue_textview.
        TextView headerTV = getActivity().findViewById(R.id.header_blue_textview);
        headerTV.setText(getString(getTitleId()).toUpperCase());
        // Listens for the re-enable event that onButtonCashClicked and other senders dispatch.
        EventBus.getInstance().add("payment.renable_submit_button", new Listener() {
            @Override
            public void onEvent(String eventName, com.galrolin.caisse.event.Error error, Object object) {
                // re-enable submit button
                button.setEnabled(true);
            }
        });
        return view;
    }

    protected void onButtonCashClicked() {

        OrderPaymentMode orderPaymentMode = new OrderPaymentMode();

        // The typed text is read at tap time, not the amountToDisplay that was prefilled.
        String amountText = amount.getText().toString();

        // Empty input shows a field error, dispatches no payment and enables the button again.
        if (FormUtils.isEmpty(amountText)) {
            FormUtils.fieldError(getString(R.string.field_required), amount);
            EventBus.getInstance().dispatch("payment.renable_submit_button", null, null);
            return;
        }

        try {
            // The parsed value is scaled before it is stored. A parse failure throws
            // NumberFormatException and is shown as a format error.
            orderPaymentMode.setAmount(NumberUtils.scale(StringHelper.getFloatFromString(amountText)));
        } catch (NumberFormatException e) {
            FormUtils.fieldError(getString(R.string.wrong_format), amount);
            EventBus.getInstance().dispatch("payment.renable_submit_button", null, null);
            return;
        }
        // The subclass supplies the mode code, which gives each payment its type.
        orderPaymentMode.setPaymentMode(getPaymentMode());
        // Listeners of this event receive the built payment. The button stays disabled until one
        // of them dispatches the re-enable event.
        EventBus.getInstance().dispatch("paymentmode.partial", null, orderPaymentMode);
    }

    /**
     * A mode code from PaymentMode, stored on each payment built.
     */
    abstract protected int getPaymentMode();

    /**
     * Drawable shown next to the amount.
     */
    abstract protected int getIconResourceId();

    /**
     * String resource shown, in capitals, in the activity header.
     */
    abstract protected int getTitleId();

    public void setAmountToDisplay(Float amountToDisplay) {
        this.amountToDisplay = amountToDisplay;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
