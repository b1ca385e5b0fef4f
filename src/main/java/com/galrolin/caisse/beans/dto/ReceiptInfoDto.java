/*
 * Receives a receipt header, footer, shop registration and address under the JSON names set by its
 * Gson annotations, and converts them into a ReceiptInfo.
 */
package com.galrolin.caisse.beans.dto;

import com.galrolin.caisse.beans.ReceiptInfo;
import com.galrolin.caisse.beans.utils.Address;
import com.google.gson.annotations.SerializedName;

public class ReceiptInfoDto {

    @SerializedName("receiptHeader") public String header;
    @SerializedName("receiptFooter") public String footer;
    @SerializedName("receiptShopRegistration") public String registration;
    public Address address;

    public ReceiptInfo toReceiptInfo()
    {
        ReceiptInfo receiptInfo = new ReceiptInfo();
        receiptInfo.setHeader(header);
        receiptInfo.setFooter(footer);
        receiptInfo.setRegistration(registration);

        // Without an address, the street, zip code and city stay unset on the ReceiptInfo.
        if (this.address != null)
        {
            receiptInfo.setStreet(this.address.getStreet());
            receiptInfo.setZipCode(this.address.getZipCode());
            receiptInfo.setCity(this.address.getCity());
        }

        return receiptInfo;
    }
}
