/*
 * Builds a one-line description of a refund, reusing the chained builder methods inherited from
 * PhraseMaker. The line holds the employee's initials, the date, the refund wording, the payment
 * mode label, and then each refunded article as quantity and name.
 */
package com.galrolin.caisse.helpers;

import android.content.Context;

import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.OrderPaymentModeAdapter;
import com.galrolin.caisse.beans.order.Refund;
import com.galrolin.caisse.beans.order.RefundOrderArticle;

public class RefundPhraseMaker extends PhraseMaker<Refund> {

    public RefundPhraseMaker(Context context) {
        super(context);
    }

    @Override
    public String make(Refund refund) {
        RefundOrderArticle orderArticle;
        int paymentModeLabelId;

        // The builder is a field shared across calls, so it is emptied first; otherwise each call
        // would append to the previous phrase.
        stringBuilder.setLength(0);

        // Maps the refund's payment mode to a string resource id, which is resolved to text below.
        paymentModeLabelId = OrderPaymentModeAdapter.paymentModeTranslations.get(refund.getPaymentMode());

        this.append(getInitials(refund.getShopEmployee().getEmployee()))
                .comma()
                .on().date(refund.getDate()).comma()
                .appendString(R.string.has_refund)
                .space().by().append(context.getString(paymentModeLabelId)).comma();

        for (int i = 0; i < refund.getRefundOrderArticles().size(); i++) {
            orderArticle = refund.getRefundOrderArticles().get(i);

            // Commas go only between articles, giving for example "2 Cola, 1 Tart".
            if (i != 0) {
                this.comma();
            }
            this.append(orderArticle.getQuantity())
                    .space().append(orderArticle.getOrderArticle().getArticle().getName());
        }

        return get();
    }
}
