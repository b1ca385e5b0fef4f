// Stand-in for the Epson ePOS2 SDK's PrinterStatusInfo: the state a printer reports, as read by
// Printer.getStatus and handed to ReceiveListener (no device here, see Printer).
package com.epson.epos2.printer;

/**
 * Holds the nine status values handed to its package-private constructor, as Printer.getStatus
 * does, and returns each one unchanged from its getter.
 */
public class PrinterStatusInfo {

    private final int connection;
    private final int online;
    private final int coverOpen;
    private final int paper;
    private final int paperFeed;
    private final int panelSwitch;
    private final int errorStatus;
    private final int autoRecoverError;
    private final int batteryLevel;

    PrinterStatusInfo(int connection, int online, int coverOpen, int paper, int paperFeed, int panelSwitch,
                      int errorStatus, int autoRecoverError, int batteryLevel) {
        this.connection = connection;
        this.online = online;
        this.coverOpen = coverOpen;
        this.paper = paper;
        this.paperFeed = paperFeed;
        this.panelSwitch = panelSwitch;
        this.errorStatus = errorStatus;
        this.autoRecoverError = autoRecoverError;
        this.batteryLevel = batteryLevel;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }

    public int getCoverOpen() {
        return coverOpen;
    }

    public int getPaper() {
        return paper;
    }

    public int getPaperFeed() {
        return paperFeed;
    }

    public int getPanelSwitch() {
        return panelSwitch;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getAutoRecoverError() {
        return autoRecoverError;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
