/*
 * Backend stand-in, account part: owner sign-up, e-mail confirmation, login, password reset and
 * change, shops and their settings, shop employees with their PINs, exports, the shop employee's
 * profile and the receipt info. Part of the in-process replacement of the app's REST server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.stream.Collectors;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

class Accounts {

    static final int STANDARD = 1, PREMIUM = 2;

    static final JsonArray CURRENCIES = new JsonArray();
    static final JsonArray DOMAINS = new JsonArray();

    static {
        CURRENCIES.add(obj("id", 1, "name", "Euro", "symbol", "€", "code", "EUR"));
        CURRENCIES.add(obj("id", 2, "name", "Dollar américain", "symbol", "$", "code", "USD"));
        CURRENCIES.add(obj("id", 3, "name", "Livre sterling", "symbol", "£", "code", "GBP"));
        CURRENCIES.add(obj("id", 4, "name", "Franc suisse", "symbol", "CHF", "code", "CHF"));
        String[] domains = {"Boulangerie", "Restaurant", "Bar", "Boutique", "Coiffure", "Épicerie", "Autre"};
        for (int i = 0; i < domains.length; i++) DOMAINS.add(obj("id", i + 1, "name", domains[i]));
    }

    private final Backend b;
    private final Backend.Store db;

    Accounts(Backend backend) {
        this.b = backend;
        this.db = backend.db;
    }

    void register() {
        b.on("POST", "/services/employees", Auth.NONE, this::signUp);
        b.on("GET", "/services/employees/confirm", Auth.NONE, this::confirm);
        b.on("POST", "/services/employees/confirm-token/resend", Auth.OWN, this::resendConfirmation);
        b.on("POST", "/services/login", Auth.NONE, this::login);
        b.on("POST", "/services/employees/password/request", Auth.NONE, this::requestPassword);
        b.on("GET", "/services/employees/reset-password", Auth.NONE, this::resetPassword);
        b.on("GET", "/services/employees/me", Auth.OWN, this::me);
        b.on("PUT", "/services/employees/me/password", Auth.OWN, this::changePassword);
        b.on("GET", "/services/shops", Auth.OWN, this::shops);
        b.on("POST", "/services/shops", Auth.OWN, this::createShop);
        b.on("PUT", "/services/shops-lite/{id}", Auth.OWN, this::updateShop);
        b.on("GET", "/services/shop-domains", Auth.ANY, r -> Res.json(200, DOMAINS));
        b.on("GET", "/services/currencies", Auth.ANY, r -> Res.json(200, CURRENCIES));
        b.on("GET", "/services/shops/{id}/shop-employees", Auth.OWN, this::shopEmployees);
        b.on("POST", "/services/shops/{id}/shop-employees", Auth.OWN, this::addShopEmployee);
        b.on("POST", "/services/shops/{id}/shop-employees/login", Auth.OWN, this::pinLogin);
        b.on("POST", "/services/shops/{id}/shop-employees/{se}/pin", Auth.OWN, this::firstPin);
        b.on("POST", "/services/shops/{id}/exports/customers", Auth.OWN, r -> export(r, true));
        b.on("POST", "/services/shops/{id}/exports/orders", Auth.OWN, r -> export(r, false));
        b.on("PATCH", "/api/v2/pos/me", Auth.SE, this::profile);
        b.on("PUT", "/api/v2/pos/me/pin", Auth.SE, this::changePin);
        b.on("GET", "/api/v2/pos/receipt-info", Auth.SE, this::receiptInfo);
        b.on("PUT", "/api/v2/pos/receipt-info", Auth.SE, this::saveReceiptInfo);
    }

    // ---- owners ----

    private Res signUp(Req r) {
        JsonObject in = r.json();
        String email = str(in, "email");
        String password = str(in, "plainPassword");
        if (email == null || !email.contains("@")) throw new Fail(400, "Adresse e-mail invalide");
        if (password == null || password.isEmpty()) throw new Fail(400, "Mot de passe requis");
        if (byKey("email", email) != null) throw new Fail(400, "Cette adresse e-mail est déjà utilisée");
        JsonObject emp = obj("firstname", str(in, "firstname"), "lastname", str(in, "lastname"),
                "email", email.trim(), "photo", "", "enabled", false, "subscriptionType", STANDARD);
        if (in.has("initDevice") && in.get("initDevice").isJsonObject()) emp.add("initDevice", in.get("initDevice"));
        setPassword(emp, password);
        String token = b.token();
        emp.addProperty("accessToken", token);
        db.employees.insert(emp);
        db.ownerTokens.put(token, i(emp, "id"));
        sendConfirmation(emp);
        return Res.json(201, owner(emp));
    }

    private void sendConfirmation(JsonObject emp) {
        String confirm = b.token();
        emp.addProperty("_confirmToken", confirm);
        b.mail(str(emp, "email"), "Confirmez votre adresse e-mail",
                "Bienvenue ! Confirmez votre adresse en ouvrant ce lien :\n"
                        + b.baseUrl() + "/services/employees/confirm?token=" + confirm);
    }

    private Res confirm(Req r) {
        JsonObject emp = byKey("_confirmToken", r.query.get("token"));
        if (emp == null) return Res.text(404, "Lien de confirmation invalide");
        emp.addProperty("enabled", true);
        emp.remove("_confirmToken");
        return Res.redirect("caisse://backFromConfirmationEmail?token=" + str(emp, "accessToken"));
    }

    private Res resendConfirmation(Req r) {
        if (bool(r.owner, "enabled")) throw new Fail(400, "Adresse e-mail déjà confirmée");
        sendConfirmation(r.owner);
        return Res.empty();
    }

    private Res login(Req r) {
        JsonObject in = r.json();
        JsonObject emp = byKey("email", str(in, "email"));
        if (emp == null || !emp.has("accessToken") || !checkPassword(emp, str(in, "password"))) {
            throw new Fail(401, "Email ou mot de passe incorrect");
        }
        return Res.json(200, owner(emp));
    }

    private Res requestPassword(Req r) {
        JsonObject emp = byKey("email", str(r.json(), "email"));
        if (emp == null || !emp.has("accessToken")) throw new Fail(404, "Unknown email");
        String reset = b.token();
        emp.addProperty("_resetToken", reset);
        b.mail(str(emp, "email"), "Réinitialisation du mot de passe",
                "Pour choisir un nouveau mot de passe, ouvrez ce lien en ajoutant le mot de passe voulu :\n"
                        + b.baseUrl() + "/services/employees/reset-password?token=" + reset + "&password=");
        return Res.empty();
    }

    private Res resetPassword(Req r) {
        JsonObject emp = byKey("_resetToken", r.query.get("token"));
        if (emp == null) return Res.text(404, "Lien de réinitialisation invalide");
        String password = r.query.get("password");
        if (password == null || password.isEmpty()) return Res.text(400, "Mot de passe requis");
        setPassword(emp, password);
        emp.remove("_resetToken");
        return Res.redirect("caisse://backFromResetPassword?token=" + str(emp, "accessToken"));
    }

    private Res me(Req r) {
        if (!bool(r.owner, "enabled")) throw new Fail(403, "Email not confirmed");
        return Res.json(200, owner(r.owner));
    }

    private Res changePassword(Req r) {
        JsonObject in = r.json();
        if (!checkPassword(r.owner, str(in, "old"))) throw new Fail(400, new com.google.gson.JsonPrimitive(1));
        String password = str(in, "new");
        if (password == null || password.isEmpty()) throw new Fail(400, "Mot de passe requis");
        setPassword(r.owner, password);
        return Res.empty();
    }

    /** The owner as the app keeps it: with the access token, the first shop and its own entry there. */
    JsonObject owner(JsonObject emp) {
        JsonObject o = pub(emp);
        for (JsonObject shop : db.shops.all()) {
            if (i(shop, "_owner") == i(emp, "id")) {
                o.addProperty("defaultShopId", i(shop, "id"));
                JsonObject se = entryOf(shop, emp);
                if (se != null) o.addProperty("shopEmployeeId", i(se, "id"));
                break;
            }
        }
        return o;
    }

    static JsonObject user(JsonObject emp) {
        return obj("id", emp.get("id"), "firstname", emp.get("firstname"), "lastname", emp.get("lastname"),
                "email", emp.get("email"), "photo", emp.get("photo"), "enabled", emp.get("enabled"));
    }

    private JsonObject byKey(String key, String value) {
        for (JsonObject emp : db.employees.all()) {
            if (value != null && value.trim().equalsIgnoreCase(str(emp, key))) return emp;
        }
        return null;
    }

    private void setPassword(JsonObject emp, String password) {
        String salt = b.token();
        emp.addProperty("_salt", salt);
        emp.addProperty("_password", hash(salt, password));
    }

    private static boolean checkPassword(JsonObject emp, String password) {
        return password != null && emp.has("_password")
                && hash(str(emp, "_salt"), password).equals(str(emp, "_password"));
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new java.math.BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- shops ----

    private List<JsonObject> shopsOf(JsonObject owner) {
        return db.shops.all().stream().filter(shop -> i(shop, "_owner") == i(owner, "id")).collect(Collectors.toList());
    }

    private JsonObject ownShop(Req r) {
        JsonObject shop = db.shops.get(r.id("id"));
        if (shop == null || i(shop, "_owner") != i(r.owner, "id")) throw new Fail(404, "Unknown shop");
        return shop;
    }

    private Res shops(Req r) {
        if (!bool(r.owner, "enabled")) throw new Fail(403, "Email not confirmed");
        return Res.json(200, map(shopsOf(r.owner), shop -> shop(db, shop)));
    }

    private Res createShop(Req r) {
        if (!bool(r.owner, "enabled")) throw new Fail(403, "Email not confirmed");
        if (!shopsOf(r.owner).isEmpty() && i(r.owner, "subscriptionType") != PREMIUM) {
            throw new Fail(403, "Premium subscription required");
        }
        JsonObject in = r.json();
        String name = str(in, "name");
        if (name == null || name.trim().isEmpty()) throw new Fail(400, "Le nom de la boutique est requis");
        Integer currency = idOf(in.get("currency"));
        if (currency == null) currency = 1;
        if (find(CURRENCIES, currency) == null) throw new Fail(400, "Unknown currency");
        Integer domain = idOf(in.get("shopDomain"));
        if (domain != null && find(DOMAINS, domain) == null) throw new Fail(400, "Unknown shop domain");
        JsonObject address = in.has("address") && in.get("address").isJsonObject()
                ? in.getAsJsonObject("address") : obj("street", "", "zipCode", "", "city", "");

        JsonObject shop = obj("name", name.trim(), "phone", in.get("phone"), "creationDate", now(),
                "readonly", false, "address", address, "openingHours", openingHours(in.get("openingHours")),
                "unusualClosures", closures(in.get("unusualClosures")),
                "mealTicketEnabled", false, "mealTicketPolicy", 1, "giftCardEnabled", false, "giftCardPolicy", 1,
                "_currency", currency, "_domain", domain, "_owner", r.owner.get("id"),
                "_orderNo", 0, "_sessionNo", 0);
        db.shops.insert(shop);
        // A new shop comes with the owner's own entry, sale options, taxes and a starting grid.
        newShopEmployee(shop, r.owner, null);
        for (String option : new String[]{"Sur place", "A emporter"}) {
            db.saleOptions.insert(obj("name", option, "enabled", true, "_shop", shop.get("id")));
        }
        Object[][] taxes = {{"TVA 20%", 20}, {"TVA 10%", 10}, {"TVA 5,5%", 5.5}};
        for (Object[] tax : taxes) db.taxes.insert(obj("name", tax[0], "rate", tax[1], "_shop", shop.get("id")));
        JsonArray grid = new JsonArray();
        for (JsonObject action : db.posActions.all()) {
            int position = java.util.Arrays.asList("EXPRESS_CASH", "EXPRESS_CB", "ARTICLES", "CATEGORIES", "DISCOUNTS").indexOf(str(action, "name"));
            if (position >= 0) grid.add(obj("type", "POS_ACTION", "id", action.get("id"), "position", position));
        }
        shop.add("_grid", grid);
        shop.add("_receipt", obj("receiptHeader", name.trim(), "receiptFooter", "Merci de votre visite",
                "receiptShopRegistration", "", "address", address.deepCopy()));
        return Res.json(201, shop(db, shop));
    }

    private static JsonArray openingHours(JsonElement e) {
        JsonArray list = new JsonArray();
        if (e == null || e.isJsonNull()) return list;
        if (e.isJsonArray()) return e.getAsJsonArray();
        String[] names = {"morningOpen", "morningClose", "afternoonOpen", "afternoonClose"};
        for (Map.Entry<String, JsonElement> day : e.getAsJsonObject().entrySet()) {
            JsonObject hour = obj("day", day.getKey());
            JsonArray values = day.getValue().isJsonArray() ? day.getValue().getAsJsonArray() : new JsonArray();
            for (int i = 0; i < names.length && i < values.size(); i++) hour.add(names[i], values.get(i));
            list.add(hour);
        }
        return list;
    }

    private static JsonArray closures(JsonElement e) {
        JsonArray list = new JsonArray();
        if (e == null || !e.isJsonArray()) return list;
        int id = 1;
        for (JsonElement row : e.getAsJsonArray()) {
            if (row.isJsonObject()) {
                list.add(row);
            } else if (row.isJsonArray() && row.getAsJsonArray().size() >= 4) {
                JsonArray a = row.getAsJsonArray();
                list.add(obj("id", id, "fromDate", a.get(0), "untilDate", a.get(1), "reason", a.get(2),
                        "isClosure", Boolean.parseBoolean(a.get(3).getAsString())));
            }
            id++;
        }
        return list;
    }

    private Res updateShop(Req r) {
        JsonObject shop = ownShop(r);
        JsonObject in = r.json();
        if (in.has("name")) {
            String name = str(in, "name");
            if (name == null || name.trim().isEmpty()) throw new Fail(400, "Le nom de la boutique est requis");
            shop.addProperty("name", name.trim());
        }
        if (in.has("currency")) {
            Integer currency = idOf(in.get("currency"));
            if (currency == null || find(CURRENCIES, currency) == null) throw new Fail(400, "Unknown currency");
            shop.addProperty("_currency", currency);
        }
        for (String key : new String[]{"mealTicketEnabled", "giftCardEnabled"}) {
            if (in.has(key)) shop.addProperty(key, bool(in, key));
        }
        for (String key : new String[]{"mealTicketPolicy", "giftCardPolicy"}) {
            if (in.has(key)) {
                int policy = in.get(key).getAsInt();
                if (policy != 1 && policy != 2) throw new Fail(400, "Unknown policy " + policy);
                shop.addProperty(key, policy);
            }
        }
        return Res.empty();
    }

    static JsonObject shop(Backend.Store db, JsonObject shop) {
        JsonObject o = pub(shop);
        o.add("currency", find(CURRENCIES, i(shop, "_currency")));
        JsonElement domain = shop.get("_domain");
        if (domain != null && !domain.isJsonNull()) o.add("shopDomain", find(DOMAINS, domain.getAsInt()));
        JsonArray options = new JsonArray();
        for (JsonObject option : db.saleOptions.inShop(shop)) options.add(pub(option));
        o.add("saleOptions", options);
        return o;
    }

    static JsonObject currencyOf(JsonObject shop) {
        return find(CURRENCIES, i(shop, "_currency"));
    }

    private static JsonObject find(JsonArray list, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    // ---- shop employees ----

    private JsonObject newShopEmployee(JsonObject shop, JsonObject emp, String pin) {
        String token = b.token();
        JsonObject se = obj("pin", pin, "accessToken", token, "_shop", shop.get("id"), "_employee", emp.get("id"));
        db.shopEmployees.insert(se);
        db.seTokens.put(token, i(se, "id"));
        return se;
    }

    private JsonObject entryOf(JsonObject shop, JsonObject emp) {
        for (JsonObject se : db.shopEmployees.inShop(shop)) {
            if (i(se, "_employee") == i(emp, "id")) return se;
        }
        return null;
    }

    /** A shop employee as the app reads it: id, pin, accessToken, employee and shop. */
    static JsonObject shopEmployee(Backend.Store db, JsonObject se) {
        JsonObject o = pub(se);
        o.add("employee", user(db.employees.ref(se, "_employee")));
        o.add("shop", shop(db, db.shops.ref(se, "_shop")));
        return o;
    }

    private Res shopEmployees(Req r) {
        return Res.json(200, map(db.shopEmployees.inShop(ownShop(r)), se -> shopEmployee(db, se)));
    }

    private Res addShopEmployee(Req r) {
        JsonObject shop = ownShop(r);
        if (i(r.owner, "subscriptionType") != PREMIUM) throw new Fail(403, "Premium subscription required");
        JsonObject in = r.json();
        String email = str(in, "email");
        if (email == null || !email.contains("@")) throw new Fail(400, "Adresse e-mail invalide");
        JsonObject emp = byKey("email", email);
        if (emp == null) {
            emp = obj("firstname", str(in, "firstname"), "lastname", str(in, "lastname"), "email", email.trim(),
                    "photo", "", "enabled", true, "subscriptionType", STANDARD);
            if (str(in, "plainPassword") != null) setPassword(emp, str(in, "plainPassword"));
            db.employees.insert(emp);
        } else if (entryOf(shop, emp) != null) {
            throw new Fail(400, "Cet employé existe déjà dans la boutique");
        }
        String pin = str(in, "pinCode");
        if (pin != null && !pin.matches("\\d{4}")) throw new Fail(400, "Le code PIN doit avoir 4 chiffres");
        return Res.json(201, shopEmployee(db, newShopEmployee(shop, emp, pin)));
    }

    private Res pinLogin(Req r) {
        JsonObject shop = ownShop(r);
        JsonObject in = r.json();
        String email = str(in, "email"), pin = str(in, "pincode");
        if (email == null || pin == null) throw new Fail(400, "email and pincode are required");
        for (JsonObject se : db.shopEmployees.inShop(shop)) {
            if (email.equalsIgnoreCase(str(db.employees.ref(se, "_employee"), "email"))) {
                if (str(se, "pin") == null) throw new Fail(400, "PIN not set");
                if (!pin.equals(str(se, "pin"))) break;
                return Res.json(200, shopEmployee(db, se));
            }
        }
        throw new Fail(401, "Wrong PIN code");
    }

    private Res firstPin(Req r) {
        JsonObject shop = ownShop(r);
        JsonObject se = db.shopEmployees.find(shop, r.id("se"));
        if (str(se, "pin") != null) throw new Fail(400, "Le code PIN est déjà défini");
        String pin = Backend.parseForm(r.body).get("pincode");
        if (pin == null) pin = str(r.body != null && r.body.trim().startsWith("{") ? r.json() : new JsonObject(), "pincode");
        if (pin == null || !pin.matches("\\d{4}")) throw new Fail(400, "Le code PIN doit avoir 4 chiffres");
        se.addProperty("pin", pin);
        return Res.json(201, shopEmployee(db, se));
    }

    /** Mails the shop's customers or orders to the owner as CSV. */
    private Res export(Req r, boolean customers) {
        JsonObject shop = ownShop(r);
        String[] keys = customers ? new String[]{"id", "firstname", "lastname", "email", "cellPhone", "gender"}
                : new String[]{"shopOrderNumber", "date", "type", "status", "total", "currencyCode"};
        StringBuilder csv = new StringBuilder(String.join(";", keys)).append('\n');
        for (JsonObject row : (customers ? db.customers : db.orders).inShop(shop)) {
            for (String key : keys) {
                String v = str(row, key);
                csv.append(v == null ? "" : v.replace(";", ",").replace("\n", " ")).append(key.equals(keys[keys.length - 1]) ? "\n" : ";");
            }
        }
        b.mail(str(r.owner, "email"), (customers ? "Export des clients - " : "Export des ventes - ") + str(shop, "name"),
                csv.toString());
        return Res.empty();
    }

    // ---- the shop employee's own settings ----

    private Res profile(Req r) {
        JsonObject in = r.json();
        JsonObject emp = db.employees.ref(r.se, "_employee");
        for (String key : new String[]{"firstname", "lastname"}) {
            if (in.has(key)) emp.add(key, in.get(key));
        }
        return Res.json(200, shopEmployee(db, r.se));
    }

    private Res changePin(Req r) {
        JsonObject in = r.json();
        String old = str(in, "oldPin"), pin = str(in, "newPin"), confirmation = str(in, "pinConfirmation");
        if (old == null || !old.equals(str(r.se, "pin"))) throw new Fail(400, "Ancien code PIN incorrect");
        if (pin == null || !pin.matches("\\d{4}")) throw new Fail(400, "Le code PIN doit avoir 4 chiffres");
        if (!pin.equals(confirmation)) throw new Fail(400, "Les codes PIN ne correspondent pas");
        r.se.addProperty("pin", pin);
        return Res.empty();
    }

    private Res receiptInfo(Req r) {
        return Res.json(200, r.shop.getAsJsonObject("_receipt").deepCopy());
    }

    /** Takes the receipt names of the GET (receiptHeader, address{...}) or the short ones (header, street...). */
    private Res saveReceiptInfo(Req r) {
        JsonObject in = r.json();
        JsonObject receipt = r.shop.getAsJsonObject("_receipt");
        String[][] names = {{"receiptHeader", "header"}, {"receiptFooter", "footer"}, {"receiptShopRegistration", "registration"}};
        for (String[] n : names) {
            if (in.has(n[0])) receipt.add(n[0], in.get(n[0]));
            else if (in.has(n[1])) receipt.add(n[0], in.get(n[1]));
        }
        JsonObject address = receipt.getAsJsonObject("address");
        JsonObject given = in.has("address") && in.get("address").isJsonObject() ? in.getAsJsonObject("address") : in;
        for (String key : new String[]{"street", "zipCode", "city"}) {
            if (given.has(key)) address.add(key, given.get(key));
        }
        return Res.empty();
    }
}
