/*
 * Process-wide singleton holding one item passed from the screen that picks it to the screen that
 * edits it. Callers register the item, may check its type, then consume it. Consuming returns the
 * item and empties the slot, so one registration is read at most once.
 */
package com.galrolin.caisse.helpers;

import com.galrolin.caisse.beans.article.GenericItem;

public class EditGenericItemHelper {

	private static EditGenericItemHelper instance = new EditGenericItemHelper();
	private GenericItem genericItem;

	private EditGenericItemHelper() {}

	public static EditGenericItemHelper getInstance() {
		return instance;
	}

	public void registerItemToEdit(GenericItem genericItem) {
		this.genericItem = genericItem;
	}

	public boolean hasType(GenericItem.TYPE type) {
		return (genericItem != null && genericItem.is(type));
	}

	public GenericItem consumeItem() {

		GenericItem item = genericItem;
		genericItem = null;
		return item;
	}

}
