/*
 * Gift card variant of the payment screen: it supplies the gift card mode code, icon and title to
 * the shared AbstractPayment form.
 */
package com.galrolin.caisse.fragment.pos.sale;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.PaymentMode;

public class GiftCardPayment extends AbstractPayment {


    @Override
    protected int getPaymentMode() {
        return PaymentMode.GIFT_CARD;
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_gift_card;
    }

    @Override
    protected int getTitleId() {
        return R.string.payment_by_gift_card;
    }
}
