/*
 * Picks the label for an order's leftover amount. A created credit note takes priority; otherwise
 * the mode returned by resolveExceedPaymentMode decides.
 */
package com.galrolin.caisse.utils;

import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.PaymentMode;

public class LabelChangeResolver {

    private Order order;

    public LabelChangeResolver(Order order) {
        this.order = order;
    }

    public ChangeStatus resolveLabel() {
        if (order.getCreatedCreditNote() != null) {
            return ChangeStatus.CREDIT_NOTE;
        }
        Integer paymentMode = order.resolveExceedPaymentMode();
        // Checked before the switch because switching on a null Integer would throw; no mode and
        // cash both count as change, any other mode as an over-charge.
        if (paymentMode == null) {
            return ChangeStatus.CHANGE;
        }
        switch (paymentMode) {
            case PaymentMode.CASH:
                return ChangeStatus.CHANGE;
            default:
                return ChangeStatus.OVER_CHARGE;
        }
    }

    public enum ChangeStatus {
        CHANGE,
        CREDIT_NOTE,
        NO_CHANGE,
        OVER_CHARGE;
    }

}
