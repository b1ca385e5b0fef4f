/*
 * Wires the payment-mode buttons of an included layout to one click handler and reports the chosen
 * mode. The constructor builds the enabled button ids from four defaults, adding meal ticket and
 * gift card when the session's shop enables them. bind then hides the parent row of each excluded
 * button and registers clicks on the rest. A click maps the button id to a PaymentMode constant
 * and highlights only that button. It then sends the id to the listener if one is set, or to the
 * EventBus otherwise.
 */
package com.galrolin.caisse.handlers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.order.PaymentMode;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.utils.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentModeViewHandler implements View.OnClickListener {

    private View root;
    private Context context;
    private List<Integer> enabledModes;
    private List<Integer> excluded = new ArrayList<>();
    Listener<Integer> listener;

    private static Integer[] defaultIds = new Integer[] {
            R.id.paymentmode_card,
            R.id.paymentmode_cash,
            R.id.paymentmode_check,
            R.id.paymentmode_credit};

    public PaymentModeViewHandler(View rootView, Context context, Integer... modes){
        this.root = rootView;
        this.context = context;
        this.enabledModes = getEnabledPaymentModes();
        // Excluded entries are compared in bind against button view ids, so callers pass R.id
        // values rather than PaymentMode constants.
        this.excluded = Arrays.asList(modes);
        bind();
    }

    private void bind() {
        // The card button is used to check that the payment-mode layout is present; the loop below
        // expects every enabled id to be found under root.
        if (root.findViewById(R.id.paymentmode_card) == null) {
            throw new NullPointerException("Payment Mode Layout is not included");
        }
        for (Integer mode : enabledModes) {
            if (excluded.contains(mode)) {
                ((LinearLayout)root.findViewById(mode).getParent()).setVisibility(View.GONE);
            } else {
                ((LinearLayout)root.findViewById(mode).getParent()).setVisibility(View.VISIBLE);
                root.findViewById(mode).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Stays 0 if the clicked view's id matches none of the cases.
        int paymentModeId = 0;
        switch (view.getId()) {
            case R.id.paymentmode_card:
                paymentModeId = PaymentMode.CREDIT_CARD;
                break;
            case R.id.paymentmode_cash:
                paymentModeId = PaymentMode.CASH;
                break;
            case R.id.paymentmode_check:
                paymentModeId = PaymentMode.CHECK;
                break;
            case R.id.paymentmode_credit:
                paymentModeId = PaymentMode.CREDIT_NOTE;
                break;
            case R.id.paymentmode_meal_ticket:
                paymentModeId = PaymentMode.MEAL_TICKET;
                break;
            case R.id.paymentmode_gift_card:
                paymentModeId = PaymentMode.GIFT_CARD;
                break;
        }

        // Clears the background of every enabled button, excluded ones included, before marking
        // the clicked one, so only one button shows the green border.
        for (Integer mode : enabledModes) {
            root.findViewById(mode).setBackgroundResource(0);
        }
        view.setBackgroundResource(R.drawable.border_green);

        if (listener != null) {
            listener.onEvent("paymentmode.on_paymentmode_selected", null, paymentModeId);
        } else {
            EventBus.getInstance().dispatch("paymentmode.on_paymentmode_selected", null, paymentModeId);
        }
    }

    public void setListener(Listener<Integer> listener){
        this.listener = listener;
    }

    private Shop getShop() {
        return SessionManager.getShop(context);
    }

    private List<Integer> getEnabledPaymentModes() {
        List<Integer> modes = new ArrayList<>();
        modes.addAll(Arrays.asList(defaultIds));

        Shop shop = getShop();
        // A shop must be in the session here, because its flags are read without a null check.
        if (shop.getMealTicketEnabled()) {
            modes.add(R.id.paymentmode_meal_ticket);
        }
        if (shop.getGiftCardEnabled()) {
            modes.add(R.id.paymentmode_gift_card);
        }

        return modes;
    }
}
