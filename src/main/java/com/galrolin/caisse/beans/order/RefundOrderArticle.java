package com.galrolin.caisse.beans.order;

/**
 * How many units of one order line a refund gives back.
 */
public class RefundOrderArticle {

    private OrderArticle orderArticle;
    private Integer quantity;

    public OrderArticle getOrderArticle() {
        return orderArticle;
    }

    public void setOrderArticle(OrderArticle orderArticle) {
        this.orderArticle = orderArticle;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
