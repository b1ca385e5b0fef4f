// Stand-in for the Epson ePOS2 SDK's Epos2Exception: the error a printer or discovery call raises,
// with its status code (no device here, see Printer and Discovery in this folder).
package com.epson.epos2;

public class Epos2Exception extends Exception {

    public static final int ERR_PARAM = 1;
    public static final int ERR_CONNECT = 2;
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_PROCESSING = 6;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super(nameOf(errorStatus));
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    private static String nameOf(int status) {
        switch (status) {
            case ERR_PARAM:
                return "ERR_PARAM";
            case ERR_CONNECT:
                return "ERR_CONNECT";
            case ERR_ILLEGAL:
                return "ERR_ILLEGAL";
            case ERR_PROCESSING:
                return "ERR_PROCESSING";
            default:
                return "ERR_" + status;
        }
    }
}
