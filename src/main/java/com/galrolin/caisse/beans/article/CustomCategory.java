package com.galrolin.caisse.beans.article;

public class CustomCategory extends GenericItem { public Integer getId(){return null;} public TYPE getType(){return null;} public Boolean canBeInCart(){return null;} public void setName(String n){} public String getName(){return null;} public String getPhoto(){return null;} {
}
}
