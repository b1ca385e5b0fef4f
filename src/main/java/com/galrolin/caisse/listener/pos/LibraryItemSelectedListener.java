/*
 * Keeps one shared instance per GenericItem.TYPE, created lazily in a static map. itemSelected
 * stores the item and forwards it only when a listener is set; otherwise nothing is stored.
 * getState returns the last forwarded item, or null before any.
 */
package com.galrolin.caisse.listener.pos;

import com.galrolin.caisse.beans.article.GenericItem;

import java.util.HashMap;
import java.util.Map;

public class LibraryItemSelectedListener {

    private static Map<GenericItem.TYPE, LibraryItemSelectedListener> mInstances = new HashMap<>();
    private OnLibraryItemSelectedListener mListener;
    private GenericItem genericItem;

    /**
     * The argument is ignored, so every instance starts with no stored item.
     */
    private LibraryItemSelectedListener(GenericItem genericItem) { }

    public static LibraryItemSelectedListener getInstance(GenericItem.TYPE type) {

        if (!mInstances.containsKey(type)) {
            mInstances.put(type, new LibraryItemSelectedListener(null));
        }

        return mInstances.get(type);
    }

    public interface OnLibraryItemSelectedListener {
        void selected(GenericItem genericItem);
    }

    public void setListener(OnLibraryItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * A selection made before setListener is lost rather than kept for later.
     */
    public void itemSelected(GenericItem genericItem) {
        if (mListener != null) {
            this.genericItem = genericItem;
            notifyStateChange();
        }
    }

    public GenericItem getState() {
        return genericItem;
    }

    private void notifyStateChange() {
        mListener.selected(genericItem);
    }
}
