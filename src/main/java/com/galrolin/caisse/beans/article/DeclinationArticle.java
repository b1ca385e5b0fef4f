package com.galrolin.caisse.beans.article;

public class DeclinationArticle {
}
