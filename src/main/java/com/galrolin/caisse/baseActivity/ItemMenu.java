/*
 * One drawer menu entry: a label given as a string resource id or as literal text, an optional
 * icon, an optional class that the menu handlers act on, an optional extra value and a list of
 * child entries. Each addChild method appends a new entry and returns the parent, so a group and
 * its rows are built in one chained expression.
 */
package com.galrolin.caisse.baseActivity;

import java.util.ArrayList;
import java.util.List;

public class ItemMenu {
    /**
     * Zero when the entry was built from literal text, so it matches none of the text-id branches
     * in the menu handlers.
     */
    private int textResourceId;
    private String text;
    /**
     * Null for pure groups built with the icon-and-text constructor; onGroupClick relies on that
     * to let them only expand.
     */
    private Class clazz;
    private int iconResourceId;
    /**
     * Starts empty, so a leaf entry reports an empty list rather than null.
     */
    private List<ItemMenu> children = new ArrayList<>();
    private Object extra;

    /**
     * The icon comes first here, while the other constructors take the text first; both are ints,
     * so swapped arguments still compile.
     */
    public ItemMenu(int iconResourceId, int textResourceId) {
        this.iconResourceId = iconResourceId;
        this.textResourceId = textResourceId;
    }

    public ItemMenu(int textResourceId, Class clazz) {
        this.textResourceId = textResourceId;
        this.clazz = clazz;
    }

    public ItemMenu(int textResourceId, Class clazz, int iconResourceId) {
        this.textResourceId = textResourceId;
        this.clazz = clazz;
        this.iconResourceId = iconResourceId;
    }

    /**
     * An int third argument selects the icon constructor above, so only a non-int value such as a
     * String lands in extra.
     */
    public ItemMenu(int textResourceId, Class clazz, Object extra) {
        this.textResourceId = textResourceId;
        this.clazz = clazz;
        this.extra = extra;
    }

    public ItemMenu(String text, Class clazz) {
        this.text = text;
        this.clazz = clazz;
    }

    public int getTextResourceId() {
        return textResourceId;
    }

    public void setTextResourceId(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public List<ItemMenu> getChildren() {
        return children;
    }

    public void setChildren(List<ItemMenu> children) {
        this.children = children;
    }

    /**
     * Children built by these methods have no icon.
     */
    public ItemMenu addChild(int textResourceId, Class clazz) {
        this.children.add(new ItemMenu(textResourceId, clazz));
        return this;
    }
    public ItemMenu addChild(String text, Class clazz) {
        this.children.add(new ItemMenu(text, clazz));
        return this;
    }
    public ItemMenu addChild(int textResourceId, Class clazz, Object extra) {
        this.children.add(new ItemMenu(textResourceId, clazz, extra));
        return this;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public String getText() {
        return text;
    }
}
