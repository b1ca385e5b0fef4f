/*
 * Sellable item that may always go in a cart, holding the price inherited from GenericItem, an
 * optional discount and tax, option groups, a custom category and declination articles. calcPrice
 * takes the price and, when a Discount is attached, subtracts that discount's value computed on
 * the same price. The price-type code (1 fixed, 2 to 6 variable) decides whether an amount must be
 * entered, and the static helpers turn a code plus a Currency into a unit or price label. The
 * entered scale times the quantity comes from getScaleCrossQty.
 */
package com.galrolin.caisse.beans.article;

import com.galrolin.caisse.beans.FreeAmountable;
import com.galrolin.caisse.beans.Searchable;
import com.galrolin.caisse.beans.business.Currency;

import java.util.ArrayList;
import java.util.List;

public class Article extends GenericItem implements Searchable, FreeAmountable {

    /**
     * Codes stored in priceType: 1 is the default, 2 is a plain variable price, and 3 to 6 are
     * variable per Kg, liter, meter and minute.
     */
    public static final Integer PRICE_TYPE_FIXED = 1;
    public static final Integer PRICE_TYPE_VARIABLE = 2;
    public static final Integer PRICE_TYPE_VARIABLE_KG = 3;
    public static final Integer PRICE_TYPE_VARIABLE_LITER = 4;
    public static final Integer PRICE_TYPE_VARIABLE_METER = 5;
    public static final Integer PRICE_TYPE_VARIABLE_MINUTE = 6;

    private Integer id;
    private String name = "";
    private String description = "";
    private String photo = "";
    private Integer score = 0;
    private String barcode;

    private Integer priceType = PRICE_TYPE_FIXED;

    /**
     * Amount entered for a variable price, set through setScale; it starts at 0, so
     * getScaleCrossQty yields 0 until it is set.
     */
    protected Float scale = new Float(0F);

    private final TYPE type = TYPE.ARTICLE;

    private Discount discount;
    /**
     * Starts empty so OptionGroup.assigned can add to it directly; setOptionGroups replaces the
     * list object itself.
     */
    private List<OptionGroup> optionGroups = new ArrayList<>();
    private Tax tax;
    private CustomCategory customCategory;

    /**
     * Starts null, unlike optionGroups, so callers of getDeclinationArticles must handle null.
     */
    private List<DeclinationArticle> declinationArticles;
    private Integer nbDeclination = 0;

    public Article() {
        // Replaces GenericItem's zero default with null, so setPrice must be called before
        // calcPrice is used with a discount, because the subtraction unboxes the price.
        this.price = null;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public void setPrice(Float price) {
        this.price = price;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getNbDeclination() {
        return nbDeclination;
    }

    public List<OptionGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups(List<OptionGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public CustomCategory getCustomCategory() {
        return customCategory;
    }

    public List<DeclinationArticle> getDeclinationArticles() {
        return declinationArticles;
    }

    public void setDeclinationArticles(List<DeclinationArticle> declinationArticles) {
        this.declinationArticles = declinationArticles;
    }

    public void setCustomCategory(CustomCategory customCategory) {
        this.customCategory = customCategory;
    }

    /**
     * Example: price 10 with a 20 percent discount gives 10 - 10 * 0.2 = 8; with a flat discount
     * of 3 it gives 7; with no discount the raw price comes back.
     */
    public Float calcPrice() {
        if (discount == null) {
            return price;
        }
        return price - discount.calcValue(price);
    }

    @Override
    public Boolean canBeInCart() {
        return true;
    }

    @Override
    public TYPE getType() {
        return type;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isVariablePrice() {
        // Codes 3 to 6 give false here even though their price is variable too; needManualAmount
        // covers them.
        return (PRICE_TYPE_VARIABLE == priceType);
    }

    public boolean needManualAmount() {
        // True for every code but 1, so codes 2 to 6, and an unset null priceType, all count as
        // needing an entered amount.
        return (PRICE_TYPE_FIXED != priceType);
    }

    @Override
    public Integer getPriceType() {
        return priceType;
    }

    public void setPriceType(Integer priceType) {
        this.priceType = priceType;
    }

    /**
     * Code 2 gives the currency symbol, 3 gives "Kg" and 6 gives "Min"; 1 and unknown codes give
     * an empty string, and currency is read only for code 2.
     */
    public static String getScaleSymbol(int priceType, Currency currency) {
        if (PRICE_TYPE_VARIABLE.equals(priceType)) {
            return String.format("%s", currency.getSymbol());
        } else if (PRICE_TYPE_VARIABLE_KG.equals(priceType)) {
            return "Kg";
        } else if (PRICE_TYPE_VARIABLE_LITER.equals(priceType)) {
            return "L";
        } else if (PRICE_TYPE_VARIABLE_METER.equals(priceType)) {
            return "M";
        } else if (PRICE_TYPE_VARIABLE_MINUTE.equals(priceType)) {
            return "Min";
        }
        return "";
    }

    /**
     * Code 3 gives the symbol followed by "/Kg" and code 2 the bare symbol; 1 and unknown codes
     * also fall back to the bare symbol, so currency is read for every code and must be non-null.
     */
    public static String getPriceTypeFormatted(int priceType, Currency currency) {
        if (PRICE_TYPE_VARIABLE.equals(priceType)) {
            return String.format("%s", currency.getSymbol());
        } else if (PRICE_TYPE_VARIABLE_KG.equals(priceType)) {
            return String.format("%s/Kg", currency.getSymbol());
        } else if (PRICE_TYPE_VARIABLE_LITER.equals(priceType)) {
            return String.format("%s/L", currency.getSymbol());
        } else if (PRICE_TYPE_VARIABLE_METER.equals(priceType)) {
            return String.format("%s/M", currency.getSymbol());
        } else if (PRICE_TYPE_VARIABLE_MINUTE.equals(priceType)) {
            return String.format("%s/Min", currency.getSymbol());
        }
        return currency.getSymbol();
    }

    @Override
    public void setScale(Float scale) {
        this.scale = scale;
    }

    public Float getScaleCrossQty() {
        // Example: scale 1.5 with quantity 2 gives 3.0; quantity is unboxed here, so it must not
        // be null.
        return scale * new Float(quantity);
    }
}
