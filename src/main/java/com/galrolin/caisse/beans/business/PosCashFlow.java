package com.galrolin.caisse.beans.business;

public class PosCashFlow {
}
