/*
 * Holds a finished sale or reversal: its article lines, payment lines, refunds, customer,
 * currency, status and print counter. Tax, net and discount totals are worked out on each call by
 * summing the article lines, and payment totals by summing the payment lines.
 * bindCurrencyToDependents pushes the order's currency code down to every line, so call it after
 * both lists and the currency are set. The per-mode payment map starts from PaymentMode's full set
 * of zeroed modes.
 */
package com.galrolin.caisse.beans.order;

import android.util.SparseArray;

import com.galrolin.caisse.beans.Searchable;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.beans.user.ShopEmployee;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Order implements Searchable {

	public static final int CANCEL_REASON_ERROR_SALER = 1;
	public static final int CANCEL_REASON_OTHER = 2;

	public static final int STATUS_DONE = 1;
	public static final int STATUS_CANCELLED = 2;

	private Integer id;
	
	private Date date;
	
	private Float total;
	
	private ShopEmployee shopEmployee;
	

	private List<OrderArticle> orderArticles = new ArrayList<>();
	
	private List<OrderPaymentMode> orderPaymentModes = new ArrayList<>();
	
	private List<Refund> refunds = new ArrayList<>();
	
	private Customer customer;
	
	/**
	 * A single refund attached to this order, separate from the refunds list; isRefundOrder and
	 * calcTotalTaxesFromRefund read only this field.
	 */
	private Refund refund;

	private Integer shopOrderNumber;
	
	/**
	 * Boxed, so it stays null until setCancelable is called, and callers unboxing it must handle
	 * that.
	 */
	private Boolean isCancelable;

	private CreditNote createdCreditNote;

	private int status;
	
	private String currencyCode;
	
	private SaleOption saleOption;

	private int type;

    /**
     * Has no initial value, unlike CreditNote's, so it is null until setPrintCount is called.
     */
    private Integer printCount;

	public static final int TYPE_SALE = 1;

	public static final int TYPE_REVERSAL = 2;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Float getTotal() {
		return total;
	}

	public void setTotal(Float total) {
		this.total = total;
	}

	public ShopEmployee getShopEmployee() {
		return shopEmployee;
	}

	public void setShopEmployee(ShopEmployee shopEmployee) {
		this.shopEmployee = shopEmployee;
	}

	public List<OrderArticle> getOrderArticles() {
		return orderArticles;
	}

	public void setOrderArticles(List<OrderArticle> orderArticles) {
		this.orderArticles = orderArticles;
	}

	public List<OrderPaymentMode> getOrderPaymentModes() {
		return orderPaymentModes;
	}

	public void setOrderPaymentModes(List<OrderPaymentMode> orderPaymentModes) {
		this.orderPaymentModes = orderPaymentModes;
	}

	public List<Refund> getRefunds() {
		return refunds;
	}

	public void setRefunds(List<Refund> refunds) {
		this.refunds = refunds;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Integer getShopOrderNumber() {
		return shopOrderNumber;
	}

	public void setShopOrderNumber(Integer shopOrderNumber) {
		this.shopOrderNumber = shopOrderNumber;
	}


	public Boolean isCancelable() {
		return isCancelable;
	}

	public void setCancelable(Boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	/**
	 * Lines with a null tax are skipped, so an order with no articles gives 0 rather than null.
	 */
	public Float getTaxesTotal() {
		float tot = 0f;
		for(OrderArticle orderArticle :orderArticles ) {
			if( orderArticle.getTotalTax() != null ) {
				tot +=orderArticle.getTotalTax();
			}
		}
		return tot;
	}

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    public Integer getPrintCount() {
        return printCount;
    }

    public void setPrintCount(Integer printCount) {
        this.printCount = printCount;
    }

    @Override
    public String getName() {
        return String.valueOf(id);
    }


	/**
	 * Sums each line's net amount and skips null ones, e.g. lines at 10 and 5.50 give 15.50.
	 */
	public Float getTotalWithoutTaxes() {
		float tot = 0f;
		for(OrderArticle orderArticle :orderArticles ) {
			Float lineTotalExcludingTax = orderArticle.getTotalExcludingTax();
			if(lineTotalExcludingTax != null) {
				tot +=lineTotalExcludingTax;
			}
		}
		return tot;
	}

	public Refund getRefund() {
		return refund;
	}

	public void setRefund(Refund refund) {
		this.refund = refund;
	}


	public boolean isRefundOrder() {
		return refund != null;
	}
	
	/**
	 * Discounts add up the same way as taxes and net amounts, with null lines counting as 0.
	 */
	public Float getTotalDiscount() {
		float tot = 0f;
		for(OrderArticle orderArticle :orderArticles ) {
			Float lineDiscount = orderArticle.getTotalDiscount();
			if(lineDiscount != null) {
				tot +=lineDiscount;
			}
		}
		return tot;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	
	/**
	 * Only lines already in the lists are updated; lines added afterwards keep their own currency
	 * until this runs again.
	 */
	public void bindCurrencyToDependents() {
		for(OrderArticle orderArticle:orderArticles) {
			orderArticle.setCurrencyCode(currencyCode);
		}
		for(OrderPaymentMode orderPaymentMode:orderPaymentModes) {
			orderPaymentMode.setCurrencyCode(currencyCode);
		}
	}
	/**
	 * Builds a new list holding only the article lines, so adding to or removing from it leaves
	 * the order's own list unchanged.
	 */
	public List<OrderItem> getOrderItems() {
		List<OrderItem> orderItems = new ArrayList<>();
		orderItems.addAll(orderArticles);
		return orderItems;
	}

	/**
	 * Taxes of the refunded lines, negative like the refund's other figures: each line's price
	 * (unit price times the refunded quantity) less that price without its tax, e.g. 6.40 at
	 * 0.055 gives -0.33. Lines with a null price or tax add nothing.
	 */
	public Float calcTotalTaxesFromRefund() {
		Float refundTaxes = 0f;
		// Reads the single refund field, so refund must be set (isRefundOrder true) before
		// calling, or the loop has nothing to iterate.
		for (RefundOrderArticle refundOrderArticle : refund.getRefundOrderArticles()) {
			OrderArticle orderArticle = refundOrderArticle.getOrderArticle();
			Float price = orderArticle.getOrderPrice();
			if (price != null && orderArticle.getTaxValue() != null) {
				refundTaxes -= price - price / (1 + orderArticle.getTaxValue());
			}
		}
		return refundTaxes;
	}
	
	/**
	 * Payments minus total, e.g. 50 paid on a 42.50 order gives 7.50 change. Total must be set,
	 * since it is unboxed here.
	 */
	public Float getChange() {
		return getTotalPayments() - this.total;
	}

	public float getTotalPayments() {
		Float totP = 0f;
		for(OrderPaymentMode orderPaymentMode:orderPaymentModes) {
			totP+=orderPaymentMode.getAmount();
		}
		return totP;
	}

    public void incrementPrintCount() {
        // printCount must have been set first, because incrementing a null Integer cannot unbox.
        printCount++;
    }

	public CreditNote getCreatedCreditNote() {
		return createdCreditNote;
	}

	public void setCreatedCreditNote(CreditNote createdCreditNote) {
		this.createdCreditNote = createdCreditNote;
	}

	/**
	 * Every known mode starts at 0 and each payment line adds to its mode. A mode missing from
	 * PaymentMode gets a 0 entry first. For example, cash payments of 10 and 5 give CASH 15 and 0
	 * for all other modes.
	 */
	public SparseArray<Float> getTotalPaymentMap() {
		SparseArray<Float> sparseArray = PaymentMode.getMap();
		for(OrderPaymentMode orderPaymentMode:orderPaymentModes) {
			if(sparseArray.get(orderPaymentMode.getPaymentMode()) == null) {
				sparseArray.put(orderPaymentMode.getPaymentMode(), 0f);
			}
			Float totAmount = sparseArray.get(orderPaymentMode.getPaymentMode())+orderPaymentMode.getAmount();
			sparseArray.put(orderPaymentMode.getPaymentMode(), totAmount);
		}
		return sparseArray;
	}

	/**
	 * When payments exceed the total, the overpayment is charged to the last payment line's mode,
	 * e.g. a 20 total paid with 25 in cash gives CASH. Otherwise the result is null.
	 */
	public Integer resolveExceedPaymentMode() {
		Integer paymentMode = null;
		if(getTotalPayments() > getTotal()) {
			paymentMode = orderPaymentModes.get(orderPaymentModes.size()-1).getPaymentMode();
		}
		return paymentMode;
	}

	/**
	 * Sums tax per tax rate and skips articles whose tax is 0 or null. Rates match only on exact float
	 * equality. For example, two lines at rate 20 with taxes 1.5 and 2 give {20: 3.5}.
	 */
	public Map<Float, Float> getTaxesAggregates() {
		Map<Float, Float> taxesAggregates = new HashMap<>();
		for(OrderArticle orderArticle : orderArticles) {
			if(orderArticle.getTotalTax() != null && orderArticle.getTotalTax() != 0) {
				float taxPct = orderArticle.getTaxValue();
				if(!taxesAggregates.containsKey(taxPct)) {
					taxesAggregates.put(taxPct, 0f);
				}
				taxesAggregates.put(taxPct, taxesAggregates.get(taxPct)+orderArticle.getTotalTax());
			}
		}
		return taxesAggregates;
	}

	public void setSaleOption(SaleOption saleOption) {
		this.saleOption = saleOption;
	}

	public SaleOption getSaleOption() {
		return saleOption;
	}
}
