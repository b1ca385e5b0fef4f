package com.galrolin.caisse.beans.user;

/**
 * A person with an account. firstname and lastname are protected for Employee.getFullName.
 */
public class User {

    private Integer id;
    protected String firstname;
    protected String lastname;
    private String email;
    private String photo;
    /**
     * False until the email address is confirmed.
     */
    private boolean enabled;
    /**
     * Sent only when the account is created; the server never returns it.
     */
    private String plainPassword;

    public Integer getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Relative path of the photo on the image host, or null.
     */
    public String getPhoto() {
        return photo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPlainPassword(String plainPassword) {
        this.plainPassword = plainPassword;
    }

    /**
     * First name and the upper-cased last initial with a dot, e.g. "Marie D."; the first name
     * alone when there is no last name.
     */
    public String getShortName() {
        if (lastname == null || lastname.isEmpty()) {
            return firstname;
        }
        return firstname + " " + lastname.substring(0, 1).toUpperCase() + ".";
    }
}
