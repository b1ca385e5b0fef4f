// Stand-in for the MAD Robot library's StringUtils: joins strings with a separator character.
package com.madrobot.text;

public class StringUtils {

    private StringUtils() {
    }

    /** Joins the items with the separator between them; a null item counts as empty. */
    public static String joinWithChar(String[] items, char separator) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                out.append(separator);
            }
            if (items[i] != null) {
                out.append(items[i]);
            }
        }
        return out.toString();
    }
}
