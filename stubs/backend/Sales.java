/*
 * Backend stand-in, sales part: orders (totals, taxes and discounts computed from the catalogue),
 * refunds, credit notes, customers, cash sessions with their X/Z figures, cash flows, invoice
 * mails, traceability records and app events. Part of the in-process replacement of the app's
 * REST server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static backend.Backend.*;

class Sales {

    static final int CASH = 1, CARD = 2, CHECK = 3, CREDIT_NOTE = 4, MEAL_TICKET = 5, GIFT_CARD = 6;

    private final Backend b;
    private final Backend.Store db;
    private final Catalog catalog;

    Sales(Backend backend, Catalog catalog) {
        this.b = backend;
        this.db = backend.db;
        this.catalog = catalog;
    }

    void register() {
        String o = "/api/v2/pos/orders";
        b.on("GET", o, Auth.SE, this::orders);
        b.on("POST", o, Auth.SE, this::createOrder);
        b.on("GET", o + "/find/shop-order-number/{n}", Auth.SE, this::orderByNumber);
        b.on("GET", o + "/{id}", Auth.SE, r -> Res.json(200, order(db.orders.find(r.shop, r.id("id")))));
        b.on("POST", o + "/{id}/cancel", Auth.SE, this::cancel);
        b.on("PUT", o + "/{id}/print-count/increment", Auth.SE, r -> Res.empty(bump(db.orders.find(r.shop, r.id("id")), "printCount")));
        b.on("PUT", o + "/{id}/customer/{cid}", Auth.SE, r -> {
            db.orders.find(r.shop, r.id("id")).add("_customer", db.customers.find(r.shop, r.id("cid")).get("id"));
            return Res.empty();
        });
        b.on("POST", "/api/v2/pos/emails/orders/{id}/invoice", Auth.SE, this::invoice);
        b.on("POST", "/api/v2/pos/refunds", Auth.SE, this::refund);

        String c = "/api/v2/pos/credit-notes";
        b.on("GET", c, Auth.SE, r -> Res.json(200, map(reversed(db.creditNotes.inShop(r.shop)), this::creditNote)));
        b.on("GET", c + "/payment/barcode/{bc}", Auth.SE, this::noteForPayment);
        b.on("GET", c + "/{id}", Auth.SE, r -> Res.json(200, creditNote(db.creditNotes.find(r.shop, r.id("id")))));

        String cu = "/api/v2/pos/customers";
        b.on("GET", cu, Auth.SE, r -> customers(r, ""));
        b.on("GET", cu + "/find/byanything/{term}", Auth.SE, r -> customers(r, r.params.get("term")));
        b.on("GET", cu + "/{id}", Auth.SE, r -> Res.json(200, customer(db.customers.find(r.shop, r.id("id")), true)));
        b.on("POST", cu, Auth.SE, r -> Res.json(201, customer(saveCustomer(r, null), true)));
        b.on("PUT", cu + "/{id}", Auth.SE, r -> Res.empty(saveCustomer(r, db.customers.find(r.shop, r.id("id")))));
        b.on("POST", cu + "/{id}/creditnotes", Auth.SE, this::buyCredit);

        String s = "/api/v2/pos/pos-sessions";
        b.on("GET", s, Auth.SE, r -> Res.json(200, map(reversed(db.sessions.inShop(r.shop)), this::session)));
        b.on("GET", s + "/status", Auth.SE, r -> Res.json(200, obj("status", openSession(r.shop) == null ? "CLOSED" : "OPEN")));
        b.on("GET", s + "/x-receipt", Auth.SE, r -> {
            JsonObject session = openSession(r.shop);
            return session == null ? Res.text(404, "Aucune session de caisse ouverte") : Res.json(200, session(session));
        });
        b.on("POST", s + "/open", Auth.SE, this::open);
        b.on("POST", s + "/close", Auth.SE, this::close);
        b.on("GET", s + "/{id}", Auth.SE, r -> Res.json(200, session(db.sessions.find(r.shop, r.id("id")))));

        b.on("POST", "/api/v2/pos/pos-cash-flows", Auth.SE, this::cashFlow);
        b.on("GET", "/api/v2/pos/pos-cash-flows/sessions/{sid}", Auth.SE,
                r -> Res.json(200, map(flowsOf(db.sessions.find(r.shop, r.id("sid"))), Backend::pub)));
        b.on("POST", "/api/v2/pos/tracabilities", Auth.SE, this::tracabilities);
        b.on("POST", "/api/v2/events", Auth.NONE, r -> Res.empty(db.events.insert(r.json())));
    }

    // ---- helpers ----

    private static boolean of(JsonObject row, String key, JsonObject target) {
        return row.has(key) && i(row, key) == i(target, "id");
    }

    private JsonObject openSession(JsonObject shop) {
        for (JsonObject session : db.sessions.inShop(shop)) {
            if (!session.has("end")) return session;
        }
        return null;
    }

    private JsonObject requireSession(JsonObject shop) {
        JsonObject session = openSession(shop);
        if (session == null) throw new Fail(400, "Aucune session de caisse ouverte");
        return session;
    }

    /** The shop employee as orders, refunds, credit notes and sessions show it. */
    private JsonObject seInfo(Req r) {
        return obj("id", r.se.get("id"), "employee", Accounts.user(db.employees.ref(r.se, "_employee")),
                "shop", obj("id", r.shop.get("id"), "name", r.shop.get("name")));
    }

    private static String currencyCode(JsonObject shop) {
        return str(Accounts.currencyOf(shop), "code");
    }

    private static int mode(JsonElement e) {
        Integer mode = idOf(e);
        if (mode == null || mode < CASH || mode > GIFT_CARD) throw new Fail(400, "Unknown payment mode " + e);
        return mode;
    }

    private static JsonObject brief(JsonObject order) {
        return obj("id", order.get("id"), "shopOrderNumber", order.get("shopOrderNumber"), "date", order.get("date"),
                "total", order.get("total"), "currencyCode", order.get("currencyCode"));
    }

    // ---- orders ----

    private Res orders(Req r) {
        String customerId = r.query.get("customerId");
        JsonArray list = new JsonArray();
        for (JsonObject order : reversed(db.orders.inShop(r.shop))) {
            if (customerId == null || customerId.equals(String.valueOf(order.get("_customer")))) list.add(order(order));
        }
        return Res.json(200, list);
    }

    private Res orderByNumber(Req r) {
        for (JsonObject order : db.orders.inShop(r.shop)) {
            if (order.get("shopOrderNumber").getAsString().equals(r.params.get("n"))) return Res.json(200, order(order));
        }
        return Res.text(404, "Aucune vente n°" + r.params.get("n"));
    }

    /**
     * One line of a sale: priceIncludingTax is the unit price, the totals are for the whole line.
     * A fixed price comes from the catalogue; any other price type takes the variablePrice the app
     * sends, the amount of one unit of the line (for kg, L, m and min, the measure typed at the till
     * times the unit price). A linked discount is taken per unit and capped at the unit price; the
     * tax is included in the price.
     */
    private JsonObject line(Req r, JsonObject l, String currency) {
        Integer articleId = idOf(l.get("article"));
        JsonObject article = articleId == null ? null : db.articles.get(articleId);
        if (article == null || !of(article, "_shop", r.shop)) throw new Fail(400, "Unable to find article id " + articleId);
        JsonObject art = catalog.render(db.articles, article);
        Integer quantity = idOf(l.get("quantity"));
        if (quantity == null || quantity < 1) throw new Fail(400, "Invalid quantity for article id " + articleId);
        Double unit = i(art, "priceType") == 1 ? d(art, "price") : num(l, "variablePrice");
        if (unit == null || unit < 0) throw new Fail(400, "A variablePrice is required for article id " + articleId);
        double unitDiscount = 0;
        if (art.has("discount") && unit != 0) {
            JsonObject discount = art.getAsJsonObject("discount");
            unitDiscount = Math.min(unit, bool(discount, "isPercentage") ? unit * d(discount, "amount") / 100 : d(discount, "amount"));
        }
        double gross = round2(unit * quantity), discount = round2(unitDiscount * quantity), net = round2(gross - discount);
        JsonObject tax = art.getAsJsonObject("tax");
        double rate = tax == null ? 0 : d(tax, "rate");
        double excl = round2(net / (1 + rate / 100));
        art.addProperty("price", unit);
        return obj("article", art, "name", art.get("name"), "quantity", quantity, "priceIncludingTax", unit,
                "totalDiscount", discount, "totalExcludingTax", excl, "totalTax", round2(net - excl), "taxValue", rate / 100,
                "taxName", tax == null ? null : tax.get("name"), "currencyCode", currency, "_net", unit * quantity - unitDiscount * quantity);
    }

    private Res createOrder(Req r) {
        JsonObject in = r.json();
        JsonObject session = requireSession(r.shop);
        String currency = currencyCode(r.shop);
        List<JsonObject> lines = new ArrayList<>();
        double total = 0;
        for (JsonElement e : arr(in, "orderArticles")) {
            JsonObject line = line(r, e.getAsJsonObject(), currency);
            lines.add(line);
            total += d(line, "_net");
        }
        if (lines.isEmpty()) throw new Fail(400, "Une vente doit contenir au moins un article");
        total = round2(total);

        List<JsonObject> payments = new ArrayList<>();
        Set<Integer> notes = new HashSet<>();
        double paid = 0;
        for (JsonElement e : arr(in, "orderPaymentModes")) {
            JsonObject p = e.getAsJsonObject();
            int mode = mode(p.has("mode") ? p.get("mode") : p.get("paymentMode"));
            Double amount = num(p, "amount");
            if (amount == null || amount < 0) throw new Fail(400, "Invalid payment amount");
            JsonObject payment = obj("paymentMode", mode, "amount", round2(amount), "currencyCode", currency);
            if (mode == CREDIT_NOTE) {
                Integer noteId = idOf(p.get("creditNote"));
                JsonObject note = noteId == null ? null : db.creditNotes.get(noteId);
                if (note == null || !of(note, "_shop", r.shop)) throw new Fail(400, "Avoir introuvable");
                if (i(note, "status") != 1 || !notes.add(noteId)) throw new Fail(400, "Cet avoir ne peut pas être utilisé");
                if (amount > d(note, "amount") + 0.005) throw new Fail(400, "Le montant dépasse celui de l'avoir");
                payment.addProperty("_creditNote", noteId);
            }
            payments.add(payment);
            paid += amount;
        }
        // The app rounds its own total from floats; a cent of difference is allowed for that.
        if (paid + 0.0101 < total) throw new Fail(400, "Le montant payé est insuffisant");
        Integer customerId = idOf(in.get("customer"));
        JsonObject customer = customerId == null ? null : db.customers.find(r.shop, customerId);
        Integer saleOptionId = idOf(in.get("saleOption"));
        JsonObject saleOption = saleOptionId == null ? null : pub(db.saleOptions.find(r.shop, saleOptionId));

        JsonArray lineList = new JsonArray(), paymentList = new JsonArray();
        for (JsonObject line : lines) lineList.add(db.orderLines.insert(line));
        for (JsonObject payment : payments) paymentList.add(db.payments.insert(payment));
        JsonObject order = db.orders.insert(obj("date", now(), "total", total, "shopEmployee", seInfo(r),
                "orderArticles", lineList, "orderPaymentModes", paymentList, "shopOrderNumber", bump(r.shop, "_orderNo"),
                "status", 1, "type", 1, "printCount", 0, "currencyCode", currency, "saleOption", saleOption,
                "_shop", r.shop.get("id"), "_session", session.get("id"),
                "_customer", customer == null ? null : customer.get("id"), "_refunds", new JsonArray()));
        for (JsonObject payment : payments) {
            JsonObject note = db.creditNotes.ref(payment, "_creditNote");
            if (note == null) continue;
            note.addProperty("status", 2);
            note.addProperty("usedDate", now());
            note.addProperty("lastModification", now());
        }
        // The part paid above the total belongs to the last payment: cash gives change back; a
        // meal ticket or gift card gives a credit note when the shop's policy is 2 (else it is kept
        // as overcharge); a credit note gives a new credit note for what is left of it.
        double excess = round2(paid - total);
        if (excess > 0) {
            int last = i(payments.get(payments.size() - 1), "paymentMode");
            boolean policy2 = (last == MEAL_TICKET && i(r.shop, "mealTicketPolicy") == 2)
                    || (last == GIFT_CARD && i(r.shop, "giftCardPolicy") == 2);
            if (last == CASH) {
                order.addProperty("_change", excess);
            } else if (policy2 || last == CREDIT_NOTE) {
                order.add("_createdCreditNote", emit(r, session, excess, order, customer).get("id"));
            } else {
                order.addProperty("_overcharge", excess);
                order.addProperty("_overchargeMode", last);
            }
        }
        return Res.json(201, order(order));
    }

    private boolean cancelable(JsonObject order) {
        if (i(order, "type") != 1 || i(order, "status") != 1 || order.getAsJsonArray("_refunds").size() > 0) return false;
        JsonObject session = db.sessions.ref(order, "_session");
        JsonObject created = db.creditNotes.ref(order, "_createdCreditNote");
        return !session.has("end") && (created == null || i(created, "status") == 1);
    }

    JsonObject order(JsonObject o) {
        JsonObject out = pub(o);
        out.addProperty("isCancelable", cancelable(o));
        JsonArray payments = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("orderPaymentModes")) {
            JsonObject payment = pub(e.getAsJsonObject());
            JsonObject note = db.creditNotes.ref(e.getAsJsonObject(), "_creditNote");
            if (note != null) payment.add("creditNote", creditNote(note));
            payments.add(payment);
        }
        out.add("orderPaymentModes", payments);
        if (o.has("_customer")) out.add("customer", customer(db.customers.ref(o, "_customer"), false));
        if (o.has("_createdCreditNote")) out.add("createdCreditNote", creditNote(db.creditNotes.ref(o, "_createdCreditNote")));
        JsonArray refunds = new JsonArray();
        for (JsonElement id : o.getAsJsonArray("_refunds")) refunds.add(refund(db.refunds.get(id.getAsInt())));
        out.add("refunds", refunds);
        if (o.has("_refund")) out.add("refund", refund(db.refunds.ref(o, "_refund")));
        return out;
    }

    private Res cancel(Req r) {
        JsonObject order = db.orders.find(r.shop, r.id("id"));
        if (!cancelable(order)) throw new Fail(400, "Cette vente ne peut pas être annulée");
        JsonObject in = r.json();
        Integer reason = idOf(in.get("cancelReason"));
        if (reason == null || (reason != 1 && reason != 2)) throw new Fail(400, "Motif d'annulation invalide");
        order.addProperty("status", 2);
        order.addProperty("cancelReason", reason);
        if (in.has("cancelComment")) order.add("cancelComment", in.get("cancelComment"));
        // The credit note this sale gave is cancelled; the ones it used can be used again.
        JsonObject created = db.creditNotes.ref(order, "_createdCreditNote");
        if (created != null) created.addProperty("status", 3);
        for (JsonElement e : order.getAsJsonArray("orderPaymentModes")) {
            JsonObject note = db.creditNotes.ref(e.getAsJsonObject(), "_creditNote");
            if (note == null) continue;
            note.addProperty("status", 1);
            note.remove("usedDate");
            note.addProperty("lastModification", now());
        }
        return Res.json(200, order(order));
    }

    private Res invoice(Req r) {
        JsonObject order = db.orders.find(r.shop, r.id("id"));
        String email = str(r.json(), "email");
        if (email == null && order.has("_customer")) email = str(db.customers.ref(order, "_customer"), "email");
        if (email == null || !email.contains("@")) throw new Fail(400, "Aucune adresse e-mail pour envoyer la facture");
        String code = str(order, "currencyCode");
        StringBuilder text = new StringBuilder(str(r.shop, "name") + "\nVente n°" + order.get("shopOrderNumber")
                + " du " + str(order, "date") + "\n\n");
        double discount = 0, excl = 0;
        for (JsonElement e : order.getAsJsonArray("orderArticles")) {
            JsonObject line = e.getAsJsonObject();
            text.append(String.format(Locale.ROOT, "%d x %s  %.2f %s\n", i(line, "quantity"), str(line, "name"),
                    d(line, "priceIncludingTax") * i(line, "quantity"), code));
            discount += d(line, "totalDiscount");
            excl += d(line, "totalExcludingTax");
        }
        text.append(String.format(Locale.ROOT, "Remises : -%.2f %s\nTotal HT : %.2f %s\nTotal TTC : %.2f %s\n",
                discount, code, excl, code, d(order, "total"), code));
        b.mail(email, "Votre facture - vente n°" + order.get("shopOrderNumber"), text.toString());
        return Res.empty();
    }

    // ---- refunds and credit notes ----

    private Res refund(Req r) {
        JsonObject in = r.json();
        JsonObject session = requireSession(r.shop);
        Integer orderId = idOf(in.get("order"));
        JsonObject order = orderId == null ? null : db.orders.get(orderId);
        if (order == null || !of(order, "_shop", r.shop)) throw new Fail(400, "Vente introuvable");
        if (i(order, "type") != 1 || i(order, "status") != 1) throw new Fail(400, "Cette vente ne peut pas être remboursée");
        int mode = mode(in.get("paymentMode"));
        Integer customerId = idOf(in.get("customerId"));
        JsonObject customer = mode == CREDIT_NOTE && customerId != null ? db.customers.find(r.shop, customerId) : null;

        // Each refunded unit gives back what it was sold for, discount deducted.
        List<JsonObject> items = new ArrayList<>();
        double amount = 0;
        for (JsonElement e : arr(in, "refundOrderArticles")) {
            JsonObject item = e.getAsJsonObject();
            Integer lineId = idOf(item.get("orderArticle")), quantity = idOf(item.get("quantity"));
            JsonObject line = null;
            for (JsonElement l : order.getAsJsonArray("orderArticles")) {
                if (lineId != null && i(l.getAsJsonObject(), "id") == lineId) line = l.getAsJsonObject();
            }
            if (line == null) throw new Fail(400, "Article de vente introuvable: " + lineId);
            if (quantity == null || quantity < 1) continue;
            if (quantity > i(line, "quantity") - refunded(order, lineId)) throw new Fail(400, "Quantité à rembourser trop grande");
            amount += (d(line, "priceIncludingTax") - d(line, "totalDiscount") / i(line, "quantity")) * quantity;
            items.add(obj("orderArticle", pub(line), "quantity", quantity));
        }
        if (items.isEmpty()) throw new Fail(400, "Aucun article à rembourser");
        amount = round2(amount);
        JsonArray itemList = new JsonArray();
        for (JsonObject item : items) itemList.add(db.orderLines.insert(item));

        JsonObject refund = db.refunds.insert(obj("paymentMode", mode, "amount", amount, "date", now(),
                "shopEmployee", seInfo(r), "refundOrderArticles", itemList, "_order", order.get("id"),
                "_session", session.get("id"), "_shop", r.shop.get("id")));
        order.getAsJsonArray("_refunds").add(refund.get("id"));
        // The refund is also listed among the orders, as a reversal order.
        JsonArray payments = new JsonArray();
        payments.add(db.payments.insert(obj("paymentMode", mode, "amount", -amount, "currencyCode", currencyCode(r.shop))));
        JsonObject reversal = db.orders.insert(obj("date", now(), "total", -amount, "shopEmployee", seInfo(r),
                "orderArticles", new JsonArray(), "orderPaymentModes", payments, "shopOrderNumber", bump(r.shop, "_orderNo"),
                "status", 1, "type", 2, "printCount", 0, "currencyCode", currencyCode(r.shop), "_shop", r.shop.get("id"),
                "_session", session.get("id"), "_refund", refund.get("id"), "_refunds", new JsonArray()));
        if (mode == CREDIT_NOTE) {
            JsonObject note = emit(r, session, amount, reversal, customer);
            refund.add("_creditNote", note.get("id"));
            reversal.add("_createdCreditNote", note.get("id"));
        }
        return Res.json(201, refund(refund));
    }

    private int refunded(JsonObject order, int lineId) {
        int n = 0;
        for (JsonElement id : order.getAsJsonArray("_refunds")) {
            for (JsonElement e : db.refunds.get(id.getAsInt()).getAsJsonArray("refundOrderArticles")) {
                JsonObject item = e.getAsJsonObject();
                if (i(item.getAsJsonObject("orderArticle"), "id") == lineId) n += i(item, "quantity");
            }
        }
        return n;
    }

    private JsonObject refund(JsonObject refund) {
        JsonObject out = pub(refund);
        out.add("order", brief(db.orders.ref(refund, "_order")));
        if (refund.has("_creditNote")) out.add("creditNote", creditNote(db.creditNotes.ref(refund, "_creditNote")));
        return out;
    }

    /** Issues a credit note with a 13-digit barcode. */
    private JsonObject emit(Req r, JsonObject session, double amount, JsonObject order, JsonObject customer) {
        JsonObject note = db.creditNotes.insert(obj("amount", round2(amount), "status", 1, "emittedDate", now(),
                "lastModification", now(), "printCount", 0, "shopEmployee", seInfo(r), "_shop", r.shop.get("id"),
                "_emitSession", session.get("id"), "_order", order == null ? null : order.get("id"),
                "_customer", customer == null ? null : customer.get("id")));
        note.addProperty("barcode", String.format("2%06d%06d", i(r.shop, "id") % 1000000, i(note, "id") % 1000000));
        return note;
    }

    private JsonObject creditNote(JsonObject note) {
        JsonObject out = pub(note);
        JsonObject session = db.sessions.ref(note, "_emitSession");
        out.add("emitSession", obj("id", session.get("id"), "number", session.get("number")));
        if (note.has("_order")) out.add("createdOrder", brief(db.orders.ref(note, "_order")));
        if (note.has("_customer")) out.add("customer", customer(db.customers.ref(note, "_customer"), false));
        return out;
    }

    private Res noteForPayment(Req r) {
        String barcode = r.params.get("bc").trim();
        for (JsonObject note : db.creditNotes.inShop(r.shop)) {
            if (barcode.equals(str(note, "barcode")) && i(note, "status") == 1) return Res.json(200, creditNote(note));
        }
        return Res.text(404, "Avoir introuvable ou déjà utilisé");
    }

    // ---- customers ----

    private JsonObject customer(JsonObject c, boolean full) {
        JsonObject out = pub(c);
        if (!full) return out;
        JsonArray orders = new JsonArray(), notes = new JsonArray();
        for (JsonObject order : reversed(db.orders.inShop(db.shops.ref(c, "_shop")))) {
            if (of(order, "_customer", c)) orders.add(order(order));
        }
        for (JsonObject note : db.creditNotes.all()) {
            if (of(note, "_customer", c)) notes.add(creditNote(note));
        }
        out.add("orders", orders);
        out.add("creditNotes", notes);
        return out;
    }

    private Res customers(Req r, String term) {
        String q = term.trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject c : db.customers.inShop(r.shop)) {
            String text = str(c, "firstname") + " " + str(c, "lastname") + " " + str(c, "email") + " " + str(c, "cellPhone");
            if (text.toLowerCase(Locale.ROOT).contains(q)) list.add(customer(c, true));
        }
        return Res.json(200, list);
    }

    private JsonObject saveCustomer(Req r, JsonObject old) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            String k = e.getKey();
            if (!k.startsWith("_") && !k.equals("id") && !k.equals("orders") && !k.equals("creditNotes")
                    && !e.getValue().isJsonNull()) c.add(k, e.getValue());
        }
        String email = str(c, "email");
        if (email != null && !email.trim().isEmpty()) {
            for (JsonObject other : db.customers.inShop(r.shop)) {
                if (email.trim().equalsIgnoreCase(str(other, "email")) && other != old) {
                    throw new Fail(400, "User '" + other.get("id") + "' already registered in this shop");
                }
            }
            c.addProperty("email", email.trim());
        }
        c.add("_shop", r.shop.get("id"));
        if (old == null) return db.customers.insert(c);
        c.add("id", old.get("id"));
        db.customers.rows.put(i(old, "id"), c);
        return c;
    }

    /** A customer buys credit: a credit note for the amount, paid with the given mode. */
    private Res buyCredit(Req r) {
        JsonObject customer = db.customers.find(r.shop, r.id("id"));
        JsonObject session = requireSession(r.shop);
        JsonObject in = r.json();
        Double amount = num(in, "amount");
        if (amount == null || amount <= 0) throw new Fail(400, "Montant invalide");
        int mode = mode(in.get("paymentMode"));
        if (mode == CREDIT_NOTE) throw new Fail(400, "Un avoir ne peut pas payer un avoir");
        JsonObject note = emit(r, session, amount, null, customer);
        note.addProperty("_paidMode", mode);
        return Res.json(201, creditNote(note));
    }

    // ---- sessions and cash flows ----

    private Res open(Req r) {
        if (openSession(r.shop) != null) throw new Fail(400, "Une session de caisse est déjà ouverte");
        JsonObject in = r.json();
        Double opening = num(in, "openingAmount");
        if (opening == null || opening < 0) throw new Fail(400, "Fond de caisse invalide");
        JsonObject session = db.sessions.insert(obj("number", bump(r.shop, "_sessionNo"), "start", now(),
                "shopEmployee", seInfo(r), "currency", currencyCode(r.shop), "openingAmount", round2(opening),
                "cashRegisterIdentifier", in.get("cashRegisterIdentifier"), "_shop", r.shop.get("id")));
        return Res.json(201, session(session));
    }

    /** Closing freezes the figures into the session (the Z receipt). */
    private Res close(Req r) {
        JsonObject session = requireSession(r.shop);
        JsonObject in = r.json();
        Double real = num(in, "realCashFund");
        if (real == null || real < 0) throw new Fail(400, "Fond de caisse réel invalide");
        JsonObject figures = figures(session);
        for (Map.Entry<String, JsonElement> e : figures.entrySet()) session.add(e.getKey(), e.getValue());
        session.addProperty("end", now());
        session.addProperty("realCashFund", round2(real));
        session.addProperty("cashFundDifference", round2(real - d(figures, "theoricalCashFund")));
        for (String key : new String[]{"justification", "comment"}) {
            if (in.has(key) && !in.get(key).isJsonNull()) session.add(key, in.get(key));
        }
        return Res.json(200, session(session));
    }

    private JsonObject session(JsonObject session) {
        JsonObject out = pub(session);
        if (session.has("end")) return out;
        for (Map.Entry<String, JsonElement> e : figures(session).entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    private List<JsonObject> flowsOf(JsonObject session) {
        return db.cashFlows.all().stream().filter(flow -> of(flow, "_session", session)).collect(Collectors.toList());
    }

    /**
     * The X/Z figures of a session from its sales (cancelled ones left out), refunds, credit notes
     * and cash flows. Cash is counted net of change; theoricalCashFund = opening amount + cash +
     * cash in - cash out.
     */
    private JsonObject figures(JsonObject session) {
        JsonObject shop = db.shops.ref(session, "_shop");
        double[] byMode = new double[7];
        double sales = 0, gross = 0, discount = 0, overMeal = 0, overGift = 0, emitted = 0, cancelled = 0, in = 0, out = 0;
        int count = 0;
        Map<String, JsonObject> taxes = new LinkedHashMap<>();
        for (JsonObject order : db.orders.inShop(shop)) {
            if (!of(order, "_session", session) || i(order, "type") != 1 || i(order, "status") != 1) continue;
            sales += d(order, "total");
            gross += d(order, "total");
            count++;
            for (JsonElement e : order.getAsJsonArray("orderArticles")) {
                discount += d(e.getAsJsonObject(), "totalDiscount");
                tax(taxes, e.getAsJsonObject(), 1);
            }
            for (JsonElement e : order.getAsJsonArray("orderPaymentModes")) {
                byMode[i(e.getAsJsonObject(), "paymentMode")] += d(e.getAsJsonObject(), "amount");
            }
            if (order.has("_change")) byMode[CASH] -= d(order, "_change");
            if (order.has("_overcharge") && i(order, "_overchargeMode") == MEAL_TICKET) overMeal += d(order, "_overcharge");
            if (order.has("_overcharge") && i(order, "_overchargeMode") == GIFT_CARD) overGift += d(order, "_overcharge");
        }
        for (JsonObject refund : db.refunds.inShop(shop)) {
            if (!of(refund, "_session", session)) continue;
            sales -= d(refund, "amount");
            if (i(refund, "paymentMode") != CREDIT_NOTE) byMode[i(refund, "paymentMode")] -= d(refund, "amount");
            for (JsonElement e : refund.getAsJsonArray("refundOrderArticles")) {
                JsonObject line = e.getAsJsonObject().getAsJsonObject("orderArticle");
                tax(taxes, line, -(double) i(e.getAsJsonObject(), "quantity") / i(line, "quantity"));
            }
        }
        for (JsonObject note : db.creditNotes.inShop(shop)) {
            if (!of(note, "_emitSession", session)) continue;
            emitted += d(note, "amount");
            if (i(note, "status") == 3) cancelled += d(note, "amount");
            if (note.has("_paidMode")) byMode[i(note, "_paidMode")] += d(note, "amount");
        }
        for (JsonObject flow : flowsOf(session)) {
            if ("IN".equals(str(flow, "type"))) in += d(flow, "amount");
            else out += d(flow, "amount");
        }
        JsonObject aggregate = new JsonObject();
        for (Map.Entry<String, JsonObject> e : taxes.entrySet()) {
            e.getValue().addProperty("total", round2(d(e.getValue(), "total")));
            aggregate.add(e.getKey(), e.getValue());
        }
        return obj("totalCash", round2(byMode[CASH]), "totalCreditCard", round2(byMode[CARD]), "totalCheck", round2(byMode[CHECK]),
                "totalMealTicket", round2(byMode[MEAL_TICKET]), "totalGiftCard", round2(byMode[GIFT_CARD]),
                "totalUsedCreditNote", round2(byMode[CREDIT_NOTE]), "totalEmittedCreditNote", round2(emitted),
                "totalCancelledCreditNote", round2(cancelled), "overchargeMealTicket", round2(overMeal),
                "overchargeGiftCard", round2(overGift), "totalSales", round2(sales), "totalSalesCount", count,
                "totalDiscount", round2(discount), "averageCart", count == 0 ? null : round2(gross / count),
                "totalCashFlowIn", round2(in), "totalCashFlowOut", round2(out), "cashFlowBalance", round2(in - out),
                "theoricalCashFund", round2(d(session, "openingAmount") + byMode[CASH] + in - out), "taxAggregate", aggregate);
    }

    /** Adds share × the line's tax to its rate's entry {rate (percent), total, name}. */
    private static void tax(Map<String, JsonObject> taxes, JsonObject line, double share) {
        if (!line.has("taxName")) return;
        double rate = round2(d(line, "taxValue") * 100);
        String key = String.valueOf(rate);
        if (!taxes.containsKey(key)) taxes.put(key, obj("rate", rate, "total", 0, "name", line.get("taxName")));
        taxes.get(key).addProperty("total", d(taxes.get(key), "total") + share * d(line, "totalTax"));
    }

    private Res cashFlow(Req r) {
        JsonObject session = requireSession(r.shop);
        JsonObject in = r.json();
        String type = str(in, "type");
        if (!"IN".equals(type) && !"OUT".equals(type)) throw new Fail(400, "Le type doit être IN ou OUT");
        Double amount = num(in, "amount");
        if (amount == null || amount <= 0) throw new Fail(400, "Montant invalide");
        return Res.json(201, pub(db.cashFlows.insert(obj("type", type, "amount", round2(amount),
                "description", in.get("description"), "date", now(), "_session", session.get("id"), "_shop", r.shop.get("id")))));
    }

    private Res tracabilities(Req r) {
        JsonArray saved = new JsonArray();
        for (JsonElement e : arr(r.json(), "tracabilities")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.add("_shop", r.shop.get("id"));
            t.add("_shopEmployee", r.se.get("id"));
            saved.add(pub(db.tracabilities.insert(t)));
        }
        return Res.json(201, obj("tracabilities", saved));
    }
}
