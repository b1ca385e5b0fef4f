/*
 * Meal ticket variant of the payment screen: it supplies the meal ticket mode code, icon and title
 * to the shared AbstractPayment form.
 */
package com.galrolin.caisse.fragment.pos.sale;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.order.PaymentMode;

public class MealTicketPayment extends AbstractPayment {


    @Override
    protected int getPaymentMode() {
        return PaymentMode.MEAL_TICKET;
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_ticket_resto;
    }

    @Override
    protected int getTitleId() {
        return R.string.payment_by_meal_ticket;
    }

}
