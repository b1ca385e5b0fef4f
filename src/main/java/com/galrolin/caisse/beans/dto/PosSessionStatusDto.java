/*
 * Carries whether a POS session is currently open or closed.
 */
package com.galrolin.caisse.beans.dto;

public class PosSessionStatusDto {
    public enum Status {
        OPEN,
        CLOSED
    }

    public Status status;
}
