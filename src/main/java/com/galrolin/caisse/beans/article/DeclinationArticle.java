package com.galrolin.caisse.beans.article;

import java.util.List;

/**
 * One variant of an article: a combination of template values, one per template, with its price.
 */
public class DeclinationArticle {

    private Float price;
    private List<DeclinationTemplateValue> declinationTemplateValues;

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public List<DeclinationTemplateValue> getDeclinationTemplateValues() {
        return declinationTemplateValues;
    }

    public void setDeclinationTemplateValues(List<DeclinationTemplateValue> declinationTemplateValues) {
        this.declinationTemplateValues = declinationTemplateValues;
    }
}
