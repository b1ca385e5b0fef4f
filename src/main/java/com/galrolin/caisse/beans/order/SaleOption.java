package com.galrolin.caisse.beans.order;

public class SaleOption implements Comparable<SaleOption> { public int compareTo(SaleOption o){return 0;} {
}
}
