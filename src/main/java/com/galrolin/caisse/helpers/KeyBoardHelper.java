package com.galrolin.caisse.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and hardware keyboard (or keyboard-wedge barcode scanner) helpers.
 */
public class KeyBoardHelper {

    /**
     * True when a hardware keyboard is attached.
     */
    public static boolean keyboardIsPhysical(Context context) {
        int keyboard = context.getResources().getConfiguration().keyboard;
        return keyboard != Configuration.KEYBOARD_NOKEYS && keyboard != Configuration.KEYBOARD_UNDEFINED;
    }

    /**
     * Hides the soft keyboard opened for view.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view, activity);
    }
}
