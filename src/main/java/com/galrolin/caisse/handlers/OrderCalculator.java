/*
 * Computes a cart's payable total as the sum of price times quantity over every item, minus
 * DiscountHelper's total discount for the cart, rounded with NumberUtils.scale.
 */
package com.galrolin.caisse.handlers;

import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.helpers.DiscountHelper;
import com.galrolin.caisse.utils.NumberUtils;

import java.util.List;

public class OrderCalculator {

    public float calcTotal(List<GenericItem> articles) {
        Float total = 0f;

        for(GenericItem item : articles){
            total += item.getPrice() * item.getQuantity();
        }

        // removing discounts
        total -= DiscountHelper.calcTotalDiscount(articles);

        return NumberUtils.scale(total);
    }
}
