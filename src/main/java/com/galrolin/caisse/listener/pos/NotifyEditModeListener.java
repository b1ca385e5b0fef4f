/*
 * Single no-argument callback, notifyEditMode, for implementers to react to.
 */
package com.galrolin.caisse.listener.pos;

public interface NotifyEditModeListener {
    void notifyEditMode();
}
