package com.galrolin.caisse.asyncs;

public class EmailNotConfirmedException {
}
