/*
 * Formats float amounts as text and rounds them. Display output follows the default locale, so the
 * decimal separator may be a comma; dotify and formatFloatForEdit turn it into a dot, and scale
 * rounds through US-formatted text.
 */
package com.galrolin.caisse.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtils {

    public static String formatPercent(float percent) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        // The fraction is scaled to a percentage with at most two decimals, e.g. 0.125f becomes
        // "12.5%".
        return format.format(percent * 100) + "%";
    }

    public static String formatFloat(Float pFloat) {
        if (pFloat == null) {
            return null;
        }
        float value = pFloat;
        int intPart = (int) value;
        // Whole values drop their decimals, e.g. 3.0f gives "3", while 2.5f gives "2.50" in the
        // locale's format.
        if (intPart == value) {
            return String.format("%s", intPart);
        } else {
            return formatFloat(pFloat, 2);
        }
    }

    public static String dotify(Float pFloat) {
        return dotify(String.valueOf(pFloat));
    }

    public static String dotify(String number) {
        return number.replace(",", ".");
    }

    public static String formatFloatForEdit(Float pFloat) {
        if (pFloat == null) {
            return "";
        } else {
            return dotify(formatFloat(pFloat));
        }
    }

    public static String formatFloat(Float pFloat, int decimalNumber) {
        if (pFloat == null) {
            pFloat = 0f;
        }
        // A null value formats as zero, e.g. "0.00" for two decimals.
        return String.format("%." + decimalNumber + "f", pFloat);
    }

    public static Float scale(Float pFloat) {
        if (pFloat == null) return null;
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
        // The pattern rounds to at most two decimals without grouping, e.g. 12.3456f gives
        // "12.35"; text Float cannot parse returns null.
        df.applyPattern("###.##");
        String format = df.format(pFloat);
        int i = format.indexOf('.');
        // keep at most two decimals
        if (i != -1 && format.length() > i + 2) {
            format = format.substring(0, i + 3);
        }
        try {
            return Float.valueOf(format);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

}
