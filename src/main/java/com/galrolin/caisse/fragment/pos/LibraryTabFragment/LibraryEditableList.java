/*
 * Contract for library tabs that show or hide their edit pane.
 */
package com.galrolin.caisse.fragment.pos.LibraryTabFragment;

public interface LibraryEditableList {
	public void showEditMode();
	public void cancelEditMode();
}
