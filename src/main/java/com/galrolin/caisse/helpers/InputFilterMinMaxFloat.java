/*
 * Input filter for a text field that refuses any edit leaving the field's text outside a float
 * range. The bounds may be given in either order.
 */
package com.galrolin.caisse.helpers;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMaxFloat implements InputFilter
{
    private float min, max;

    public InputFilterMinMaxFloat(float min, float max)
    {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMaxFloat(String min, String max)
    {
        this.min = Float.valueOf(min);
        this.max = Float.valueOf(max);
    }

    /**
     * Builds the text as it would read after the edit, then returns null to accept it or an empty
     * string to drop the inserted text. Text that Float.valueOf cannot parse is refused the same
     * way. E.g. with bounds 0 and 100, typing 5 after 9 gives 95 and is accepted, while typing 0
     * after 95 gives 950 and is refused.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try
        {
            String newVal = dest.toString();
            // Put the new string in where it goes: in place of the selection, at the cursor
            newVal = newVal.substring(0, dstart) + source.subSequence(start, end) + newVal.substring(dend);
            float input = Float.valueOf(newVal);
            if (isInRange(min, max, input))
                return null;
        }
        catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(float bound1, float bound2, float value) {
        // Both ends are inclusive. When bound2 is not greater than bound1 the roles swap, so
        // bounds (10, 0) accept 0 to 10.
        return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
    }
}
