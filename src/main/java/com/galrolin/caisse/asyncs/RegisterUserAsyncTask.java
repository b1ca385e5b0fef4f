package com.galrolin.caisse.asyncs;

public class RegisterUserAsyncTask<T> {
}
