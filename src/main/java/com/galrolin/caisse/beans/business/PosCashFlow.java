package com.galrolin.caisse.beans.business;

import java.util.Date;

/**
 * Cash put into ("IN") or taken out of ("OUT") the register during the open session.
 */
public class PosCashFlow {

    private String type;
    private Float amount;
    private String description;
    /**
     * Set by the server; null on a flow not saved yet.
     */
    private Date date;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate() {
        return date;
    }
}
