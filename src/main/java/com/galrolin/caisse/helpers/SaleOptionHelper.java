/*
 * Keeps only the enabled options, in their original order, and cycles through them. getNextOption
 * returns null when none are enabled and the first option when the current one is null. It wraps
 * after the last, so with A, B and C, C leads to A. An option not in the list gives indexOf -1,
 * hence the first.
 */
package com.galrolin.caisse.helpers;

import com.galrolin.caisse.beans.order.SaleOption;

import java.util.ArrayList;
import java.util.List;

public class SaleOptionHelper {
    List<SaleOption> options = new ArrayList<>();

    public SaleOptionHelper(List<SaleOption> options) {
        for (SaleOption option : options) {
            if (option.isEnabled()) {
                this.options.add(option);
            }
        }
    }

    public SaleOption getNextOption(SaleOption currentOption) {
        if (this.options.size() == 0) {
            return null;
        }

        if (currentOption == null) {
            return options.get(0);
        }

        int nextIndex = options.indexOf(currentOption) + 1;
        if (nextIndex == options.size()) {
            return options.get(0);
        }

        return options.get(nextIndex);
    }
}
