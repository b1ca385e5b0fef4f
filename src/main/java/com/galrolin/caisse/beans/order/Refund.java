/*
 * Records one refund against an order. It names the order, the refunded lines and their
 * quantities, one payment mode code, the amount and the employee. Only the setters for order,
 * mode, amount and lines are present, so date and shopEmployee stay as the object was built.
 */
package com.galrolin.caisse.beans.order;

import com.galrolin.caisse.beans.user.ShopEmployee;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Money given back on some lines of an order, paid with one PaymentMode code.
 */
public class Refund {

    private Order order;
    private Integer paymentMode;
    private Float amount;
    /**
     * This has a getter but no setter here, so it is null unless it was filled in another way.
     */
    private Date date;
    private ShopEmployee shopEmployee;
    /**
     * Starts empty so that lines can be added at once; setRefundOrderArticles replaces the list,
     * and a null list breaks iteration.
     */
    private List<RefundOrderArticle> refundOrderArticles = new ArrayList<>();

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Integer getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(Integer paymentMode) {
        this.paymentMode = paymentMode;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Date getDate() {
        return date;
    }

    public ShopEmployee getShopEmployee() {
        return shopEmployee;
    }

    public List<RefundOrderArticle> getRefundOrderArticles() {
        return refundOrderArticles;
    }

    public void setRefundOrderArticles(List<RefundOrderArticle> refundOrderArticles) {
        this.refundOrderArticles = refundOrderArticles;
    }
}
