/*
 * A free-amount entry whose price type is always variable: it reports no fixed price (null), and
 * its scale setter ignores the value passed in.
 */
package com.galrolin.caisse.beans.order;

import com.galrolin.caisse.beans.FreeAmountable;
import com.galrolin.caisse.beans.article.Article;

public class CashExpressFreeAmount implements FreeAmountable {


    @Override
    public Integer getPriceType() {
        return Article.PRICE_TYPE_VARIABLE;
    }

    @Override
    public Float getPrice() {
        return null;
    }

    @Override
    public void setScale(Float scale) {

    }
}
