/*
 * One named value of a DeclinationTemplate, holding a back-reference to its template, the
 * declination articles linked to it and a selected flag.
 */
package com.galrolin.caisse.beans.article;

import java.util.ArrayList;
import java.util.List;

public class DeclinationTemplateValue {

    private Integer id;
    private String name;
    private DeclinationTemplate declinationTemplate;
    private List<DeclinationArticle> declinationArticle;
    /**
     * Kept non-null through the setter: setSelected(null) stores false, so DeclinationTemplate's
     * count treats that value as unselected.
     */
    private Boolean selected = false;

    public DeclinationTemplateValue() {
        // Starts as an empty list; setDeclinationArticle swaps in the caller's list object.
        declinationArticle = new ArrayList<>();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DeclinationTemplate getDeclinationTemplate() {
        return declinationTemplate;
    }

    public void setDeclinationTemplate(DeclinationTemplate declinationTemplate) {
        this.declinationTemplate = declinationTemplate;
    }

    public Boolean getSelected() {
        return (selected != null ? selected : false);
    }

    public void setSelected(Boolean selected) {
        this.selected = (selected != null ? selected : false);
    }

    public List<DeclinationArticle> getDeclinationArticle() {
        return declinationArticle;
    }

    public void setDeclinationArticle(List<DeclinationArticle> declinationArticle) {
        this.declinationArticle = declinationArticle;
    }

}
