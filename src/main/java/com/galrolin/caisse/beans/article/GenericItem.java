/*
 * Abstract base for article, discount, action and category items: it holds quantity, price, amount
 * and position, while subclasses supply id, type, cart eligibility, name and photo. The TYPE enum
 * links each kind to its Java class and to an integer code, and the is checks compare a wanted
 * type against the subclass's getType().
 */
package com.galrolin.caisse.beans.article;

import com.galrolin.caisse.beans.utils.PosAction;

public abstract class GenericItem {

    /**
     * Defaults: quantity 0, price and amount 0, position null; Article nulls price and Discount
     * nulls amount in their constructors.
     */
    protected Integer quantity = 0;
    protected Float price = new Float(0);
    protected Float amount = new Float(0);
    protected Integer position;

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * getType() must not return null or these checks throw; Article and Discount return a final
     * constant.
     */
    public boolean isArticle() {
        return getType().equals(TYPE.ARTICLE);
    }

    public boolean isDiscount() {
        return getType().equals(TYPE.DISCOUNT);
    }

    public boolean is(TYPE type) {
        return  getType().equals(type);
    }

    /**
     * Each constant overrides getJavaClass with its own class, e.g. DISCOUNT gives Discount.class.
     */
    public enum TYPE implements HasJavaClass {
        ARTICLE() {
            @Override
            public Class getJavaClass() {
                return Article.class;
            }
        },
        DISCOUNT() {
            @Override
            public Class getJavaClass() {
                return Discount.class;
            }
        },
        POS_ACTION() {
            @Override
            public Class getJavaClass() {
                return PosAction.class;
            }
        },
        CUSTOM_CATEGORY() {
            @Override
            public Class getJavaClass() {
                return CustomCategory.class;
            }
        };

        /**
         * Maps codes 1 to 4 in declaration order: 2 gives DISCOUNT, while 0, 5 or any other code
         * gives null, which callers must check.
         */
        public static TYPE fromInteger(int code) {
            switch(code) {
                case 1:
                    return ARTICLE;
                case 2:
                    return DISCOUNT;
                case 3:
                    return POS_ACTION;
                case 4:
                    return CUSTOM_CATEGORY;

                default:
                    return null;
            }
        }

    }

    public abstract Integer getId();

    public abstract TYPE getType();

    public abstract Boolean canBeInCart();

    public abstract void setName(String name);

    public abstract String getName();

    public abstract String getPhoto();
    
    /**
     * Implemented by TYPE's constants; package-private, so only code in this package can name it.
     */
    interface HasJavaClass { 
        public <T extends GenericItem> Class<T> getJavaClass(); 
    }

}
