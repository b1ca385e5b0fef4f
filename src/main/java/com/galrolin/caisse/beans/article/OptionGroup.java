/*
 * Option group that can be attached to many articles: assigning appends it to the article's
 * option-group list unless one with the same id is already there, and unassigning deletes a
 * matching entry. Lombok generates equality over id, name and options.
 */
package com.galrolin.caisse.beans.article;

import com.galrolin.caisse.beans.ArticleAssignable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class OptionGroup implements ArticleAssignable {

    private Integer id;
    private String name;
    private List<Option> options = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    @Override
    public boolean isAssigned(Article article) {
        // An unsaved group is never reported as assigned, so assigned appends it again on every
        // call.
        if (this.id == null) {
            return false;
        }
        // Needs the article's list to be non-null, which holds for a new Article.
        for (OptionGroup og : article.getOptionGroups()) {
            if (id.equals(og.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void assigned(Article article) {
        if (!this.isAssigned(article)) {
            article.getOptionGroups().add(this);
        }
    }

    @Override
    public void unassigned(Article article) {
        // Indexing lets the entry be removed in place, and the break ends the loop before the
        // shifted indices could matter.
        for (int i = 0; i < article.getOptionGroups().size(); i++) {
            // Matches by id only and removes the first match; an unsaved group matches a null id.
            if (Objects.equals(article.getOptionGroups().get(i).getId(), id)) {
                article.getOptionGroups().remove(i);
                break;
            }
        }
    }

    @Override
    public void reset(Article article) {
        // Clears every option group on the article, not just this one.
        article.getOptionGroups().clear();
    }

    @Override
    public String getDisplayLabel() {
        return name;
    }

    @Override
    public String getUri() {
        return "/option-groups";
    }

    @Override
    public boolean isMultiple() {
        return true;
    }
}
