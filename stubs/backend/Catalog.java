/*
 * Backend stand-in, catalogue part: articles (with barcode lookup, photos and declinations),
 * discounts, taxes, custom categories, option groups, POS actions, the shop's custom grid and the
 * global search. Part of the in-process replacement of the app's REST server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static backend.Backend.*;

class Catalog {

    static final String[] POS_ACTIONS = {"EXPRESS_CASH", "EXPRESS_CB", "EXPRESS_CASH_NO_RENDER", "ADD_USER",
            "ARTICLES", "CATEGORIES", "DISCOUNTS", "REFUND_CLIENT", "FREE_AMOUNT"};

    /** Article fields that hold a reference: JSON key, server key, table. */
    private final Object[][] refs;
    /** Grid item types, in the order of their int codes 1 to 4, and their tables. */
    private final Object[][] kinds;

    private final Backend b;
    private final Backend.Store db;
    private int declinationIds;

    Catalog(Backend backend) {
        this.b = backend;
        this.db = backend.db;
        refs = new Object[][]{{"tax", "_tax", db.taxes}, {"discount", "_discount", db.discounts},
                {"customCategory", "_category", db.categories}};
        kinds = new Object[][]{{"ARTICLE", db.articles}, {"DISCOUNT", db.discounts}, {"POS_ACTION", db.posActions},
                {"CUSTOM_CATEGORY", db.categories}};
    }

    void register() {
        for (String name : POS_ACTIONS) db.posActions.insert(obj("name", name));

        String a = "/api/v2/pos/articles";
        b.on("GET", a, Auth.SE, r -> list(r, db.articles));
        b.on("GET", a + "/barcode/{code}", Auth.SE, this::byBarcode);
        b.on("GET", a + "/{id}", Auth.SE, r -> Res.json(200, render(db.articles, db.articles.find(r.shop, r.id("id")))));
        b.on("POST", a, Auth.SE, r -> Res.json(201, render(db.articles, saveArticle(r, null))));
        b.on("PUT", a + "/{id}", Auth.SE, r -> Res.empty(saveArticle(r, db.articles.find(r.shop, r.id("id")))));
        b.on("DELETE", a + "/{id}", Auth.SE, r -> delete(r, db.articles));
        b.on("PUT", a + "/{id}/photo", Auth.SE, this::photo);
        b.on("GET", a + "/{id}/declination-template-versions", Auth.SE, r -> Res.json(200, map(db.declinations.inShop(r.shop).stream()
                .filter(v -> i(v, "_article") == r.id("id")).collect(java.util.stream.Collectors.toList()), Backend::pub)));
        b.on("POST", a + "/{id}/declination-template-versions", Auth.SE, this::declinationTemplates);
        b.on("POST", a + "/{id}/declination-template-versions/articles", Auth.SE, this::declinationArticles);
        b.on("GET", "/photos/{name}", Auth.NONE, this::servePhoto);

        crud("/api/v2/pos/discounts", db.discounts);
        crud("/api/v2/pos/taxes", db.taxes);
        crud("/api/v2/pos/custom-categories", db.categories);
        crud("/api/v2/pos/option-groups", db.optionGroups);

        b.on("GET", "/api/v2/pos/pos-actions", Auth.SE, r -> Res.json(200, actions("")));
        b.on("GET", "/api/v2/pos/pos-actions/find/{text}", Auth.SE, r -> Res.json(200, actions(r.params.get("text"))));
        b.on("GET", "/api/v2/pos/custom-grid", Auth.SE, this::grid);
        b.on("PUT", "/api/v2/pos/custom-grid", Auth.SE, this::saveGrid);
        b.on("GET", "/api/v2/pos/global-search/{q}", Auth.SE, this::search);
    }

    private void crud(String path, final Table t) {
        b.on("GET", path, Auth.SE, r -> list(r, t));
        b.on("GET", path + "/{id}", Auth.SE, r -> Res.json(200, render(t, t.find(r.shop, r.id("id")))));
        b.on("POST", path, Auth.SE, r -> Res.json(201, render(t, save(r, t, null))));
        b.on("PUT", path + "/{id}", Auth.SE, r -> Res.empty(save(r, t, t.find(r.shop, r.id("id")))));
        b.on("DELETE", path + "/{id}", Auth.SE, r -> delete(r, t));
        b.on("GET", path + "/{id}/articles", Auth.SE, r -> Res.json(200,
                map(articlesOf(r.shop, t, i(t.find(r.shop, r.id("id")), "id")), a -> render(db.articles, a))));
    }

    private Res list(Req r, Table t) {
        return Res.json(200, map(t.inShop(r.shop), o -> render(t, o)));
    }

    // ---- rendering ----

    JsonObject render(Table t, JsonObject o) {
        JsonObject out = pub(o);
        if (type(t) != null) out.addProperty("type", type(t));
        if (t == db.articles) {
            for (Object[] ref : refs) {
                JsonObject target = ((Table) ref[2]).ref(o, (String) ref[1]);
                if (target != null) out.add((String) ref[0], render((Table) ref[2], target));
            }
            JsonArray groups = new JsonArray();
            for (Integer id : idsOf(o.get("_optionGroups"))) {
                JsonObject group = db.optionGroups.get(id);
                if (group != null) groups.add(render(db.optionGroups, group));
            }
            out.add("optionGroups", groups);
            if (!out.has("declinationArticles")) out.add("declinationArticles", new JsonArray());
            out.addProperty("nbDeclination", out.getAsJsonArray("declinationArticles").size());
            if (!out.has("photo")) out.addProperty("photo", "");
            if (!out.has("priceType")) out.addProperty("priceType", 1);
        } else if (t == db.discounts && !out.has("isPercentage")) {
            out.addProperty("isPercentage", false);
        } else if (t == db.optionGroups && !out.has("options")) {
            out.add("options", new JsonArray());
        }
        if (type(t) != null) {
            if (!out.has("quantity")) out.addProperty("quantity", 0);
            if (!out.has("price")) out.addProperty("price", 0);
            if (!out.has("amount")) out.addProperty("amount", 0);
        }
        return out;
    }

    // ---- saving ----

    /** Copies the client's fields, leaving out ids, types and the cart-only fields. */
    private static JsonObject fields(JsonObject in, String... more) {
        List<String> skip = new java.util.ArrayList<>(java.util.Arrays.asList(more));
        skip.addAll(java.util.Arrays.asList("id", "type", "articleIds", "quantity", "position", "scale"));
        JsonObject o = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!e.getKey().startsWith("_") && !e.getValue().isJsonNull() && !skip.contains(e.getKey())) o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonObject save(Req r, Table t, JsonObject old) {
        JsonObject in = r.json();
        JsonObject o = fields(in);
        String name = str(o, "name");
        if (name == null || name.trim().isEmpty()) throw new Fail(400, "Le nom est requis");
        if (t == db.taxes) {
            Double rate = num(o, "rate");
            if (rate == null || rate < 0 || rate > 100) throw new Fail(400, "Le taux doit être compris entre 0 et 100");
        } else if (t == db.discounts) {
            Double amount = num(o, "amount");
            if (amount == null || amount < 0) throw new Fail(400, "Le montant de la remise est requis");
            if (Backend.bool(o, "isPercentage") && amount > 100) throw new Fail(400, "Un pourcentage ne peut dépasser 100");
        } else if (t == db.optionGroups) {
            JsonArray options = new JsonArray();
            for (JsonElement e : arr(o, "options")) {
                JsonObject option = e.getAsJsonObject();
                options.add(obj("name", option.get("name"), "price", option.has("price") ? option.get("price") : 0));
            }
            o.add("options", options);
        }
        o.addProperty("_shop", i(r.shop, "id"));
        if (old == null) {
            t.insert(o);
        } else {
            o.add("id", old.get("id"));
            t.rows.put(i(old, "id"), o);
        }
        if (in.has("articleIds") && in.get("articleIds").isJsonArray()) assign(r.shop, t, i(o, "id"), idsOf(in.get("articleIds")));
        return o;
    }

    /** Makes exactly the listed articles carry this discount, tax, category or option group. */
    private void assign(JsonObject shop, Table t, int id, List<Integer> articleIds) {
        for (JsonObject article : db.articles.inShop(shop)) {
            boolean listed = articleIds.contains(i(article, "id"));
            if (t == db.optionGroups) {
                List<Integer> groups = idsOf(article.get("_optionGroups"));
                groups.remove(Integer.valueOf(id));
                if (listed) groups.add(id);
                JsonArray a = new JsonArray();
                for (Integer g : groups) a.add(g);
                article.add("_optionGroups", a);
            } else {
                String key = refKey(t);
                if (listed) article.addProperty(key, id);
                else if (article.has(key) && article.get(key).getAsInt() == id) article.remove(key);
            }
        }
    }

    private String refKey(Table t) {
        for (Object[] ref : refs) {
            if (ref[2] == t) return (String) ref[1];
        }
        return null;
    }

    private List<JsonObject> articlesOf(JsonObject shop, Table t, int id) {
        return db.articles.inShop(shop).stream().filter(a -> t == db.optionGroups ? idsOf(a.get("_optionGroups")).contains(id)
                : a.has(refKey(t)) && i(a, refKey(t)) == id).collect(java.util.stream.Collectors.toList());
    }

    private JsonObject saveArticle(Req r, JsonObject old) {
        JsonObject in = r.json();
        JsonObject o = fields(in, "photo", "declinationArticles", "nbDeclination", "amount",
                "tax", "discount", "customCategory", "optionGroups");
        String name = str(o, "name");
        if (name == null || name.trim().isEmpty()) throw new Fail(400, "Le nom est requis");
        int priceType = o.has("priceType") ? i(o, "priceType") : 1;
        if (priceType < 1 || priceType > 6) throw new Fail(400, "Unknown price type " + priceType);
        Double price = num(o, "price");
        if (price == null && priceType != 2) throw new Fail(400, "Le prix est requis");
        if (price != null && price < 0) throw new Fail(400, "Le prix ne peut être négatif");
        for (Object[] ref : refs) {
            Integer id = idOf(in.get((String) ref[0]));
            if (id == null) continue;
            ((Table) ref[2]).find(r.shop, id);
            o.addProperty((String) ref[1], id);
        }
        JsonArray groups = new JsonArray();
        for (Integer id : idsOf(in.get("optionGroups"))) {
            db.optionGroups.find(r.shop, id);
            groups.add(id);
        }
        o.add("_optionGroups", groups);
        o.addProperty("_shop", i(r.shop, "id"));
        if (old == null) {
            o.addProperty("photo", "");
            db.articles.insert(o);
        } else {
            // The photo and the declinations have their own calls; a save keeps them.
            for (String key : new String[]{"id", "photo", "declinationArticles", "_declinationTemplates"}) {
                if (old.has(key)) o.add(key, old.get(key));
            }
            db.articles.rows.put(i(old, "id"), o);
        }
        return o;
    }

    private Res delete(Req r, Table t) {
        JsonObject o = t.find(r.shop, r.id("id"));
        int id = i(o, "id");
        if (t != db.articles) assign(r.shop, t, id, new java.util.ArrayList<Integer>());
        t.remove(id);
        return Res.empty();
    }

    private Res byBarcode(Req r) {
        String code = r.params.get("code").trim();
        for (JsonObject article : db.articles.inShop(r.shop)) {
            if (code.equals(str(article, "barcode"))) return Res.json(200, render(db.articles, article));
        }
        return Res.text(404, "Unknown barcode " + code);
    }

    // ---- photos ----

    private Res photo(Req r) {
        JsonObject article = db.articles.find(r.shop, r.id("id"));
        db.photos.remove(str(article, "photo"));
        article.addProperty("photo", "");
        String body = r.body.trim();
        if (body.isEmpty()) return Res.empty();
        int comma = body.indexOf(',');
        if (!body.startsWith("data:") || comma < 0 || !body.substring(0, comma).endsWith(";base64")) {
            throw new Fail(400, "Unable to save photo: a base64 data URI is expected");
        }
        String type = body.substring(5, body.indexOf(';'));
        try {
            String path = "photos/article-" + article.get("id") + "-" + b.token().substring(0, 8) + (type.endsWith("png") ? ".png" : ".jpg");
            db.photos.put(path, Base64.getMimeDecoder().decode(body.substring(comma + 1)));
            db.photoTypes.put(path, type.equals("image/jpg") ? "image/jpeg" : type);
            article.addProperty("photo", path);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "Unable to save photo: bad base64");
        }
        return Res.empty();
    }

    private Res servePhoto(Req r) {
        String path = "photos/" + r.params.get("name");
        byte[] bytes = db.photos.get(path);
        if (bytes == null) return Res.text(404, "No such image");
        return new Res(200, bytes, db.photoTypes.get(path));
    }

    // ---- declinations ----

    private Res declinationTemplates(Req r) {
        JsonObject article = db.articles.find(r.shop, r.id("id"));
        JsonArray templates = new JsonArray();
        for (JsonElement e : arr(r.json(), "declinationTemplates")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject template = obj("id", idOf(in.get("id")) != null ? in.get("id") : nextId(),
                    "name", in.get("name"), "updated", false);
            JsonArray values = new JsonArray();
            for (JsonElement v : arr(in, "declinationValues")) {
                JsonObject value = v.getAsJsonObject();
                values.add(obj("id", idOf(value.get("id")) != null ? value.get("id") : nextId(), "name", value.get("name"),
                        "selected", value.has("selected") && Backend.bool(value, "selected"),
                        "declinationArticle", new JsonArray()));
            }
            template.add("declinationValues", values);
            templates.add(template);
        }
        JsonObject version = db.declinations.insert(obj("_article", article.get("id"), "_shop", r.shop.get("id")));
        version.add("declinationTemplates", templates);
        article.add("_declinationTemplates", templates);
        return Res.json(201, pub(version));
    }

    private int nextId() {
        return ++declinationIds;
    }

    private Res declinationArticles(Req r) {
        JsonObject article = db.articles.find(r.shop, r.id("id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(r.json(), "declinationArticles")) {
            JsonObject in = e.getAsJsonObject();
            JsonArray values = new JsonArray();
            for (JsonElement v : arr(in, "declinationTemplateValues")) {
                JsonObject value = v.getAsJsonObject();
                values.add(obj("id", value.get("id"), "name", value.get("name"), "selected", true));
            }
            Double price = num(in, "price");
            list.add(obj("id", nextId(), "price", price == null ? article.get("price") : price,
                    "declinationTemplateValues", values));
        }
        article.add("declinationArticles", list);
        return Res.json(201, render(db.articles, article));
    }

    // ---- POS actions, grid and search ----

    private JsonArray actions(String text) {
        JsonArray list = new JsonArray();
        for (JsonObject action : db.posActions.all()) {
            if (str(action, "name").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) list.add(render(db.posActions, action));
        }
        return list;
    }

    private String type(Table t) {
        for (Object[] kind : kinds) {
            if (kind[1] == t) return (String) kind[0];
        }
        return null;
    }

    /** The grid item of that type (name or code 1..4) and id, if it still exists in the shop. */
    private JsonObject item(JsonObject shop, JsonElement type, Integer id) {
        String name = type == null || type.isJsonNull() ? "" : type.getAsString();
        for (int k = 0; k < kinds.length; k++) {
            if (!name.equals(kinds[k][0]) && !name.equals(String.valueOf(k + 1))) continue;
            JsonObject o = ((Table) kinds[k][1]).get(id);
            boolean ok = o != null && (kinds[k][1] == db.posActions || i(o, "_shop") == i(shop, "id"));
            return ok ? render((Table) kinds[k][1], o) : null;
        }
        return null;
    }

    /** The grid keeps type, id and position; items deleted since are left out. */
    private Res grid(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : r.shop.getAsJsonArray("_grid")) {
            JsonObject cell = e.getAsJsonObject(), item = item(r.shop, cell.get("type"), i(cell, "id"));
            if (item == null) continue;
            item.add("position", cell.get("position"));
            list.add(item);
        }
        return Res.json(200, list);
    }

    private Res saveGrid(Req r) {
        JsonArray grid = new JsonArray();
        for (JsonElement e : r.jsonArray()) {
            JsonObject in = e.getAsJsonObject();
            Integer position = idOf(in.get("position"));
            JsonObject item = item(r.shop, in.get("type"), idOf(in.get("id")));
            if (position == null) throw new Fail(400, "Each grid item needs a position");
            if (item != null) grid.add(obj("type", item.get("type"), "id", item.get("id"), "position", position));
        }
        r.shop.add("_grid", grid);
        return Res.empty();
    }

    private Res search(Req r) {
        String q = r.params.get("q").trim().toLowerCase(Locale.ROOT);
        JsonObject out = new JsonObject();
        Object[][] groups = {{"discounts", db.discounts}, {"articles", db.articles}, {"categories", db.categories}};
        for (Object[] g : groups) {
            JsonArray list = new JsonArray();
            for (JsonObject o : ((Table) g[1]).inShop(r.shop)) {
                String name = str(o, "name");
                boolean hit = name != null && name.toLowerCase(Locale.ROOT).contains(q);
                if (hit || (g[1] == db.articles && q.equals(str(o, "barcode")))) list.add(render((Table) g[1], o));
            }
            out.add((String) g[0], list);
        }
        out.add("actions", actions(q));
        return Res.json(200, out);
    }
}
