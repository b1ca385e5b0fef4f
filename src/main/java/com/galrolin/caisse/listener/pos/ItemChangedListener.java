/*
 * Lazily created singleton relaying item changes and deletions to one listener. notifyChanged and
 * notifyDeleted store the item and forward it only when a listener is set. Otherwise the item is
 * dropped, and getGenericItem keeps returning the earlier value, which starts as null.
 */
package com.galrolin.caisse.listener.pos;

import com.galrolin.caisse.beans.article.GenericItem;

public class ItemChangedListener {

    private static ItemChangedListener mInstance = null;
    private OnItemChangedListener mListener;
    private GenericItem genericItem;

    private ItemChangedListener(GenericItem genericItem) {
        this.genericItem = genericItem;
    }

    public static ItemChangedListener getInstance() {

        if (mInstance == null) {
            mInstance = new ItemChangedListener(null);
        }

        return mInstance;
    }

    public interface OnItemChangedListener {
        void changed(GenericItem genericItem);

        void deleted(GenericItem genericItem);
    }

    /**
     * Replaces any previous listener; only the latest one is called.
     */
    public void setListener(OnItemChangedListener listener) {
        mListener = listener;
    }

    public void notifyChanged(GenericItem genericItem) {
        if (mListener != null) {
            this.genericItem = genericItem;
            notifyStateChange();
        }
    }

    public void notifyDeleted(GenericItem genericItem) {
        if (mListener != null) {
            this.genericItem = genericItem;
            notifyStateDeleted();
        }
    }

    private void notifyStateDeleted() {
        mListener.deleted(genericItem);
    }

    private void notifyStateChange() {
        mListener.changed(genericItem);
    }

    public GenericItem getGenericItem() {
        return genericItem;
    }

}
