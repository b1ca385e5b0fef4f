/*
 * Describes one period when a shop departs from its usual hours: from and until dates kept as
 * strings, a reason, and a flag saying whether it is a closure. toArray flattens it into the
 * four-string row that ShopDto collects into its unusualClosures array.
 */
package com.galrolin.caisse.beans.business;

public class UnusualClosure {
    private Integer id;
    private String fromDate;
    private String untilDate;
    private String reason;
    private Boolean isClosure;

    public UnusualClosure() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getUntilDate() {
        return untilDate;
    }

    public void setUntilDate(String untilDate) {
        this.untilDate = untilDate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Boolean getIsClosure() {
        return isClosure;
    }

    public void setIsClosure(Boolean isClosure) {
        this.isClosure = isClosure;
    }

    @Override
    public String toString() {
        return String.format("<UnusualClosure(id=%d, from=%s, until=%s, reason=%s, isClosure=%s)>", this.id, this.fromDate, this.untilDate, this.reason, this.isClosure);
    }

    /**
     * The order is fixed as from, until, reason, flag. isClosure must be non-null because toString
     * is called on it, while null dates or a null reason pass through as null elements.
     */
    public String[] toArray()
    {
        return new String[] {
                this.fromDate,
                this.untilDate,
                this.reason,
                this.isClosure.toString()
        };
    }
}
