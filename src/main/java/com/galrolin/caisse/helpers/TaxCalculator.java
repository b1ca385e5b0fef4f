/*
 * Removes tax from an article's tax-inclusive price: price 120 at rate 20 gives 120 / 1.2 = 100;
 * without a tax the price is returned unchanged.
 */
package com.galrolin.caisse.helpers;

import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.Tax;

public class TaxCalculator {
    public float calcPriceExcludingTax(Article article) {

        if (article.getTax() == null) {
            return article.getPrice();
        }

        Tax tax = article.getTax();

        return article.getPrice() / (1.0F + (tax.getRate() / 100.0F));
    }
}
