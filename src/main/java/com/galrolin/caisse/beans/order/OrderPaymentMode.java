package com.galrolin.caisse.beans.order;

import com.galrolin.caisse.beans.Searchable;

/**
 * One payment of an order: a PaymentMode code and an amount, plus the credit note used when the
 * mode is CREDIT_NOTE.
 */
public class OrderPaymentMode implements Searchable, Cloneable {

    private Integer id;
    private Integer paymentMode;
    private Float amount;
    private CreditNote creditNote;
    private String currencyCode;

    public Integer getId() {
        return id;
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

    public CreditNote getCreditNote() {
        return creditNote;
    }

    public void setCreditNote(CreditNote creditNote) {
        this.creditNote = creditNote;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Shows the id as the name, like Order and CreditNote.
     */
    @Override
    public String getName() {
        return String.valueOf(id);
    }

    /**
     * Shallow copy: the credit note is shared with the original.
     */
    @Override
    public OrderPaymentMode clone() {
        try {
            return (OrderPaymentMode) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class is Cloneable.
            throw new AssertionError(e);
        }
    }
}
