package com.galrolin.caisse.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short-hand for long toasts; call from the main thread.
 */
public class Toaster {

    public static void toast(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
