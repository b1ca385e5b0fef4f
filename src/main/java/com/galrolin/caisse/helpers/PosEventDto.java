/*
 * Plain data holder for a point-of-sale event: its type plus employee and shop-employee tokens.
 */
package com.galrolin.caisse.helpers;

public class PosEventDto
{
    public String employeeToken;
    public String shopEmployeeToken;
    public String type;
}
