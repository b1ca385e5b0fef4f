package com.galrolin.caisse.beans.user;

import com.galrolin.caisse.beans.Searchable;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.beans.order.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * A customer of the shop. gender is "Mr" or "Mrs". The orders and credit notes are read only, and
 * start empty when the server sends none.
 */
public class Customer implements Searchable {

    private Integer id;
    private String firstname;
    private String lastname;
    private String email;
    private String cellPhone;
    private String gender;
    private List<Order> orders = new ArrayList<>();
    private List<CreditNote> creditNotes = new ArrayList<>();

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

    public String getCellPhone() {
        return cellPhone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public List<CreditNote> getCreditNotes() {
        return creditNotes;
    }

    /**
     * First and last name, so a search matches either.
     */
    @Override
    public String getName() {
        return firstname + " " + lastname;
    }
}
