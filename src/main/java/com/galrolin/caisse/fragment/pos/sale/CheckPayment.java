/*
 * Check variant of the payment screen: it supplies the check mode code, the check icon and the
 * check title to the shared AbstractPayment form.
 */
package com.galrolin.caisse.fragment.pos.sale;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.PaymentMode;

public class CheckPayment extends AbstractPayment {


    @Override
    protected int getPaymentMode() {
        return PaymentMode.CHECK;
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_check;
    }

    @Override
    protected int getTitleId() {
        return R.string.payment_by_check;
    }

}
