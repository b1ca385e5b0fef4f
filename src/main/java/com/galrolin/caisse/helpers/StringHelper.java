/*
 * Static text and number formatting helpers.
 */
package com.galrolin.caisse.helpers;

public class StringHelper {

    /**
     * Capitalises the first letter and lowercases the rest, for example "hELLO" becomes "Hello";
     * null or empty input gives "".
     */
    public static String ucFirst(String str) {
        if (str == null || str.length() < 1) {
            return "";
        }

        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

   /**
    * Returns the first index characters, or "" when the string is null or shorter than index.
    */
   public static String mySubstring(String str, Integer index) {
        if (str == null || str.length() < index) {
            return "";
        }

        return str.substring(0, index);
    }

    /**
     * Drops the decimals of whole values, so 3.0 gives "3" while 3.5 gives "3.5".
     */
    public static String prettyFloat(Float value) {
        long valueLong = value.longValue();
        if (value == valueLong) {
            return String.format("%d", valueLong);
        } else {
            return String.format("%s", value);
        }
    }

    /**
     * Results of up to six characters get the currency appended, so 1234.5 gives "1234.5€"; longer
     * ones are cut, so 12345.5 gives "1234...".
     */
    public static String smartTextImageView(Float value, char currency) {
        String result = prettyFloat(value);
        if (result.length() <= 6) {
            return result + String.format("%s", currency);
        } else if (result.length() >= 6) {
            return mySubstring(result, 4) + "...";
        }
        return result;
    }

    public static Float getFloatFromString(String strPrice) {
        /* Accept a comma as decimal separator */
        strPrice = strPrice.replace(',', '.');

        return Float.valueOf(strPrice);
    }
}
