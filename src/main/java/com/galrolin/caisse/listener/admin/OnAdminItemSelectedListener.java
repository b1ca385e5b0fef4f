/*
 * Generic callback receiving the item of type T that was selected.
 */
package com.galrolin.caisse.listener.admin;

public interface OnAdminItemSelectedListener<T> {
    void onItemSelected(T item);
}
