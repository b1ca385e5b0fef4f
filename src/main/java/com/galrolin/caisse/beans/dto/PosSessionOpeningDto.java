/*
 * Data sent to open a POS session: starting cash and register identifier.
 */
package com.galrolin.caisse.beans.dto;

public class PosSessionOpeningDto {
    public Float openingAmount;
    public String cashRegisterIdentifier;
}
