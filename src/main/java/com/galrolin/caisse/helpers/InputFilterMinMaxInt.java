/*
 * Input filter for a text field that refuses any edit leaving the field's text outside an int
 * range. The bounds may be given in either order.
 */
package com.galrolin.caisse.helpers;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMaxInt implements InputFilter
{
    private int min, max;

    public InputFilterMinMaxInt(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMaxInt(String min, String max)
    {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    /**
     * Builds the text as it would read after the edit, then returns null to accept it or an empty
     * string to drop the inserted text. Text that Integer.parseInt rejects, such as a decimal
     * point or a value beyond int range, is refused. E.g. with bounds 1 and 50, typing 2 after 4
     * gives 42 and passes.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try
        {
            String newVal = dest.toString();
            // Put the new string in where it goes: in place of the selection, at the cursor
            newVal = newVal.substring(0, dstart) + source.subSequence(start, end) + newVal.substring(dend);
            int input = Integer.parseInt(newVal);
            if (isInRange(min, max, input))
                return null;
        }
        catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int bound1, int bound2, int value) {
        // Both ends are inclusive. When bound2 is not greater than bound1 the roles swap, so
        // bounds (50, 1) accept 1 to 50.
        return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
    }
}
