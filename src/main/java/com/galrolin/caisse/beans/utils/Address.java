package com.galrolin.caisse.beans.utils;

public class Address {
}
