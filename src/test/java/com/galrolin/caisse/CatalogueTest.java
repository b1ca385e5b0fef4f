/*
 * Drives the catalogue admin screens end to end under Robolectric and checks, through the same
 * REST endpoints, what each screen stored. Each test first calls loggedIn, which makes a fresh
 * owner and shop and keeps the shop employee's token in se. The post, get and article helpers then
 * seed or read data with that token, so they only work after loggedIn. The list helpers wait for a
 * non-empty adapter and then click or build its rows. The dialog helper finds shown
 * DialogFragments by tag. The last test edits the POS grid with drag events, saves it on back and
 * reloads it after the cache is cleared.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrolin.caisse.baseActivity.BaseMenuActivity;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue jobs (E1-E9): articles, photo, variants, categories, discounts, taxes, option groups, the POS grid. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView shows the cropped file (E3)
public class CatalogueTest extends AppTest {

    private static int n;
    /**
     * Access token of the shop employee, set by loggedIn and sent by post and get; it is null
     * until loggedIn has run.
     */
    private String se;

    /** An owner with a shop, logged in on the device as the shop's own employee, as after the PIN login. */
    private void loggedIn() {
        // The pre-increment happens once here, so the email and the shop name below carry the same
        // number.
        JsonObject owner = api.owner("e" + (++n) + "@shop.example", "secret1");
        String own = owner.get("accessToken").getAsString();
        JsonObject shop = api.shop(own, "Boutique " + n);
        // Takes the first shop-employee entry of the new shop, so the shop must come back with at
        // least one; get(0) throws on an empty array.
        JsonObject entry = api.call("GET", "/services/shops/" + shop.get("id") + "/shop-employees", null, own)
                .getAsJsonArray().get(0).getAsJsonObject();
        se = entry.get("accessToken").getAsString();
        // The owner, the shop and the employee entry all go to signedIn, so the app's session
        // matches the records created on the server.
        signedIn(owner, shop, entry);
        // Cleared after sign-in so screens opened by this test do not start from data cached by an
        // earlier one.
        MemoryCache.clear();
    }

    /**
     * Expects a JSON object back; getAsJsonObject throws if the endpoint answers with anything
     * else.
     */
    private JsonObject post(String path, String json) {
        return api.call("POST", path, json, se).getAsJsonObject();
    }

    /**
     * Returns the raw element because callers read arrays for lists and objects for single
     * records.
     */
    private JsonElement get(String path) {
        return api.call("GET", path, null, se);
    }

    /**
     * The JSON is built by concatenation, so the name goes in as is and the price uses Java's
     * double text: article("Pain", 1) widens 1 to 1.0 and sends "price":1.0. Returns the created
     * id.
     */
    private int article(String name, double price) {
        return post("/api/v2/pos/articles", "{\"name\":\"" + name + "\",\"price\":" + price + "}").get("id").getAsInt();
    }

    /** The catalogue screen as the POS drawer opens it. */
    private static Activity catalogue(String targetCrud) {
        // The targetCrud extra picks the list the screen administers; the tests use "article",
        // "custom_category" and "discount".
        return Ui.launch(new Intent(RuntimeEnvironment.getApplication(), CatalogueAdminActivity.class).putExtra("targetCrud", targetCrud));
    }

    private static View root(Activity a) {
        // The decor view is the search root, so lookups cover the whole window, not only the
        // content view.
        return a.getWindow().getDecorView();
    }

    private static ListView list(View root, int id) {
        ListView lv = (ListView) root.findViewById(id);
        // The wait ends only once the adapter has at least one row, so this helper cannot be used
        // on a list expected to stay empty.
        Ui.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    private static void item(View root, int listId, int position) {
        ListView lv = list(root, listId);
        // A fresh row view from getView is passed as the clicked view, and the position doubles as
        // the id argument instead of the adapter's getItemId.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        Ui.settle();
    }

    private static View row(View root, int listId, int position) {
        ListView lv = list(root, listId);
        // The view is built by getView with no view to reuse, so it is not the one on screen;
        // clicks on it reach whatever listeners getView attaches.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static View dialog(Activity a, String tag) {
        // Throws if no fragment has this tag or its dialog is not created yet, so callers open the
        // dialog first.
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static void click(View v) {
        v.performClick();
        Ui.settle();
    }

    /**
     * Null means the field shows no error; otherwise the message is compared as plain text.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Types a value (and its price) in the first row of a value list and leaves the field, as the user does. */
    private static void line(Activity a, String name, String price) {
        // Always row 0, the entry row: in the variants test, typing Rouge, Bleu, Vert leaves Vert
        // at row 1 and Rouge at row 3, so committed values stack below it newest first.
        View r = row(root(a), R.id.declination_values_list, 0);
        // With null the price field is left alone (variant values have none); an empty string
        // still clears it, as for Ketchup.
        if (price != null)
            ((EditText) r.findViewById(R.id.tv_price)).setText(price);
        EditText e = (EditText) r.findViewById(R.id.tvname);
        e.setText(name);
        // Calling the focus listener with hasFocus false stands in for leaving the field; the name
        // must be set first, and a row without a listener would throw here.
        e.getOnFocusChangeListener().onFocusChange(e, false);
    }

    /**
     * Keeps the array's order and uses no spaces, e.g. "Croissant,Pain"; an empty array gives "",
     * which tests use to show nothing is assigned.
     */
    private static String names(JsonElement list) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : list.getAsJsonArray())
            b.append(b.length() == 0 ? "" : ",").append(e.getAsJsonObject().get("name").getAsString());
        return b.toString();
    }

    /**
     * Covers the article form's checks, creation, edit and two-step delete, reloading after
     * recreation, and keeping priceType when another article was shown before.
     */
    @Test
    public void articleIsCreatedEditedAndDeleted() {
        loggedIn();
        Activity a = catalogue("article");
        // A fresh shop has no articles, so the empty-list text is shown.
        assertTrue(Ui.texts(root(a)).contains("Aucun article"));
        Ui.click(a, R.id.btn_add_item);
        // Validating a blank form flags the name as required, and the zero count below proves
        // nothing was sent.
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Ce champ est obligatoire", error(a, R.id.article_name));
        assertEquals(0, get("/api/v2/pos/articles").getAsJsonArray().size());

        Ui.type(a, R.id.article_name, "Croissant");
        // A lone "." is not a number, so the price gets the format error and still nothing is
        // stored.
        Ui.type(a, R.id.article_price, ".");
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Format incorrect", error(a, R.id.article_price));
        assertEquals(0, get("/api/v2/pos/articles").getAsJsonArray().size());
        // A decimal comma is accepted: "1,20" is stored as 1.2, as checked below.
        Ui.type(a, R.id.article_price, "1,20");
        Ui.click(a, R.id.btn_admin_validate);
        Ui.click(a, R.id.btn_add_item);
        Ui.type(a, R.id.article_name, "Pain");
        Ui.type(a, R.id.article_price, "0.95");
        Ui.type(a, R.id.article_bardcode, "3760001");
        Ui.click(a, R.id.btn_admin_validate);
        // Articles come back in creation order, so Croissant is index 0 and Pain index 1.
        JsonArray stored = get("/api/v2/pos/articles").getAsJsonArray();
        assertEquals("Croissant,Pain", names(stored));
        assertEquals(1.2, stored.get(0).getAsJsonObject().get("price").getAsDouble(), 1e-6);
        assertEquals("3760001", stored.get(1).getAsJsonObject().get("barcode").getAsString());

        // Opening row 0 fills the form with Croissant, and validating updates that article rather
        // than creating a third one.
        item(root(a), R.id.article_list_view, 0);
        assertEquals("Croissant", ((EditText) a.findViewById(R.id.article_name)).getText().toString());
        Ui.type(a, R.id.article_price, "1.30");
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals(1.3, get("/api/v2/pos/articles").getAsJsonArray().get(0).getAsJsonObject().get("price").getAsDouble(), 1e-6);

        item(root(a), R.id.article_list_view, 1);
        // The first delete tap removes nothing (two articles remain); only the second tap deletes
        // Pain.
        Ui.click(a, R.id.admin_texview_delete);
        assertEquals(2, get("/api/v2/pos/articles").getAsJsonArray().size());
        Ui.click(a, R.id.admin_texview_delete);
        assertEquals("Croissant", names(get("/api/v2/pos/articles")));
        // The on-screen list drops to one row too, so it is refreshed after the delete.
        assertEquals(1, list(root(a), R.id.article_list_view).getAdapter().getCount());

        // Turned, the screen still loads the picked article into its form
        Activity t = Ui.turned(a.getClass(), a.getIntent());
        item(root(t), R.id.article_list_view, 0);
        assertEquals("Croissant", ((EditText) t.findViewById(R.id.article_name)).getText().toString());

        // A per-kilo article shown after a variable-price one keeps its price type when saved.
        post("/api/v2/pos/articles", "{\"name\":\"Gâteau\",\"priceType\":2}");
        // Gâteau is posted with priceType 2 and no price; Cerises with priceType 3 and price 8.
        // Cerises is the one checked.
        int cherries = post("/api/v2/pos/articles", "{\"name\":\"Cerises\",\"priceType\":3,\"price\":8}").get("id").getAsInt();
        // Cleared so the new screen lists the two articles posted straight to the API.
        MemoryCache.clear();
        Activity b = catalogue("article");
        // Gâteau (row 1) is opened before Cerises (row 2), so the form has just shown priceType 2
        // when Cerises loads.
        item(root(b), R.id.article_list_view, 1);
        item(root(b), R.id.article_list_view, 2);
        assertEquals("Cerises", ((EditText) b.findViewById(R.id.article_name)).getText().toString());
        // Saved without changes, Cerises must still have priceType 3 on the server.
        Ui.click(b, R.id.btn_admin_validate);
        assertEquals(3, get("/api/v2/pos/articles/" + cherries).getAsJsonObject().get("priceType").getAsInt());
    }

    /**
     * Sets tax, discount, option groups and category on one article through the picker dialog and
     * checks what is stored.
     */
    @Test
    public void articleGetsTaxDiscountOptionsAndCategory() {
        loggedIn();
        // Pain comes first so the Burger under test sits at row 1.
        article("Pain", 1);
        int id = article("Burger", 9.5);
        post("/api/v2/pos/discounts", "{\"name\":\"Soldes\",\"amount\":10,\"isPercentage\":true}");
        post("/api/v2/pos/option-groups", "{\"name\":\"Sauces\",\"options\":[{\"name\":\"Mayo\",\"price\":0.5}]}");
        post("/api/v2/pos/option-groups", "{\"name\":\"Cuissons\",\"options\":[{\"name\":\"A point\"}]}");
        post("/api/v2/pos/custom-categories", "{\"name\":\"Plats\"}");
        Activity a = catalogue("article");
        item(root(a), R.id.article_list_view, 1);

        Ui.click(a, R.id.article_discount_value);
        View d = dialog(a, "ArticleAssignableDialogFragment");
        item(d, R.id.admin_item_list, 0);
        // Cancel drops the pick, so the field still reads "Aucune remise".
        click(d.findViewById(R.id.btn_admin_cancel));
        assertEquals("Aucune remise", ((android.widget.TextView) a.findViewById(R.id.article_discount_value)).getText().toString());

        // Each pair is the field to tap and the dialog row to pick. Tax row 1 is "TVA 10%", the
        // second of the shop's default taxes (see the tax test). The option-group field is opened
        // twice.
        int[][] picks = {{R.id.article_tax_value, 1}, {R.id.article_discount_value, 0}, {R.id.article_optiongroup_value, 0},
                {R.id.article_optiongroup_value, 1}, {R.id.article_customcategory_value, 0}};
        for (int[] pick : picks) {
            Ui.click(a, pick[0]);
            d = dialog(a, "ArticleAssignableDialogFragment");
            item(d, R.id.admin_item_list, pick[1]);
            // On the first option-group visit both Sauces (0) and Cuissons (1) get ticked; the
            // second visit taps Cuissons again and unticks it, leaving only Sauces.
            if (pick[0] == R.id.article_optiongroup_value && pick[1] == 0)
                item(d, R.id.admin_item_list, 1);
            click(d.findViewById(R.id.btn_admin_validate));
        }
        // "1 option" is the count left after that toggle.
        assertTrue(Ui.texts(root(a)).containsAll(java.util.Arrays.asList("TVA 10%", "Soldes", "Plats", "1 option")));
        Ui.click(a, R.id.btn_admin_validate);
        JsonObject burger = get("/api/v2/pos/articles/" + id).getAsJsonObject();
        assertEquals("TVA 10%", burger.getAsJsonObject("tax").get("name").getAsString());
        assertEquals("Soldes", burger.getAsJsonObject("discount").get("name").getAsString());
        assertEquals("Plats", burger.getAsJsonObject("customCategory").get("name").getAsString());
        // Only Sauces is stored, confirming that a second tap on a picked group removes it.
        assertEquals("Sauces", names(burger.get("optionGroups")));
    }

    /**
     * Follows the photo through gallery pick, crop, upload and removal, checking the file the
     * server serves.
     */
    @Test
    public void articlePhotoIsPickedCroppedUploadedAndRemoved() throws Exception {
        loggedIn();
        article("Pain", 1);
        int id = article("Baguette", 0.9);
        Activity a = catalogue("article");
        item(root(a), R.id.article_list_view, 1);
        // Tapping the picture starts a gallery pick for a result, read back from the shadow
        // activity.
        Ui.click(a, R.id.article_picture);
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 40x30 red bitmap saved as JPEG in the cache dir stands as the picked gallery image.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        java.io.File gallery = new java.io.File(a.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(gallery)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning the pick with the file's Uri makes the screen start the crop activity with
        // that Uri as data.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        Ui.settle();
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        // The crop screen is matched by class name only; it is never really run here.
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(gallery), crop.intent.getData());

        // The crop screen writes the square it cut to the output it was given, and hands it back.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A 30x30 square cut from the red bitmap's top-left corner is written to the output
            // Uri.
            Bitmap.createBitmap(red, 0, 0, 30, 30).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Validating after the crop result uploads the photo with the article.
        Ui.click(a, R.id.btn_admin_validate);
        String path = "/api/v2/pos/articles/" + id;
        // Waits until the photo field is non-empty rather than reading it once.
        Ui.waitFor(() -> !get(path).getAsJsonObject().get("photo").getAsString().isEmpty());
        String photo = get(path).getAsJsonObject().get("photo").getAsString();
        java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + "/" + photo).openConnection();
        assertEquals("image/jpeg", image.getContentType());
        // JPEG data starts with the 0xFF 0xD8 marker, so a first byte of 0xFF shows an image is
        // served at that path.
        assertEquals(0xFF, image.getInputStream().read());

        item(root(a), R.id.article_list_view, 1);
        // Reopened with a stored photo, the article shows its remove button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.remove_picture).getVisibility());
        Ui.click(a, R.id.remove_picture);
        Ui.click(a, R.id.btn_admin_validate);
        Ui.waitFor(() -> get(path).getAsJsonObject().get("photo").getAsString().isEmpty());
        // After removal the field is empty and the old path answers 404, so the server no longer
        // serves the file.
        assertEquals(404, ((java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + "/" + photo).openConnection()).getResponseCode());
    }

    /**
     * Builds two variant templates, generates and edits their combinations, saves them, then
     * reopens the wizard and also runs it after recreation.
     */
    @Test
    public void articleVariantsAreBuiltAndSaved() {
        loggedIn();
        article("Pain", 1);
        int id = article("T-shirt", 15);
        Activity a = catalogue("article");
        item(root(a), R.id.article_list_view, 1);
        Ui.click(a, R.id.article_declinations);
        // The variants button opens ManageDeclinationActivity, taken as the next started activity.
        Activity m = Ui.follow(a);
        assertEquals(ManageDeclinationActivity.class, m.getClass());
        Ui.click(m, R.id.button_next); // no named template yet: nothing to save, the editor stays
        Ui.click(m, R.id.button_next);
        // After two taps on next with nothing defined, the template editor form is still shown.
        assertEquals(View.VISIBLE, m.findViewById(R.id.form_container).getVisibility());

        Ui.click(m, R.id.btn_add_item);
        Ui.click(m, R.id.btn_admin_validate);
        assertEquals("Ce champ est obligatoire", error(m, R.id.textview_name));
        Ui.type(m, R.id.textview_name, "Taille");
        Ui.click(m, R.id.btn_admin_validate);
        // A template with a name but no values is refused with a toast rather than a field error.
        assertEquals("Ajoutez au moins une valeur", ShadowToast.getTextOfLatestToast());
        line(m, "S", null);
        line(m, "M", null);
        click(row(root(m), R.id.declination_values_list, 0).findViewById(R.id.ic_check_container)); // all
        Ui.click(m, R.id.btn_admin_validate);
        Ui.click(m, R.id.btn_add_item);
        Ui.type(m, R.id.textview_name, "Couleur");
        line(m, "Rouge", null);
        line(m, "Bleu", null);
        line(m, "Vert", null);
        click(row(root(m), R.id.declination_values_list, 1).findViewById(R.id.ic_check_container)); // Vert
        click(row(root(m), R.id.declination_values_list, 3).findViewById(R.id.ic_check_container)); // Rouge
        Ui.click(m, R.id.btn_admin_validate);
        assertTrue(Ui.texts(root(m)).containsAll(java.util.Arrays.asList("Taille", "Couleur")));

        Ui.click(m, R.id.button_next);
        // Taille with both values times Couleur with Vert and Rouge ticked gives 2 × 2 = 4
        // combinations.
        ListView combos = list(root(m), R.id.declination_articles_list);
        assertEquals(4, combos.getAdapter().getCount());
        View first = row(root(m), R.id.declination_articles_list, 0);
        // The first combination reads "M, Vert", with a comma and space on screen.
        assertEquals("M, Vert", ((android.widget.TextView) first.findViewById(R.id.declination_article_name)).getText().toString());
        EditText price = (EditText) first.findViewById(R.id.declination_article_price);
        price.setText("17.5");
        // The text is set first; the key-up event is what the row reacts to, so "17.5" is picked
        // up for that combination.
        price.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        // Removing row 3 leaves three combinations to save.
        click(row(root(m), R.id.declination_articles_list, 3).findViewById(R.id.remove_item_button));
        Ui.click(m, R.id.button_next);
        Ui.click(m, R.id.button_finish);
        // Finish saves and closes the wizard.
        assertTrue(m.isFinishing());

        JsonArray variants = get("/api/v2/pos/articles/" + id).getAsJsonObject().getAsJsonArray("declinationArticles");
        assertEquals(3, variants.size());
        assertEquals(17.5, variants.get(0).getAsJsonObject().get("price").getAsDouble(), 1e-6);
        // The stored value names join without a space, "M,Vert", unlike the screen text.
        assertEquals("M,Vert", names(variants.get(0).getAsJsonObject().get("declinationTemplateValues")));
        // A combination whose price was not edited keeps the article's price of 15.
        assertEquals(15, variants.get(2).getAsJsonObject().get("price").getAsDouble(), 1e-6);

        Ui.click(a, R.id.article_declinations); // the saved templates come back
        Activity again = Ui.follow(a);
        ListView templates = (ListView) again.findViewById(R.id.admin_item_list);
        // Both saved templates, Taille and Couleur, are listed again.
        Ui.waitFor(() -> templates.getAdapter().getCount() == 2);
        Ui.click(again, R.id.button_next); // saved: the variants to edit; back returns to the editor
        list(root(again), R.id.declination_articles_list);
        again.onBackPressed();
        Ui.settle();
        // Back from the variants returns to the editor, which still lists the two templates.
        assertEquals(View.VISIBLE, again.findViewById(R.id.form_container).getVisibility());
        assertEquals(2, ((ListView) again.findViewById(R.id.admin_item_list)).getAdapter().getCount());

        // Turned, the wizard builds the variants of the template typed afterwards
        Ui.click(a, R.id.article_declinations);
        // The intent just started by the tap is replayed into a recreated wizard.
        Activity t = Ui.turned(ManageDeclinationActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Ui.click(t, R.id.btn_add_item);
        Ui.type(t, R.id.textview_name, "Matière");
        line(t, "Coton", null);
        click(row(root(t), R.id.declination_values_list, 0).findViewById(R.id.ic_check_container));
        Ui.click(t, R.id.btn_admin_validate);
        Ui.click(t, R.id.button_next);
        // The list helper waits for a non-empty list, so this passes only if the Coton template
        // made after recreation yields variant rows.
        list(root(t), R.id.declination_articles_list);
    }

    /**
     * Checks category creation, its list icon colour, assigning articles, renaming, and that
     * saving another category leaves assignments alone.
     */
    @Test
    public void categoryGetsItsArticles() {
        loggedIn();
        article("Croissant", 1);
        article("Chocolatine", 1.1);
        article("Baguette", 0.9);
        Activity a = catalogue("custom_category");
        Ui.click(a, R.id.btn_add_item);
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Ce champ est obligatoire", error(a, R.id.category_title));
        Ui.type(a, R.id.category_title, "Pains");
        Ui.click(a, R.id.btn_admin_validate);
        Ui.click(a, R.id.btn_add_item);
        Ui.type(a, R.id.category_title, "Viennoiseries");
        Ui.click(a, R.id.btn_admin_validate);
        JsonArray stored = get("/api/v2/pos/custom-categories").getAsJsonArray();
        // Categories come back in creation order: Pains, then Viennoiseries.
        assertEquals("Pains,Viennoiseries", names(stored));
        // A category's row shows the folder icon in the lists' grey.
        Bitmap icon = ((BitmapDrawable) ((ImageView) row(root(a), R.id.customcategory_list_view, 0)
                .findViewById(R.id.item_picture)).getDrawable()).getBitmap();
        // Keeps the colour of the last fully opaque pixel met, scanning column by column; it stays
        // 0 if no pixel is opaque, which fails the check below.
        int shown = 0;
        for (int x = 0; x < icon.getWidth(); x++)
            for (int y = 0; y < icon.getHeight(); y++)
                if (Color.alpha(icon.getPixel(x, y)) == 255)
                    shown = icon.getPixel(x, y);
        assertEquals(a.getColor(R.color.grey_items), shown);

        item(root(a), R.id.customcategory_list_view, 1);
        // The assign button opens the article picker dialog for the opened category,
        // Viennoiseries.
        Ui.click(a, R.id.btn_affect_to_products);
        View d = dialog(a, "articleAssignedDialogFragment");
        // Rows 0 and 1 are Croissant and Chocolatine, in creation order; Baguette is not picked.
        item(d, R.id.admin_item_list, 0);
        item(d, R.id.admin_item_list, 1);
        click(d.findViewById(R.id.btn_admin_validate));
        // The id element is appended through its JSON text, which for a number is just its digits.
        String viennoiseries = "/api/v2/pos/custom-categories/" + stored.get(1).getAsJsonObject().get("id");
        assertEquals("Croissant,Chocolatine", names(get(viennoiseries + "/articles")));

        item(root(a), R.id.customcategory_list_view, 1);
        // The form shows how many articles the category holds once its assignment has loaded.
        Ui.waitFor(() -> Ui.texts(root(a)).contains("2 articles associés"));
        Ui.type(a, R.id.category_title, "Viennoiseries du jour");
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Viennoiseries du jour", get(viennoiseries).getAsJsonObject().get("name").getAsString());

        // Saving another category sends no assignment of its own: the articles stay where they are.
        item(root(a), R.id.customcategory_list_view, 0);
        Ui.type(a, R.id.category_title, "Pains spéciaux");
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Croissant,Chocolatine", names(get(viennoiseries + "/articles")));
        // Pains was never given articles, so its list is empty and names returns "".
        assertEquals("", names(get("/api/v2/pos/custom-categories/" + stored.get(0).getAsJsonObject().get("id") + "/articles")));
    }

    /**
     * Checks the discount amount rules, the percent and money types, editing and the two-step
     * delete.
     */
    @Test
    public void discountInPercentOrAmount() {
        loggedIn();
        Activity a = catalogue("discount");
        Ui.click(a, R.id.btn_add_item);
        Ui.type(a, R.id.discount_name, "Happy hour");
        // An amount of 0 counts as missing and gets the required-field error.
        Ui.type(a, R.id.discount_amount, "0");
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Ce champ est obligatoire", error(a, R.id.discount_amount));
        // Unlike article prices, a decimal comma is refused here with a format error.
        Ui.type(a, R.id.discount_amount, "12,5");
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Format incorrect", error(a, R.id.discount_amount));
        Ui.type(a, R.id.discount_amount, "15");
        // Happy hour is saved as a percentage and Fidelite below as a money amount, as the stored
        // flags then show.
        Ui.click(a, R.id.discount_percentage);
        Ui.click(a, R.id.btn_admin_validate);
        Ui.click(a, R.id.btn_add_item);
        Ui.type(a, R.id.discount_name, "Fidelite");
        Ui.type(a, R.id.discount_amount, "2.5");
        Ui.click(a, R.id.discount_money);
        Ui.click(a, R.id.btn_admin_validate);
        JsonArray stored = get("/api/v2/pos/discounts").getAsJsonArray();
        assertEquals("Happy hour,Fidelite", names(stored));
        assertTrue(stored.get(0).getAsJsonObject().get("isPercentage").getAsBoolean());
        assertEquals(2.5, stored.get(1).getAsJsonObject().get("amount").getAsDouble(), 1e-6);
        assertTrue(!stored.get(1).getAsJsonObject().get("isPercentage").getAsBoolean());

        item(root(a), R.id.discount_list_view, 0);
        // Waits for the form to load 15 before overwriting it, so the edit is not lost to a late
        // load.
        Ui.waitFor(() -> "15".equals(((EditText) a.findViewById(R.id.discount_amount)).getText().toString()));
        Ui.type(a, R.id.discount_amount, "20");
        Ui.click(a, R.id.btn_admin_validate);
        item(root(a), R.id.discount_list_view, 1);
        Ui.click(a, R.id.admin_texview_delete);
        // As for articles, the first delete tap only arms it; the second removes Fidelite.
        Ui.click(a, R.id.admin_texview_delete);
        stored = get("/api/v2/pos/discounts").getAsJsonArray();
        assertEquals("Happy hour", names(stored));
        assertEquals(20, stored.get(0).getAsJsonObject().get("amount").getAsDouble(), 1e-6);
    }

    /**
     * Checks tax rate range, saving, assigning an article, that saving another tax keeps it,
     * delete, and renaming after recreation.
     */
    @Test
    public void taxRateIsCheckedSavedAssignedAndDeleted() {
        loggedIn();
        article("Pain", 1);
        article("Livre", 12);
        Activity a = Ui.launch(TaxAdminActivity.class);
        Ui.click(a, R.id.btn_add_item);
        Ui.type(a, R.id.textview_tax_name, "TVA 2,1%");
        // 120 is outside 0 to 100 and gets the range error, so nothing is sent.
        Ui.type(a, R.id.textview_tax_rate, "120");
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Le taux doit être un nombre entre 0 et 100", error(a, R.id.textview_tax_rate));
        Ui.type(a, R.id.textview_tax_rate, "2.1");
        Ui.click(a, R.id.btn_admin_validate);
        JsonArray stored = get("/api/v2/pos/taxes").getAsJsonArray();
        // The shop already holds three default taxes; the new one is fourth, stored under the name
        // as typed.
        assertEquals("TVA 20%,TVA 10%,TVA 5,5%,TVA 2,1%", names(stored));

        // On this list the row view itself is clicked instead of performItemClick, so the row's
        // own click listener opens the tax.
        click(row(root(a), R.id.admin_item_list, 3));
        Ui.click(a, R.id.btn_affect_to_products);
        View d = dialog(a, "articleAssignedDialogFragment");
        // Row 1 of the picker is Livre, the second article created.
        item(d, R.id.admin_item_list, 1);
        click(d.findViewById(R.id.btn_admin_validate));
        assertEquals("Livre", names(get("/api/v2/pos/taxes/" + stored.get(3).getAsJsonObject().get("id") + "/articles")));
        // Saving another tax leaves the assigned article where it is.
        click(row(root(a), R.id.admin_item_list, 2));
        Ui.type(a, R.id.textview_tax_name, "TVA 5,5% presse");
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Livre", names(get("/api/v2/pos/taxes/" + stored.get(3).getAsJsonObject().get("id") + "/articles")));
        assertEquals("", names(get("/api/v2/pos/taxes/" + stored.get(2).getAsJsonObject().get("id") + "/articles")));

        click(row(root(a), R.id.admin_item_list, 0));
        Ui.click(a, R.id.admin_texview_delete);
        // The two delete taps remove TVA 20%, leaving the three others in order.
        Ui.click(a, R.id.admin_texview_delete);
        assertEquals("TVA 10%,TVA 5,5% presse,TVA 2,1%", names(get("/api/v2/pos/taxes")));

        // Turned, a renamed tax shows in the list and the form is left empty
        Activity t = Ui.turned(a.getClass(), a.getIntent());
        click(row(root(t), R.id.admin_item_list, 0));
        Ui.type(t, R.id.textview_tax_name, "TVA 10% resto");
        Ui.click(t, R.id.btn_admin_validate);
        // The renamed tax must appear in the recreated screen's list.
        Ui.waitFor(() -> Ui.texts(root(t)).contains("TVA 10% resto"));
    }

    /**
     * Reaches option groups from the drawer, checks their options and prices, assigns a group to
     * every article, deletes one, and renames after recreation.
     */
    @Test
    public void optionGroupsFromTheDrawer() {
        loggedIn();
        article("Frites", 3);
        article("Steak", 12);
        Activity c = catalogue("article");
        ((BaseMenuActivity) c).onChildClick(null, null, 1, 4, 0); // Catalogue > option groups
        Activity a = Ui.follow(c);
        // The drawer click starts OptionAdminActivity.
        assertEquals(OptionAdminActivity.class, a.getClass());

        Ui.click(a, R.id.btn_add_item);
        Ui.click(a, R.id.btn_admin_validate);
        assertEquals("Ce champ est obligatoire", error(a, R.id.textview_name));
        Ui.type(a, R.id.textview_name, "Sauces");
        Ui.click(a, R.id.btn_admin_validate);
        // A named group with no options is refused with a toast.
        assertEquals("Les options ne sont pas valides", ShadowToast.getTextOfLatestToast());
        line(a, "Mayo", "0.5");
        // An empty price is accepted for an option, as Ketchup shows.
        line(a, "Ketchup", "");
        Ui.click(a, R.id.btn_admin_validate);
        Ui.click(a, R.id.btn_add_item);
        Ui.type(a, R.id.textview_name, "Cuissons");
        line(a, "Saignant", "1,5"); // a decimal comma
        Ui.click(a, R.id.btn_admin_validate);
        JsonArray stored = get("/api/v2/pos/option-groups").getAsJsonArray();
        assertEquals("Sauces,Cuissons", names(stored));
        // Options come back newest first, Ketchup then Mayo, so Mayo's 0.5 is at index 1.
        assertEquals("Ketchup,Mayo", names(stored.get(0).getAsJsonObject().get("options")));
        assertEquals(0.5, stored.get(0).getAsJsonObject().getAsJsonArray("options").get(1).getAsJsonObject().get("price").getAsDouble(), 1e-6);
        assertEquals(1.5, stored.get(1).getAsJsonObject().getAsJsonArray("options").get(0).getAsJsonObject().get("price").getAsDouble(), 1e-6);

        click(row(root(a), R.id.admin_item_list, 0));
        Ui.click(a, R.id.btn_affect_to_products);
        // The article chooser opens inside the form container and reuses the admin_item_list id,
        // so the search is kept to the form to avoid the group list.
        View form = a.findViewById(R.id.form_container);
        item(form, R.id.admin_item_list, 0);
        item(form, R.id.admin_item_list, 1);
        Ui.click(a, R.id.btn_admin_validate); // the articles
        Ui.click(a, R.id.btn_admin_validate); // the group
        // Both articles, Frites and Steak, must now carry exactly the Sauces group.
        for (JsonElement article : get("/api/v2/pos/articles").getAsJsonArray())
            assertEquals("Sauces", names(article.getAsJsonObject().get("optionGroups")));

        click(row(root(a), R.id.admin_item_list, 1));
        Ui.click(a, R.id.admin_texview_delete);
        Ui.click(a, R.id.admin_texview_delete);
        // Cuissons is removed after the two delete taps.
        assertEquals("Sauces", names(get("/api/v2/pos/option-groups")));

        // Turned, a renamed group shows in the list
        Activity t = Ui.turned(a.getClass(), a.getIntent());
        click(row(root(t), R.id.admin_item_list, 0));
        Ui.type(t, R.id.textview_name, "Sauces maison");
        Ui.click(t, R.id.btn_admin_validate);
        Ui.waitFor(() -> Ui.texts(root(t)).contains("Sauces maison"));
    }

    /**
     * Lists the grid's cells in child order, with the item name from each cell's tag, or "-" for a
     * cell with no tag.
     */
    private static String grid(Activity a) {
        GridLayout g = (GridLayout) a.findViewById(R.id.item_grid_layout);
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < g.getChildCount(); k++) {
            Object tag = g.getChildAt(k).getTag();
            // A tag that is not a GenericItem would throw here.
            b.append(k == 0 ? "" : ",").append(tag == null ? "-" : ((GenericItem) tag).getName());
        }
        return b.toString();
    }

    /** Drags a tile onto a cell: the drag starts, the tile is dropped there, the drag ends. */
    private static void drop(View cell, View tile) {
        // The dragged tile is carried only as local state; no coordinates are set.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
            cell.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(tile).build());
        Ui.settle();
    }

    /**
     * Edits the POS grid (remove, move, fill from the library, edit an article in place), saves on
     * back, reloads it, and checks that the discount and category forms ignore taps while loading.
     */
    @Test
    public void posGridIsCustomisedAndKeptAfterRestart() {
        loggedIn();
        article("Cafe", 1.5);
        article("The", 2);
        // A POS session is opened through the API before the POS screen starts.
        post("/api/v2/pos/pos-sessions/open", "{\"openingAmount\":100,\"cashRegisterIdentifier\":\"t\"}");
        Activity p = Ui.launch(POSActivity.class);
        Ui.waitFor(() -> grid(p).contains("EXPRESS_CASH"));
        // The default grid is five built-in tiles and one empty cell.
        assertEquals("EXPRESS_CASH,EXPRESS_CB,ARTICLES,CATEGORIES,DISCOUNTS,-", grid(p));
        // The grid keeps to the two thirds of the screen that its frame is given.
        View frame = p.findViewById(R.id.custom_grid_fragment);
        // Integer division: a parent 900 pixels wide allows a frame at most 600 wide.
        assertTrue(frame.getLayoutParams().width <= ((View) frame.getParent()).getWidth() * 2 / 3);
        GridLayout g = (GridLayout) p.findViewById(R.id.item_grid_layout);
        // A long press on a tile turns on edit mode, confirmed by the toast.
        g.getChildAt(0).performLongClick();
        Ui.settle();
        assertEquals("Mode édition activé", ShadowToast.getTextOfLatestToast());

        // Removing DISCOUNTS empties cell 4.
        click(g.getChildAt(4).findViewById(R.id.remove_item_button_visible));
        drop(g.getChildAt(2), g.getChildAt(1).findViewById(R.id.item_linear_layout)); // taken: nothing moves
        assertEquals("EXPRESS_CASH,EXPRESS_CB,ARTICLES,CATEGORIES,-,-", grid(p));
        // Dropped on the freed cell 4, EXPRESS_CB moves there and leaves cell 1 empty.
        drop(g.getChildAt(4), g.getChildAt(1).findViewById(R.id.item_linear_layout));
        assertEquals("EXPRESS_CASH,-,ARTICLES,CATEGORIES,EXPRESS_CB,-", grid(p));

        // Tapping the empty cell offers the library chooser.
        click(g.getChildAt(1));
        click(dialog(p, "ChooseLibraryTabDialogFragment").findViewById(R.id.choose_article));
        Activity library = Ui.follow(p);
        // Row 1 is The; picking it closes the library and puts the tile in cell 1.
        item(root(library), R.id.article_list_view, 1);
        assertTrue(library.isFinishing());
        assertEquals("EXPRESS_CASH,The,ARTICLES,CATEGORIES,EXPRESS_CB,-", grid(p));

        // The variable-price switch and validate (a name typed) are touched while the article still loads.
        Ui.during(() -> g.getChildAt(1).findViewById(R.id.item_linear_layout).performClick(), () -> {
            // Idling the main looper lets the dialog appear so it can be found by its "ARTICLE"
            // tag while the article loads.
            shadowOf(Looper.getMainLooper()).idle();
            View loading = dialog(p, "ARTICLE");
            loading.findViewById(R.id.variable_price).performClick();
            ((EditText) loading.findViewById(R.id.article_name)).setText("Th");
            loading.findViewById(R.id.btn_admin_validate).performClick();
        });
        View d = dialog(p, "ARTICLE");
        // The form must end up showing the loaded name "The", not the "Th" typed during loading.
        Ui.waitFor(() -> "The".equals(((EditText) d.findViewById(R.id.article_name)).getText().toString()));
        ((EditText) d.findViewById(R.id.article_name)).setText("The vert");
        click(d.findViewById(R.id.btn_admin_validate));
        Ui.waitFor(() -> grid(p).contains("The vert"));

        // Back ends edit mode and sends the grid to the server.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Ui.settle();
        assertEquals("Mode édition terminé", ShadowToast.getTextOfLatestToast());
        JsonArray stored = get("/api/v2/pos/custom-grid").getAsJsonArray();
        // Only the five filled cells are stored, and EXPRESS_CB keeps position 4, its cell index.
        assertEquals("EXPRESS_CASH,The vert,ARTICLES,CATEGORIES,EXPRESS_CB", names(stored));
        assertEquals(4, stored.get(4).getAsJsonObject().get("position").getAsInt());

        // Cleared so the new POS screen reads the grid back from the server.
        MemoryCache.clear();
        Activity again = Ui.launch(POSActivity.class);
        Ui.waitFor(() -> grid(again).contains("EXPRESS_CASH"));
        assertEquals("EXPRESS_CASH,The vert,ARTICLES,CATEGORIES,EXPRESS_CB,-", grid(again));

        // A discount put on the grid: its form ignores the type buttons and delete while it loads.
        post("/api/v2/pos/discounts", "{\"name\":\"Promo\",\"amount\":10,\"isPercentage\":true}");
        GridLayout g2 = (GridLayout) again.findViewById(R.id.item_grid_layout);
        g2.getChildAt(0).performLongClick();
        Ui.settle();
        // Cell 5 is the empty one; edit mode was turned on again by the long press above.
        click(g2.getChildAt(5));
        click(dialog(again, "ChooseLibraryTabDialogFragment").findViewById(R.id.choose_discount));
        item(root(Ui.follow(again)), R.id.discount_list_view, 0);
        // The picked discount takes cell 5.
        assertEquals("EXPRESS_CASH,The vert,ARTICLES,CATEGORIES,EXPRESS_CB,Promo", grid(again));
        Ui.during(() -> g2.getChildAt(5).findViewById(R.id.item_linear_layout).performClick(), () -> {
            shadowOf(Looper.getMainLooper()).idle();
            View loading = dialog(again, "DISCOUNT");
            // The money button and two delete taps are all made during loading.
            loading.findViewById(R.id.discount_money).performClick();
            loading.findViewById(R.id.admin_texview_delete).performClick();
            loading.findViewById(R.id.admin_texview_delete).performClick();
        });
        View form = dialog(again, "DISCOUNT");
        Ui.waitFor(() -> "Promo".equals(((EditText) form.findViewById(R.id.discount_name)).getText().toString()));
        // Promo is still stored, so the delete taps made during loading did nothing.
        assertEquals("Promo", names(get("/api/v2/pos/discounts")));

        // The same for a category in its place: delete waits for it.
        post("/api/v2/pos/custom-categories", "{\"name\":\"Boissons\"}");
        // Promo is taken off cell 5 so a category can go there.
        click(g2.getChildAt(5).findViewById(R.id.remove_item_button_visible));
        click(g2.getChildAt(5));
        click(dialog(again, "ChooseLibraryTabDialogFragment").findViewById(R.id.choose_category));
        item(root(Ui.follow(again)), R.id.customcategory_list_view, 0);
        // The picked category takes cell 5.
        assertEquals("EXPRESS_CASH,The vert,ARTICLES,CATEGORIES,EXPRESS_CB,Boissons", grid(again));
        Ui.during(() -> g2.getChildAt(5).findViewById(R.id.item_linear_layout).performClick(), () -> {
            shadowOf(Looper.getMainLooper()).idle();
            View loading = dialog(again, "CUSTOM_CATEGORY");
            loading.findViewById(R.id.admin_texview_delete).performClick();
            loading.findViewById(R.id.admin_texview_delete).performClick();
        });
        View category = dialog(again, "CUSTOM_CATEGORY");
        Ui.waitFor(() -> "Boissons".equals(((EditText) category.findViewById(R.id.category_title)).getText().toString()));
        // Boissons is still stored, so the two delete taps made during loading did not remove it.
        assertEquals("Boissons", names(get("/api/v2/pos/custom-categories")));
    }
}
