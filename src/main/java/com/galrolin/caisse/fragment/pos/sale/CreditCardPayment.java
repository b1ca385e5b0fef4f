/*
 * Credit card variant of the payment screen: it supplies the card mode code, the card icon and the
 * card title to the shared AbstractPayment form.
 */
package com.galrolin.caisse.fragment.pos.sale;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.PaymentMode;

public class CreditCardPayment extends AbstractPayment {


    @Override
    protected int getPaymentMode() {
        return PaymentMode.CREDIT_CARD;
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_cb;
    }

    @Override
    protected int getTitleId() {
        return R.string.payment_by_credit_card;
    }
}
