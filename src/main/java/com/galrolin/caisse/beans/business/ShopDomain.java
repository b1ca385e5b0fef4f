package com.galrolin.caisse.beans.business;

public class ShopDomain implements Comparable<ShopDomain> { public int compareTo(ShopDomain o){return 0;} {
}
}
