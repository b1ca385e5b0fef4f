/*
 * Data sent to close a POS session: counted cash, justification and comment.
 */
package com.galrolin.caisse.beans.dto;

public class PosSessionClosingDto {
    public String comment;
    public String justification;
    public Float realCashFund;
}
