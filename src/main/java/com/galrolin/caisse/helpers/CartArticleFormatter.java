/*
 * Turns a cart article's quantity into a short display label whose unit suffix depends on the
 * article's price type. The article is fixed at construction and read again on each call.
 */
package com.galrolin.caisse.helpers;

import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.utils.NumberUtils;

public class CartArticleFormatter
{
    private Article article;

    public CartArticleFormatter(Article article)
    {

        this.article = article;
    }

    /**
     * Articles priced by weight, volume or length show their scale quantity through
     * NumberUtils.formatFloat with 3, plus kg, L or M. Per-minute articles pass 0 and also get M.
     * Any other price type shows the integer count, e.g. 3 becomes 3x.
     */
    public String quantity()
    {
        if(Article.PRICE_TYPE_VARIABLE_KG == article.getPriceType())
        {
            return NumberUtils.formatFloat(article.getScaleCrossQty(),3)+"kg";
        }else if(Article.PRICE_TYPE_VARIABLE_MINUTE == article.getPriceType())
        {
            return NumberUtils.formatFloat(article.getScaleCrossQty(),0)+"M";
        } else if(Article.PRICE_TYPE_VARIABLE_LITER == article.getPriceType())
        {
            return NumberUtils.formatFloat(article.getScaleCrossQty(),3)+"L";
        } else if(Article.PRICE_TYPE_VARIABLE_METER == article.getPriceType())
        {
            return NumberUtils.formatFloat(article.getScaleCrossQty(),3)+"M";
        } else{
            return article.getQuantity()+"x";
        }

    }
}
