/*
 * A priced, counted order line that can render its own display name given an Android Context.
 */
package com.galrolin.caisse.beans.order;

import android.content.Context;

import com.galrolin.caisse.beans.Searchable;

public interface OrderItem extends Searchable {

    Float getOrderPrice();

    Integer getQuantity();

    Boolean shouldShowInitial();

    String getOrderName(Context context);

    String getCurrencyCode();

}
