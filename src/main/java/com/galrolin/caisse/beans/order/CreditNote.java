/*
 * Holds a credit note issued at the register: its amount, the session and employee that issued it,
 * the issue and use dates, a barcode, a print counter and a status code. It can also link to an
 * order. It implements Searchable, and its search name is just its id as text.
 */
package com.galrolin.caisse.beans.order;

import com.galrolin.caisse.beans.Searchable;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.beans.user.ShopEmployee;

import java.util.Date;

public class CreditNote implements Searchable {
	
	/**
	 * Status codes stored in the plain int status field. A new instance has status 0, which
	 * matches none of them until setStatus is called.
	 */
	public static final int STATUS_EMITTED = 1;
	public static final int STATUS_USED = 2;
	public static final int STATUS_CANCELED = 3;

	private Integer id;
	
	private Date lastModification;
	
	private Float amount;
	
	private PosSession emitSession;
	
	private ShopEmployee shopEmployee;
	
	private Date emittedDate;
	
	private Date usedDate;
	
	/**
	 * Starts at 0, unlike Order's print count, so a fresh credit note can be counted up without
	 * null checks.
	 */
	private Integer printCount = 0;

	private Order createdOrder;
	
	private String barcode;

    private int status;
	

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getLastModification() {
		return lastModification;
	}

	public void setLastModification(Date lastModification) {
		this.lastModification = lastModification;
	}


	public Float getAmount() {
		return amount;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}

	public ShopEmployee getShopEmployee() {
		return shopEmployee;
	}

	public void setShopEmployee(ShopEmployee shopEmployee) {
		this.shopEmployee = shopEmployee;
	}

	public Date getEmittedDate() {
		return emittedDate;
	}

	public void setEmittedDate(Date emittedDate) {
		this.emittedDate = emittedDate;
	}

	public Date getUsedDate() {
		return usedDate;
	}

	public void setUsedDate(Date usedDate) {
		this.usedDate = usedDate;
	}

	public Integer getPrintCount() {
		return printCount;
	}

	public void setPrintCount(Integer printCount) {
		this.printCount = printCount;
	}

	public Order getCreatedOrder() {
		return createdOrder;
	}

	public void setCreatedOrder(Order createdOrder) {
		this.createdOrder = createdOrder;
	}

	public PosSession getEmitSession() {
		return emitSession;
	}

	public void setEmitSession(PosSession emitSession) {
		this.emitSession = emitSession;
	}
	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	@Override
    public String getName() {
        // String.valueOf on a null Integer gives the text "null", so an unsaved note is searched
        // under that name.
        return String.valueOf(id);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
