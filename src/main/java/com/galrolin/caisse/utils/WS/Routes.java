package com.galrolin.caisse.utils.WS;

import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.beans.article.DeclinationTemplateVersion;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.OptionGroup;
import com.galrolin.caisse.beans.article.Tax;
import com.galrolin.caisse.beans.business.Currency;
import com.galrolin.caisse.beans.business.PosCashFlow;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.beans.business.Shop;
import com.galrolin.caisse.beans.order.CreditNote;
import com.galrolin.caisse.beans.order.Order;
import com.galrolin.caisse.beans.order.Refund;
import com.galrolin.caisse.beans.user.Customer;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.beans.utils.PosAction;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web-service routes of the entities. The ShopEmployee and DeclinationTemplateVersion routes hold
 * a %d for the shop id and the article id.
 */
public class Routes {

    public static final String BASE = "https://admin.pos-service.example";

    /**
     * System property naming the backend to use instead of the admin.* hosts, e.g.
     * http://127.0.0.1:8123.
     */
    public static final String BACKEND_PROPERTY = "caisse.backend";

    private static final Pattern ADMIN_HOST = Pattern.compile("^https://admin\\.[^/?#]*");

    private static final Map<Class<?>, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put(Article.class, "/api/v2/pos/articles");
        ROUTES.put(Discount.class, "/api/v2/pos/discounts");
        ROUTES.put(Tax.class, "/api/v2/pos/taxes");
        ROUTES.put(OptionGroup.class, "/api/v2/pos/option-groups");
        ROUTES.put(CustomCategory.class, "/api/v2/pos/custom-categories");
        ROUTES.put(PosAction.class, "/api/v2/pos/pos-actions");
        ROUTES.put(Customer.class, "/api/v2/pos/customers");
        ROUTES.put(Order.class, "/api/v2/pos/orders");
        ROUTES.put(Refund.class, "/api/v2/pos/refunds");
        ROUTES.put(CreditNote.class, "/api/v2/pos/credit-notes");
        ROUTES.put(PosSession.class, "/api/v2/pos/pos-sessions");
        ROUTES.put(PosCashFlow.class, "/api/v2/pos/pos-cash-flows");
        ROUTES.put(Currency.class, "/services/currencies");
        ROUTES.put(ShopEmployee.class, "/services/shops/%d/shop-employees");
        ROUTES.put(Employee.class, "/services/employees");
        ROUTES.put(DeclinationTemplateVersion.class, "/api/v2/pos/articles/%d/declination-template-versions");
        ROUTES.put(Shop.class, "/services/shops");
    }

    /**
     * Path of the class's route, without the host; null when the class has none.
     */
    public static String getRouteFor(Class<?> clazz) {
        return ROUTES.get(clazz);
    }

    /**
     * Full url of the class's route; null when the class has none.
     */
    public static String getUrlFor(Class<?> clazz) {
        String route = getRouteFor(clazz);
        return route == null ? null : BASE + route;
    }

    public static String exportCustomerEmailRoute(Integer shopId) {
        return BASE + "/services/shops/" + shopId + "/exports/customers";
    }

    public static String exportOrderEmailRoute(Shop shop) {
        return BASE + "/services/shops/" + shop.getId() + "/exports/orders";
    }

    /**
     * When the caisse.backend property is set, https://admin.<host> at the start of url is replaced
     * by its value; other urls, and every url when it is unset, come back unchanged.
     */
    public static String resolve(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (url == null || backend == null || backend.isEmpty()) {
            return url;
        }
        if (backend.endsWith("/")) {
            backend = backend.substring(0, backend.length() - 1);
        }
        return ADMIN_HOST.matcher(url).replaceFirst(Matcher.quoteReplacement(backend));
    }
}
