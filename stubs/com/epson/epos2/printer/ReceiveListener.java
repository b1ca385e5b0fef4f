// Stand-in for the Epson ePOS2 SDK's ReceiveListener: told the result of Printer.sendData
// (no device here, see Printer).
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
