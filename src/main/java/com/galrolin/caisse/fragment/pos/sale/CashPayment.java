/*
 * Cash variant of the payment screen: it supplies the cash mode code, the cash icon and the cash
 * title to the shared AbstractPayment form.
 */
package com.galrolin.caisse.fragment.pos.sale;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.PaymentMode;

public class CashPayment extends AbstractPayment {

    @Override
    protected int getPaymentMode() {
        return PaymentMode.CASH;
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_cash;
    }

    @Override
    protected int getTitleId() {
        return R.string.payment_cash;
    }

}
