/*
 * Keeps one shared instance per GenericItem.TYPE, created lazily in a static map. Each instance
 * forwards cancel, new, save and delete requests to the single listener set last. Save and delete
 * also remember their item for getState. Only cancel checks for a missing listener, so a listener
 * must be set before crudNew, crudSave or crudDelete are called.
 */
package com.galrolin.caisse.listener.pos;

import com.galrolin.caisse.beans.article.GenericItem;

import java.util.HashMap;
import java.util.Map;

public class CrudEventListener {

    private static Map<GenericItem.TYPE, CrudEventListener> mInstances = new HashMap<>();
    private OnCrudEventListener mListener;
    private GenericItem genericItem;

    /**
     * The first request for a type creates its instance; later requests for that type return the
     * same object.
     */
    public static CrudEventListener getInstance(GenericItem.TYPE type) {

        if (!mInstances.containsKey(type)) {
            mInstances.put(type, new CrudEventListener());
        }

        return mInstances.get(type);
    }

    public interface OnCrudEventListener {
        void onCrudCancel();

        void onCrudNew();

        void onCrudSave(GenericItem genericItem);

        void onCrudDelete(GenericItem genericItem);
    }

    /**
     * Replaces any previous listener; only one receives events.
     */
    public void setListener(OnCrudEventListener listener) {
        mListener = listener;
    }

    public void crudCancel() {
        notifyCrudCancel();
    }

    private void notifyCrudCancel() {
        if (mListener != null) {
            mListener.onCrudCancel();
        }
    }

    public void crudNew() {
        notifyCrudNew();
    }

    private void notifyCrudNew() {
        mListener.onCrudNew();
    }

    /**
     * The item is stored before notifying, so the listener can already read it through getState.
     */
    public void crudSave(GenericItem item) {
        this.genericItem = item;
        notifyCrudSave(item);
    }

    private void notifyCrudSave(GenericItem item) {
        mListener.onCrudSave(item);
    }

    public void crudDelete(GenericItem item) {
        this.genericItem = item;
        notifyCrudDelete(item);
    }

    private void notifyCrudDelete(GenericItem item) {
        mListener.onCrudDelete(item);
    }

    public GenericItem getState() {
        return genericItem;
    }
}
