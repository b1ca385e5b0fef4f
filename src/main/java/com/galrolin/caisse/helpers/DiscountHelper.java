package com.galrolin.caisse.helpers;

import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;

import java.util.List;

/**
 * Helper pour calculer la remise
 *
 */
public class DiscountHelper
{

	/**
	 * @param items liste des items de la session en cours
	 * @return le total des remises sur les articles
	 */
	public static Float calcTotalDiscount(List<GenericItem> items)
	{
		Float total = 0.0f;

		for(GenericItem item : items)
		{
			// Only articles carry discounts; other item types are skipped.
			if (!item.getType().equals(GenericItem.TYPE.ARTICLE))
				continue;

			Article article = (Article) item;

			Discount discount = article.getDiscount();

			if (discount == null)
				continue;

			// The discount is taken per unit and capped at the unit price: a 4.00 article whose
			// discount works out to 6.00, quantity 2, adds 8.00. Zero-price articles add nothing.
			for(int i = 0; i < article.getQuantity(); i++)
			{
				if (!article.getPrice().equals(0.0f))
				{
					float discountValue = discount.calcValue(article.getPrice());
					total += (discountValue > article.getPrice() ? article.getPrice() : discountValue);
				}
			}
		}

		return total;
	}
}
