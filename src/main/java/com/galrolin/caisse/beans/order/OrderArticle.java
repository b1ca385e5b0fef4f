package com.galrolin.caisse.beans.order;

public class OrderArticle {
}
