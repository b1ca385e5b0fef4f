package com.galrolin.caisse.beans.user;

public class User {
}
