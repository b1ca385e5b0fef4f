/*
 * Base for building a sentence piece by piece in a shared StringBuilder. Subclasses implement make
 * by chaining helpers that append text, localised words or dates, then call get for the result.
 * Nothing here clears the builder, so repeated make calls on one instance keep adding to the same
 * text.
 */
package com.galrolin.caisse.helpers;

import android.content.Context;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;

abstract public class PhraseMaker<T> {

    protected StringBuilder stringBuilder = new StringBuilder();
    protected Context context;

    public PhraseMaker(Context context) {
        this.context = context;
    }

    abstract String make(T target);

    protected String getInitials(User user) {

        if (user == null)
            return "N/A";

        // Joins the first name, passed through StringHelper.ucFirst, with the upper-cased first
        // letter of the last name and a dot, e.g. a last name starting with d ends in "D.". A null
        // user gives "N/A".
        return String.format(
                "%s %s.",
                StringHelper.ucFirst(user.getFirstname()),
                (user.getLastname().charAt(0) + "").toUpperCase()
        );
    }

    /**
     * Returns this so calls chain; any object is added through its string form.
     */
    protected PhraseMaker append(Object txt) {
        stringBuilder.append(txt);
        return this;
    }

    protected PhraseMaker comma() {
        return this.append(", ");
    }

    protected PhraseMaker dot() {
        return this.append(".");
    }

    protected PhraseMaker appendString(int id) {

        return this.append(context.getResources().getString(id));
    }


    protected String get() {
        return stringBuilder.toString();
    }

    protected PhraseMaker date(Date date) {
        // Slash-separated two-digit day and month followed by a four-digit year.
        return append(new SimpleDateFormat("dd/MM/yyyy").format(date));
    }

    protected PhraseMaker on() {
        // Adds the localised word followed by a space, so the next appended value needs no
        // separator.
        return append(String.format("%s ", context.getString(R.string.on)));
    }

    public PhraseMaker by() {
        return append(String.format("%s ", context.getString(R.string.by)));
    }

    public PhraseMaker space() {
        return append(" ");
    }
}
