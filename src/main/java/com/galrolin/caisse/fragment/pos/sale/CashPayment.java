package com.galrolin.caisse.fragment.pos.sale;

import com.galrolin.caisse.R;

/**
 * Cash screen: dispatches payment mode code 1 with the cash icon and title.
 */
public class CashPayment extends AbstractPayment {

    @Override
    protected int getPaymentMode() {
        return 1;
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
