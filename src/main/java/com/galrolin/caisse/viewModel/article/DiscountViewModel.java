/*
 * A plain holder that ties a Discount to an Article along with an int index, with getters and
 * setters and no logic of its own.
 */
package com.galrolin.caisse.viewModel.article;

import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.Discount;

public class DiscountViewModel {
	
	private int indexQuantity;
	private Article article;
	private Discount discount;
	
	/**
	 * The values are stored as given, with no null check on the discount or the article.
	 */
	public DiscountViewModel(
			int indexQuantity,
			Discount discount,
			Article article)
	{
		this.indexQuantity = indexQuantity;
		this.discount = discount;
		this.article = article;
	}

	public Discount getDiscount() {
		return discount;
	}

	public void setDiscount(Discount discount) {
		this.discount = discount;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public int getIndexQuantity() {
		return indexQuantity;
	}

	public void setIndexQuantity(int indexQuantity) {
		this.indexQuantity = indexQuantity;
	}

}
