package com.galrolin.caisse.beans.printer;

public class PrinterDevice {
}
