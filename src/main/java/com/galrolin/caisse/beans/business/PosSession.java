/*
 * Holds the totals of one point-of-sale session and renders them as display strings. It covers the
 * opening amount, the totals for each payment mode, the cash flows, the counted and expected cash
 * fund and the per-tax aggregates. Values are filled in through setters or other code, then
 * toMapFormatted turns them into a map of lowercase keys to text, appending the session's currency
 * symbol to each amount. A session with no end date counts as an X receipt: its end time is left
 * out and its cash difference shows as a dash. The shop employee, with its shop and employee, must
 * be set before formatting.
 */
package com.galrolin.caisse.beans.business;

import com.galrolin.caisse.beans.dto.TaxAggregateDto;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.ui.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PosSession {

    /**
     * May be null, in which case toMapFormatted shows a dash instead of an amount.
     */
    private Float averageCart;

    /**
     * Null while the session has no end date; isXReceipt and toMapFormatted both branch on it.
     */
    private Date end;
    private Integer id;
    /**
     * Shown as the session id in the formatted map, not id. It must be non-null there because
     * toString is called on it.
     */
    private Integer number;
    private Float openingAmount;
    private Float totalEmittedCreditNote;
    private Float totalUsedCreditNote;
    private Float totalCheck;
    private Float totalCancelledCreditNote;
    private Float totalCash;
    private Float totalCreditCard;
    private Float totalGiftCard;
    private Float totalMealTicket;
    private Float theoricalCashFund;
    private Float realCashFund;
    private Float cashFundDifference;
    private Float totalCashFlowIn;
    private Float totalCashFlowOut;
    private Float totalSales;
    /**
     * A count stored as a Float; it is formatted without a currency symbol.
     */
    private Float totalSalesCount;
    private Float totalDiscount;
    /**
     * Currency code that is turned into the symbol appended to every formatted amount.
     */
    private String currency;
    /**
     * Reached through two accessor pairs, getFlowBalance/setFlowBalance and
     * getCashFlowBalance/setCashFlowBalance, which read and write this same field.
     */
    private Float cashFlowBalance;
    private String justification;
    private String comment;
    private Date start;
    private ShopEmployee shopEmployee;
    private Device device;
    private Float overchargeGiftCard;
    private Float overchargeMealTicket;
    /**
     * Per-tax totals keyed by string. When null, the formatted map shows a dash; otherwise it gets
     * one line per entry.
     */
    private Map<String, TaxAggregateDto> taxAggregate;

    public PosSession() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public ShopEmployee getShopEmployee() {
        return shopEmployee;
    }

    public void setShopEmployee(ShopEmployee shopEmployee) {
        this.shopEmployee = shopEmployee;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }


    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Float getOpeningAmount() {
        return openingAmount;
    }

    public void setOpeningAmount(Float openingAmount) {
        this.openingAmount = openingAmount;
    }

    public Float getTotalCheck() {
        return totalCheck;
    }

    public void setTotalCheck(Float totalCheck) {
        this.totalCheck = totalCheck;
    }

    public Float getTotalCash() {
        return totalCash;
    }

    public void setTotalCash(Float totalCash) {
        this.totalCash = totalCash;
    }

    public Float getTotalCreditCard() {
        return totalCreditCard;
    }

    public void setTotalCreditCard(Float totalCreditCard) {
        this.totalCreditCard = totalCreditCard;
    }

    public Float getTheoricalCashFund() {
        return theoricalCashFund;
    }

    public void setTheoricalCashFund(Float theoricalCashFund) {
        this.theoricalCashFund = theoricalCashFund;
    }

    public Float getRealCashFund() {
        return realCashFund;
    }

    public void setRealCashFund(Float realCashFund) {
        this.realCashFund = realCashFund;
    }

    public Float getCashFundDifference() {
        return cashFundDifference;
    }

    public void setCashFundDifference(Float cashFundDifference) {
        this.cashFundDifference = cashFundDifference;
    }

    public Float getTotalCashFlowIn() {
        return totalCashFlowIn;
    }

    public void setTotalCashFlowIn(Float totalCashFlowIn) {
        this.totalCashFlowIn = totalCashFlowIn;
    }

    public Float getTotalCashFlowOut() {
        return totalCashFlowOut;
    }

    public void setTotalCashFlowOut(Float totalCashFlowOut) {
        this.totalCashFlowOut = totalCashFlowOut;
    }

    public Float getTotalSalesCount() {
        return totalSalesCount;
    }

    public void setTotalSalesCount(Float totalSalesCount) {
        this.totalSalesCount = totalSalesCount;
    }

    public Float getAverageCart() {
        return averageCart;
    }

    public void setAverageCart(Float averageCart) {
        this.averageCart = averageCart;
    }

    public Float getTotalSales() {
        return totalSales;
    }

    public void setTotalSales(Float totalSales) {
        this.totalSales = totalSales;
    }

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Alias of getCashFlowBalance: both return cashFlowBalance, so a value set through either
     * setter is seen by both getters.
     */
    public Float getFlowBalance() {
        return cashFlowBalance;
    }

    public void setFlowBalance(Float flowBalance) {
        this.cashFlowBalance = flowBalance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Float getCashFlowBalance() {
        return cashFlowBalance;
    }

    public void setCashFlowBalance(Float cashFlowBalance) {
        this.cashFlowBalance = cashFlowBalance;
    }

    public Float getTotalEmittedCreditNote() { return totalEmittedCreditNote; }

    public void setTotalEmittedCreditNote(Float totalEmittedCreditNote) { this.totalEmittedCreditNote = totalEmittedCreditNote; }

    public Float getTotalUsedCreditNote() { return totalUsedCreditNote; }

    public void setTotalUsedCreditNote(Float totalUsedCreditNote) { this.totalUsedCreditNote = totalUsedCreditNote; }

    public Float getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(Float totalDiscount) {
        this.totalDiscount = totalDiscount;
    }


    /**
     * Builds a fresh map on each call from the current field values and never changes the session.
     * Amounts go through NumberUtils.formatFloat and get the currency symbol appended. Values that
     * may be missing (end, totalDiscount, realCashFund, averageCart and taxAggregate) are either
     * left out or replaced by a dash.
     */
    public Map<String, String> toMapFormatted() {
        Map<String, String> map = new HashMap<>();
        // start is formatted with no null check, so it must be set before calling.
        map.put("start", DateUtil.dateTimeFormat.format(this.start));
        // Only a session with an end date gets an end key, so readers of the map must allow for it
        // being absent.
        if (this.end != null) {
            map.put("end", DateUtil.dateTimeFormat.format(this.end));
        }

        // Looked up once and appended to every monetary value below; counts and free texts get no
        // symbol.
        String currencySymbol = CurrencyHelper.getSymbolFromCode(this.currency);

        map.put("sessionid", this.number.toString());
        // Dereferences shopEmployee, its shop and its employee, so all three must be present.
        map.put("shopname", this.shopEmployee.getShop().getName());
        map.put("shopemplopyeename", this.shopEmployee.getEmployee().getFullName());
        map.put("shopemployeeid", this.shopEmployee.getId().toString());
        map.put("openingamount", NumberUtils.formatFloat(this.openingAmount) + currencySymbol);
        map.put("totalcheck", NumberUtils.formatFloat(this.totalCheck) + currencySymbol);
        map.put("totalcreditcard", NumberUtils.formatFloat(this.totalCreditCard) + currencySymbol);
        map.put("totalgiftcard", NumberUtils.formatFloat(this.totalGiftCard) + currencySymbol);
        map.put("totalmealticket", NumberUtils.formatFloat(this.totalMealTicket) + currencySymbol);
        map.put("totalcash", NumberUtils.formatFloat(this.totalCash) + currencySymbol);
        map.put("thoericalcashfund", NumberUtils.formatFloat(this.theoricalCashFund) + currencySymbol);
        map.put("totalemittedcreditnote", NumberUtils.formatFloat(this.totalEmittedCreditNote) + currencySymbol);
        map.put("totalusedcreditnote", NumberUtils.formatFloat(this.totalUsedCreditNote) + currencySymbol);
        map.put("overchargegiftcard", NumberUtils.formatFloat(this.overchargeGiftCard) + currencySymbol);
        map.put("overchargemealticket", NumberUtils.formatFloat(this.overchargeMealTicket) + currencySymbol);
        map.put("totalcancelledcreditnote", NumberUtils.formatFloat(this.totalCancelledCreditNote) + currencySymbol);

        // A null discount is shown as a dash rather than being passed to formatFloat.
        if (this.totalDiscount == null) {
            map.put("totaldiscount", "-");
        } else
        { map.put("totaldiscount", NumberUtils.formatFloat(this.totalDiscount) + currencySymbol); }

        // Formatted ahead of time so that a null result from formatFloat can be shown as a dash
        // instead of being joined to the symbol.
        String realCashFund = NumberUtils.formatFloat(this.realCashFund);

        map.put("realcashfund", realCashFund == null ? "-" : realCashFund + currencySymbol);

        // While the session has no end date, the cash difference is shown as a dash rather than an
        // amount.
        if (this.isXReceipt()) {
            map.put("cashdifference", "-");
        } else {
            map.put("cashdifference", NumberUtils.formatFloat(this.cashFundDifference) + currencySymbol);
        }

        map.put("totalcashflowin", NumberUtils.formatFloat(this.totalCashFlowIn) + currencySymbol);
        map.put("totalcashflowout", NumberUtils.formatFloat(this.totalCashFlowOut) + currencySymbol);
        map.put("flowbalance", NumberUtils.formatFloat(this.cashFlowBalance) + currencySymbol);
        // The number of sales is formatted like an amount but gets no currency symbol.
        map.put("countsales", NumberUtils.formatFloat(this.totalSalesCount));
        // justification and comment are stored as they are and may be null values in the map.
        map.put("justification", this.justification);
        map.put("comment", this.comment);

        if (this.averageCart == null) {
            map.put("averagecart", "-");
        } else {
            map.put("averagecart", NumberUtils.formatFloat(this.averageCart) + currencySymbol);
        }

        map.put("totalsales", NumberUtils.formatFloat(this.totalSales) + currencySymbol);

        // Builds one CRLF-terminated line per entry, in the map's iteration order. For example, if
        // formatFloat renders rate 20 as "20" and total 12.5 as "12.50", with symbol "€" the line
        // reads "(20%) 12.50€".
        if (this.taxAggregate != null) {
            StringBuilder str = new StringBuilder();
            for( String key : taxAggregate.keySet() )
            {
                // This local shadows the field of the same name: inside the loop, taxAggregate is
                // the DTO and this.taxAggregate is the map.
                TaxAggregateDto taxAggregate = this.taxAggregate.get(key);
                // %% yields a literal percent sign. The rate gets no currency symbol, but the
                // total does.
                str.append(String.format("(%s%%) %s", NumberUtils.formatFloat(taxAggregate.rate), NumberUtils.formatFloat(taxAggregate.total) + currencySymbol));
                str.append("\r\n");
            }
            map.put("taxaggregate", str.toString());
        }
        else {
            map.put("taxaggregate", "-");
        }

        return map;
    }

    /**
     * True while end is null, that is for a session with no end date yet; toMapFormatted then
     * hides the cash difference.
     */
    public boolean isXReceipt() {
        return this.end == null;
    }
}
