/*
 * Callback receiving the android.app.Fragment that was selected.
 */
package com.galrolin.caisse.listener.common;

import android.app.Fragment;

public interface OnFragmentSelectedListener {
    void onFragmentSelected(Fragment fragment);
}
