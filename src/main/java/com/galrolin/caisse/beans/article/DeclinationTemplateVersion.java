package com.galrolin.caisse.beans.article;

import java.util.ArrayList;
import java.util.List;

/**
 * The set of declination templates of an article, as posted and as the server answers it.
 */
public class DeclinationTemplateVersion {

    private List<DeclinationTemplate> declinationTemplates = new ArrayList<>();

    public List<DeclinationTemplate> getDeclinationTemplates() {
        return declinationTemplates;
    }

    public void setDeclinationTemplates(List<DeclinationTemplate> declinationTemplates) {
        this.declinationTemplates = declinationTemplates;
    }
}
