package com.galrolin.caisse.beans.dto;

/**
 * PosSession renders rate and total into its tax lines; name is not used there.
 */
public class TaxAggregateDto {
    public Float rate;
    public Float total;
    public String name;
}
