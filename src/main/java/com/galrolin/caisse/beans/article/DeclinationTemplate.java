/*
 * Named template grouping declination values. Adding a value, replacing the whole list or renaming
 * sets the updated flag that isUpdated reports, while setId leaves the flag as it is.
 */
package com.galrolin.caisse.beans.article;

import com.galrolin.caisse.beans.Searchable;

import java.util.ArrayList;
import java.util.List;

public class DeclinationTemplate implements Searchable {

    private Integer id;

    private String name;

    /**
     * Starts null; isUpdated reads null as false, so a fresh template is not updated.
     */
    private Boolean updated;

    private List<DeclinationTemplateValue> declinationValues;

    public DeclinationTemplate() {
        declinationValues = new ArrayList<>();
    }

    public List<DeclinationTemplateValue> getDeclinationTemplateValues() {
        return declinationValues;
    }

    public void addDeclinationTemplateValue(DeclinationTemplateValue declinationTemplateValue) {
        declinationValues.add(declinationTemplateValue);
        setUpdated(true);
    }

    public void setDeclinationTemplateValues(List<DeclinationTemplateValue> declinationTemplateValues) {
        // Stores the given list object itself, so later changes made through that list show up
        // here.
        declinationValues = declinationTemplateValues;
        setUpdated(true);
    }

    /**
     * Counts values that are both selected and named: of three values (selected and named,
     * selected with a null name, unselected) the result is 1, and an empty list gives 0.
     */
    public Integer countDeclinationValuesSelected() {
        Integer nb = 0;
        for (DeclinationTemplateValue dtv : declinationValues) {
            if (dtv.getSelected() == null || !dtv.getSelected() || dtv.getName() == null) {
                continue;
            }
            nb++;
        }
        return nb;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
        setUpdated(true);
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isUpdated() {
        return updated != null && updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
