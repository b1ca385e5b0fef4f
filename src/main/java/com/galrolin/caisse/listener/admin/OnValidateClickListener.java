/*
 * Callback with no arguments, invoked when a validate action happens.
 */
package com.galrolin.caisse.listener.admin;

public interface OnValidateClickListener {
    void onValidate();
}
