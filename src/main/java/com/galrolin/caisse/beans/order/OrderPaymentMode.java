package com.galrolin.caisse.beans.order;

public class OrderPaymentMode {
}
