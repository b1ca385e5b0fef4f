package com.galrolin.caisse.beans;

public class ReceiptInfo {
}
