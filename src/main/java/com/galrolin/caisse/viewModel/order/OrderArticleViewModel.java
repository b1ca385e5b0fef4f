/*
 * Wraps an order line together with how much of it can still be refunded. The constructor copies
 * the id, article and quantity, then deducts what the given refunds already returned.
 */
package com.galrolin.caisse.viewModel.order;

import com.galrolin.caisse.beans.order.OrderArticle;
import com.galrolin.caisse.beans.order.Refund;
import com.galrolin.caisse.beans.order.RefundOrderArticle;

import java.util.List;

public class OrderArticleViewModel extends OrderArticle {
	protected Integer quantityLeftToRefund;
	protected Boolean toRefund = false;
	
	public OrderArticleViewModel(OrderArticle orderArticle, List<Refund> refunds) {
		setId(orderArticle.getId());
		setArticle(orderArticle.getArticle());
		setQuantity(orderArticle.getQuantity());
		calcQuantityLeftToRefund(refunds);
	}

	/**
	 * Sums over all refunds every RefundOrderArticle that points at this line's id, so quantity 5
	 * with refunds of 2 and 1 leaves 2.
	 */
	private void calcQuantityLeftToRefund(List<Refund> refunds) {
		quantityLeftToRefund = quantity;
		for (Refund refund : refunds) {
			for (RefundOrderArticle roa : refund.getRefundOrderArticles()) {				
				if (roa.getOrderArticle().getId().equals(id)) {
					quantityLeftToRefund -= roa.getQuantity();
				}
			}
		}
		// Quantity is overwritten with the remainder, so getQuantity reports 2 in that example,
		// not the ordered 5.
		quantity = quantityLeftToRefund;
	}
	
	public Integer getQuantityLeftToRefund() {
		return quantityLeftToRefund;
	}
	
	public void setQuantityLeftToRefund(
			Integer quantityLeftToRefund) {
		this.quantityLeftToRefund = quantityLeftToRefund;
	}
	
	public Boolean getToRefund() {
		return toRefund;
	}
	
	public void setToRefund(Boolean toRefund) {
		// Once nothing is left to refund, the flag keeps its value.
		if (quantityLeftToRefund.equals(0)) return;
		this.toRefund = toRefund;
	}
}
