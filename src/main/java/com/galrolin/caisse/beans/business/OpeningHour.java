package com.galrolin.caisse.beans.business;

import java.util.Arrays;

/**
 * Opening hours of one day of the week, as "HH:mm" texts. A day closed at lunch time has its
 * morning and afternoon ranges; otherwise only morningOpen and afternoonClose may be set.
 */
public class OpeningHour {

    /**
     * Monday to Sunday, in the order of the day rows and checkboxes of the shop creation screens.
     */
    public static final String[] DAYS = {
            "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"
    };

    private String day;
    private String morningOpen;
    private String morningClose;
    private String afternoonOpen;
    private String afternoonClose;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Position of day in DAYS, or -1 for an unknown day.
     */
    public int getDayIndex() {
        return Arrays.asList(DAYS).indexOf(day);
    }

    public void setMorningOpen(String morningOpen) {
        this.morningOpen = morningOpen;
    }

    public void setMorningClose(String morningClose) {
        this.morningClose = morningClose;
    }

    public void setAfternoonOpen(String afternoonOpen) {
        this.afternoonOpen = afternoonOpen;
    }

    public void setAfternoonClose(String afternoonClose) {
        this.afternoonClose = afternoonClose;
    }

    /**
     * Fixed order: morning open, morning close, afternoon open, afternoon close. ShopDto sends
     * these rows keyed by day.
     */
    public String[] getHourtoArray() {
        return new String[] {
                this.morningOpen,
                this.morningClose,
                this.afternoonOpen,
                this.afternoonClose
        };
    }
}
