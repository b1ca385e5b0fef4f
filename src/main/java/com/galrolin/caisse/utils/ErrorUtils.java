package com.galrolin.caisse.utils;

import android.content.Context;
import android.widget.Toast;

import com.galrolin.caisse.R;

public class ErrorUtils {

    /**
     * Shows a generic error toast; call from the main thread.
     */
    public static void errorHappen(Context context) {
        Toast.makeText(context, context.getString(R.string.error_happen), Toast.LENGTH_SHORT).show();
    }

}
