/*
 * Single no-argument callback invoked on a long click.
 */
package com.galrolin.caisse.listener.pos;

public interface OnLongClickGenericItemListListener {
    void onLongClick();
}
