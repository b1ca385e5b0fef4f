package com.galrolin.caisse.utils;

import android.util.Patterns;
import android.widget.TextView;

/**
 * Form field checks. Errors are shown on the field itself, which also takes the focus.
 */
public class FormUtils {

    /**
     * Null, empty or blank.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }

    public static boolean isInteger(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void fieldError(String message, TextView field) {
        field.setError(message);
        field.requestFocus();
    }

    /**
     * False, with message shown on the field, when the field is empty.
     */
    public static boolean checkValue(TextView field, String message) {
        if (isEmpty(field.getText().toString())) {
            fieldError(message, field);
            return false;
        }
        return true;
    }
}
