/*
 * Integer codes for the six accepted payment methods, with helpers that list them all in a fixed
 * order or map each one to a zero amount.
 */
package com.galrolin.caisse.beans.order;

import android.util.SparseArray;

public class PaymentMode {
	
	public static final int CASH = 1;
	public static final int CREDIT_CARD = 2;
	public static final int CHECK = 3;
	public static final int CREDIT_NOTE = 4;
	public static final int MEAL_TICKET = 5;
	public static final int GIFT_CARD = 6;

	public static int[] all() {
		return new int[] {
			CASH,
			CREDIT_CARD,
			CHECK,
			CREDIT_NOTE,
			MEAL_TICKET,
			GIFT_CARD
		};
	}

	/**
	 * Returns a new map on every call, so callers such as Order.getTotalPaymentMap can add into it
	 * without affecting other results.
	 */
	public static SparseArray<Float> getMap() {
        SparseArray<Float> sparseArray = new SparseArray<Float>(6);
        for(int paymentMode:all()) {
            sparseArray.put(paymentMode, 0f);
        }
        return sparseArray;
    }
}
