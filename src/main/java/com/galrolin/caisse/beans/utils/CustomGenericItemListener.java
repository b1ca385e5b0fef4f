package com.galrolin.caisse.beans.utils;

import com.galrolin.caisse.beans.article.GenericItem;

/**
 * Singleton notifying a listener when a genericItem changes.
 */
public class CustomGenericItemListener {
    private OnCustomStateListener mListener;
    private GenericItem genericItem;
    private Integer position;
    /**
     * One shared instance, created on the first getInstance call and kept from then on.
     */
    private static CustomGenericItemListener mInstance = null;

    private CustomGenericItemListener(GenericItem genericItem, Integer position) {
        this.genericItem = genericItem;
        this.position = position;
    }


    /**
     * Creates a new instance if not instantiate
     * @return CustomGenericItemListener
     */
    public static CustomGenericItemListener getInstance(){

        if(mInstance == null)
        {
            // Starts with no item and no position, so getState returns null until a changeState
            // call reaches a listener.
            mInstance = new CustomGenericItemListener(null, null);
        }
        return mInstance;
    }


    /**
     * Sets the listener
     * @param listener
     */
    public void setListener(OnCustomStateListener listener)
    {
        // Only one listener is held; setting another replaces the previous one.
        this.mListener = listener;
    }

    /**
     * Changes the state on the fly when genericItem is edited
     * @param genericItem
     * @param position
     */
    public void changeState(GenericItem genericItem, Integer position)
    {
        // With no listener set, the call is dropped: neither item nor position is stored, so
        // getState keeps returning the earlier item.
        if(mListener != null)
        {
            this.genericItem = genericItem;
            this.position = position;
            notifyStateChange();
        }
    }

    /**
     * Changes the state on the fly without a given position
     */
    public void changeState(GenericItem genericItem)
    {
        // Leaves the position from the last two-argument call in place, so the listener receives
        // that earlier position with the new item.
        if(mListener != null)
        {
            this.genericItem = genericItem;
            notifyStateChange();
        }
    }

    /**
     * returns the genericItem
     * @return GenericItem
     */
    public GenericItem getState(){
        return this.genericItem;
    }


    private void notifyStateChange() {
        mListener.stateChanged(genericItem, position);
    }


    /**
     * Custom listener used to notify changes to classes that implements it
     */
    public interface OnCustomStateListener{
        void stateChanged(GenericItem genericItem, Integer position);
    }
}
