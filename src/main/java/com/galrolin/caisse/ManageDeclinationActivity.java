/*
 * Runs a three-step editor that turns declination templates into declination articles for one
 * article, whose id and price come from the starting intent. In step 1 the screen shows a template
 * list and a form. next() posts the named templates and, on success, moves to step 2, where each
 * combination of selected values becomes an article at the base price in an editable selection
 * fragment. Step 3 shows those articles read-only, and the finish button posts them, closing on
 * success. The step field drives both next() and onBackPressed; onBackPressed walks back one step
 * at a time and closes at zero.
 */
package com.galrolin.caisse;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.asyncs.generic.SimpleAsyncTask;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.DeclinationArticle;
import com.galrolin.caisse.beans.article.DeclinationTemplate;
import com.galrolin.caisse.beans.article.DeclinationTemplateValue;
import com.galrolin.caisse.beans.article.DeclinationTemplateVersion;
import com.galrolin.caisse.fragment.admin.ArticleAssignedFragment;
import com.galrolin.caisse.fragment.admin.declinationTemplate.DeclinationArticleSelectionFragment;
import com.galrolin.caisse.fragment.admin.declinationTemplate.DeclinationTemplateFormFragment;
import com.galrolin.caisse.fragment.admin.declinationTemplate.DeclinationTemplateListFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.listener.admin.OnCRUDAdminListener;
import com.galrolin.caisse.utils.WS.Routes;
import com.galrolin.caisse.utils.WS.WSResponse;
import com.galrolin.caisse.utils.serialization.DeserializationHandler;
import com.galrolin.caisse.utils.ui.Fonts;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ManageDeclinationActivity extends Activity implements OnAdminItemSelectedListener<DeclinationTemplate>,
        OnCRUDAdminListener<DeclinationTemplate>,
        ArticleAssignedEventListener {

    /**
     * Intent extra keys for the article id and price; ARTICLE_URL is the path segment appended
     * when the articles are posted.
     */
    public static String ARTICLE_ID         = "articleId";
    public static String ARTICLE_PRICE      = "priceId";
    public static String ARTICLE_URL        = "articles";

    /**
     * Static and read from the intent only on first creation. They build every URL and give the
     * price of generated articles, and they are 0 when the extra is absent.
     */
    public static Integer articleId;
    public static Float   articlePrice;
    /**
     * 1 is template editing, 2 is article editing, 3 is the read-only review. next() never raises
     * it past 3, and onBackPressed finishes at 0.
     */
    private Integer       step = 1;

    private DeclinationTemplateFormFragment declinationTemplateValueFormFragment;
    private DeclinationTemplateListFragment declinationTemplateListFragment;
    /**
     * Null until the server accepts the templates; each forward step replaces it with a new EDIT
     * or SHOW instance.
     */
    private DeclinationArticleSelectionFragment declinationArticleSelectionFragment;

    /**
     * Holds the generated combinations at step 2, then the user's edited list taken at step 3.
     */
    List<DeclinationArticle> declinationArticles = new ArrayList<DeclinationArticle>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_declinations_generator_container);

        ImageView buttonNext = findViewById(R.id.button_next);
        buttonNext.setVisibility(View.VISIBLE);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        TextView buttonFinish = findViewById(R.id.button_finish);
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish button is only made visible at step 3, when the selection fragment
                // exists. On an unsuccessful response the screen stays open.
                saveDeclinationArticles(new SimpleAsyncTask.OnResponseListener() {
                    @Override
                    public void onResponse(WSResponse response) {
                        if(response.isSuccessfull()){
                            finish();
                        }
                    }
                });
            }
        });
        findViewById(R.id.menu_icon).setVisibility(View.GONE);

        declinationTemplateValueFormFragment = new DeclinationTemplateFormFragment();
        declinationTemplateListFragment = new DeclinationTemplateListFragment();

        if(savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.list_container, declinationTemplateListFragment)
                    .add(R.id.form_container, declinationTemplateValueFormFragment)
                    .commit();
            // The list fragment is asked to refresh only on first creation; after a restore its
            // arguments come back with it.
            Bundle bundle = new Bundle();
            bundle.putBoolean("REFRESH_LIST", true);
            articleId = getIntent().getIntExtra(ARTICLE_ID, 0);
            articlePrice = getIntent().getFloatExtra(ARTICLE_PRICE, 0f);

            declinationTemplateListFragment.setArguments(bundle);
        } else {
            // After a recreation the fragment manager shows the restored editor: take it back.
            Fragment list = getFragmentManager().findFragmentById(R.id.list_container);
            Fragment form = getFragmentManager().findFragmentById(R.id.form_container);
            if (list instanceof DeclinationTemplateListFragment)
                declinationTemplateListFragment = (DeclinationTemplateListFragment) list;
            if (form instanceof DeclinationTemplateFormFragment)
                declinationTemplateValueFormFragment = (DeclinationTemplateFormFragment) form;
        }

        TextView headerBlueTextView = this.findViewById(R.id.header_blue_textview);
        headerBlueTextView.setText(getString(R.string.declination).toUpperCase());
        Fonts.setHelveticaLight(headerBlueTextView, this.getApplicationContext());
    }

    private void saveDeclinationArticles(SimpleAsyncTask.OnResponseListener onResponseListener){
        // Sends an Article carrying only the declination articles, as JSON, to the version route
        // formatted with articleId, followed by "/articles".
        Article article = new Article();
        article.setDeclinationArticles(declinationArticleSelectionFragment.getDeclinationArticles());
        String data = DeserializationHandler.gson.toJson(article);
        Log.wtf("article",data);
        String url = String.format(Routes.getUrlFor(DeclinationTemplateVersion.class), articleId) + "/" + ARTICLE_URL;
        new SimpleAsyncTask(this, url, "POST", data, onResponseListener).execute();
    }

    private void next(){
        // Capped at 3, so pressing next at step 3 runs the step 3 branch again.
        if(step < 3) {
            step ++;
        }
        if(step == 2) {
            // If articles already exist, as after going back from step 2, the template post is
            // skipped and the recursive call moves straight on. Step goes 1 to 2 here, then 2 to 3
            // in the call.
            if(declinationArticleSelectionFragment != null && declinationArticleSelectionFragment.getDeclinationArticles().size() > 0){
                next();
            } else {
                List<DeclinationTemplate> declinationTemplates = cleanDeclinationTemplates(declinationTemplateListFragment.getDeclinationTemplates());
                // Step goes back to 1 until the server answers, and only a successful answer
                // sets it to 2. With no named templates nothing is posted and step stays 1.
                step --;
                if(declinationTemplates.size() > 0){
                    saveDeclinationTemplates(new SimpleAsyncTask.OnResponseListener() {
                        @Override
                        public void onResponse(WSResponse response) {
                            if (response.isSuccessfull()) {
                                // The reply holds the saved templates, which replace the list
                                // fragment's own before combinations are built from them.
                                DeclinationTemplateVersion declinationTemplateVersion = DeserializationHandler.gson.fromJson(response.getContent(), DeclinationTemplateVersion.class);
                                declinationTemplateListFragment.setDeclinationTemplates(declinationTemplateVersion.getDeclinationTemplates());

                                declinationArticleSelectionFragment = DeclinationArticleSelectionFragment.createInstance(DeclinationArticleSelectionFragment.EDIT);
                                // Added to the back stack so that back from step 3 can pop to this
                                // editable instance.
                                replaceFragment(R.id.list_container, declinationArticleSelectionFragment, true);
                                generateDeclinationArticles();
                                findViewById(R.id.form_container).setVisibility(View.GONE);
                                // Receives the list that generateDeclinationArticles just built.
                                declinationArticleSelectionFragment.setDeclinationArticles(declinationArticles);
                                step = 2;
                            }

                        }
                    });
                }

            }

        } else if (step == 3) {
            // Keeps the user's edits from the EDIT fragment before it is replaced by a SHOW
            // instance that gets the same list.
            declinationArticles = declinationArticleSelectionFragment.getDeclinationArticles();
            declinationArticleSelectionFragment = DeclinationArticleSelectionFragment.createInstance(DeclinationArticleSelectionFragment.SHOW);
            replaceFragment(R.id.list_container, declinationArticleSelectionFragment, true);

            // Step 3 swaps next for finish, and back from step 3 swaps them again.
            findViewById(R.id.button_next).setVisibility(View.GONE);
            findViewById(R.id.button_finish).setVisibility(View.VISIBLE);

            Log.wtf("DeclinationArticles", DeserializationHandler.gson.toJson(declinationArticles));
            findViewById(R.id.form_container).setVisibility(View.GONE);
            declinationArticleSelectionFragment.setDeclinationArticles(declinationArticles);
        }
    }

    /**
     * Keeps the templates that have a name and, within them, the values that have a name. The kept
     * template objects are changed in place, not copied: their value list is replaced by the
     * filtered one. Example: Size{S, unnamed, M} plus an unnamed template gives [Size{S, M}].
     */
    private List<DeclinationTemplate> cleanDeclinationTemplates(List<DeclinationTemplate> declinationTemplates){
        List<DeclinationTemplate> declinationTemplateList = new LinkedList<DeclinationTemplate>();
        for(DeclinationTemplate declinationTemplate: declinationTemplates){
            if(declinationTemplate.getName() != null){
                declinationTemplateList.add(declinationTemplate);
            }
        }
        // i moves with the loop, so get(i) is the template of the current iteration.
        Integer i = 0;
        for(DeclinationTemplate declinationTemplate: declinationTemplateList){
            List<DeclinationTemplateValue> declinationTemplateValues = declinationTemplate.getDeclinationTemplateValues();
            declinationTemplateList.get(i).setDeclinationTemplateValues(new ArrayList<DeclinationTemplateValue>());
            for(DeclinationTemplateValue declinationTemplateValue : declinationTemplateValues){
                if(declinationTemplateValue.getName() != null){
                    declinationTemplateList.get(i).addDeclinationTemplateValue(declinationTemplateValue);
                }
            }
            i++;
        }
        return declinationTemplateList;

    }

    @Override
    public void onBackPressed() {
        // Step 1 to 0 closes the screen. Step 2 to 1 rebuilds the template list and a blank form
        // without touching the back stack. Step 3 to 2 restores the buttons and pops the back
        // stack to the EDIT fragment.
        step --;
        if(step == 0) {
            finish();
        } else if (step == 1) {
            List<DeclinationTemplate> declinationTemplates = declinationTemplateListFragment.getDeclinationTemplates();
            // The old fragment's templates are read before it is replaced, so the edits carry over
            // to the new one.
            declinationTemplateListFragment  = new DeclinationTemplateListFragment();
            declinationTemplateListFragment.setDeclinationTemplates(declinationTemplates);

            Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();
            map.put(R.id.list_container, declinationTemplateListFragment);
            map.put(R.id.form_container, new DeclinationTemplateFormFragment());
            replaceFragments(map, false);
            findViewById(R.id.form_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.button_next).setVisibility(View.VISIBLE);
            findViewById(R.id.button_finish).setVisibility(View.GONE);
            super.onBackPressed();
        }
    }

    @Override
    public void onItemSelected(DeclinationTemplate declinationTemplate) {
        // The form goes back into its container because an ArticleAssignedFragment may be
        // occupying it.
        declinationTemplateValueFormFragment.setDeclinationTemplate(declinationTemplate);
            replaceFragment(R.id.form_container, declinationTemplateValueFormFragment, false);
    }

    @Override
    public void onEntityDeleted(DeclinationTemplate declinationTemplate) {
        refreshAndCancel();
    }

    @Override
    public void onEntityCreated(DeclinationTemplate declinationTemplate) {
        refreshAndCancel();
    }

    @Override
    public void onEntityUpdated(DeclinationTemplate declinationTemplate) {
        refreshAndCancel();
    }

    /**
     * Runs after a template is created, updated or deleted: it reloads the list and clears the
     * form.
     */
    private void refreshAndCancel() {
        declinationTemplateListFragment.refreshList();
        declinationTemplateValueFormFragment.setDeclinationTemplate(null);
    }

    @Override
    public void onAssignedCancel() {
        replaceFragment(R.id.form_container, declinationTemplateValueFormFragment, false);
    }

    @Override
    public void onArticlesAssignedValidate(List<Article> articles) {
        replaceFragment(R.id.form_container, declinationTemplateValueFormFragment, false);
    }

    @Override
    public void onButtonAssignClick(ArticleAssignable assignable) {
        // The assignment screen takes the form's container, with this activity as its listener;
        // cancelling or validating puts the form back.
        ArticleAssignedFragment articleAssignedFragment = new ArticleAssignedFragment();
        articleAssignedFragment.setListener(ManageDeclinationActivity.this);
        articleAssignedFragment.setAssignable(assignable);
        replaceFragment(R.id.form_container, articleAssignedFragment, false);
    }

    private void replaceFragment(int container, Fragment fragment, Boolean addToBackStack) {
        replaceFragmentWithoutCommit(container, fragment, addToBackStack).commit();
    }

    /**
     * @return a transaction without commit to handle more fragment in the same transaction
     */
    private FragmentTransaction replaceFragmentWithoutCommit(int container, Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(container, fragment);
        // addToBackStack(null) adds an unnamed entry.
        if(addToBackStack)
            transaction.addToBackStack(null);
        return transaction;
    }

    private void replaceFragments(Map<Integer, Fragment> fragments, Boolean addToBackStack) {
        // Each entry commits its own transaction, and HashMap order is not defined, so the
        // containers are replaced in no fixed order.
        for(Map.Entry<Integer, Fragment> entry : fragments.entrySet()){
            replaceFragmentWithoutCommit(entry.getKey(), entry.getValue(), addToBackStack).commit();
        }
    }

    public void saveDeclinationTemplates(SimpleAsyncTask.OnResponseListener onResponseListener){
        DeclinationTemplateVersion declinationTemplateVersion = new DeclinationTemplateVersion();
        // Calls cleanDeclinationTemplates again, which filters the given templates' values in
        // place before they are wrapped in a DeclinationTemplateVersion and posted.
        declinationTemplateVersion.setDeclinationTemplates(cleanDeclinationTemplates(declinationTemplateListFragment.getDeclinationTemplates()));
        String data = DeserializationHandler.gson.toJson(declinationTemplateVersion);
        String url = String.format(Routes.getUrlFor(DeclinationTemplateVersion.class), articleId);
        new SimpleAsyncTask(this, url, "POST", data, onResponseListener).execute();
    }

    /**
     * For each template it collects the values that are both selected and named, and skips
     * templates with none. It then makes one article at articlePrice per combination. Example:
     * Size with S and M selected and Color with only Red selected give [S, Red] and [M, Red], so
     * two articles. With nothing selected anywhere, the list is empty.
     */
    private void generateDeclinationArticles(){
        List<DeclinationTemplate> declinationTemplates =  declinationTemplateListFragment.getDeclinationTemplates();
        List<Collection<DeclinationTemplateValue>> declinationTemplateValues = new ArrayList<Collection<DeclinationTemplateValue>>();
        for(DeclinationTemplate declinationTemplate : declinationTemplates){
            List<DeclinationTemplateValue> declinationTemplateValuesSelected = new ArrayList<DeclinationTemplateValue>();
            for(DeclinationTemplateValue declinationTemplateValue : declinationTemplate.getDeclinationTemplateValues()){
                if(declinationTemplateValue.getSelected() && declinationTemplateValue.getName() != null){
                    declinationTemplateValuesSelected.add(declinationTemplateValue);
                }
            }
            if(declinationTemplateValuesSelected.size() > 0)
                declinationTemplateValues.add(declinationTemplateValuesSelected);
        }
        Collection<List<DeclinationTemplateValue>> combinaisons = permutations(declinationTemplateValues);
        declinationArticles = new LinkedList<DeclinationArticle>();
        for(List<DeclinationTemplateValue> combinaison : combinaisons){
            Boolean isValid = true;
            // A combination that holds any unnamed value is dropped.
            for(DeclinationTemplateValue declinationTemplateValue: combinaison){
                if(declinationTemplateValue.getName() == null){
                    isValid = false;
                    break;
                }
            }
            if(isValid){
                DeclinationArticle declinationArticle = new DeclinationArticle();
                declinationArticle.setPrice(articlePrice);
                declinationArticle.setDeclinationTemplateValues(combinaison);
                declinationArticles.add(declinationArticle);
            }
        }
        Log.i("Log", "" + combinaisons.size());
    }


    /**
     * Builds the cartesian product, taking one element from each collection in order, with the
     * first collection varying slowest. [[a, b], [x, y]] gives [a, x], [a, y], [b, x], [b, y]. A
     * null or empty outer list gives an empty result, and so does any empty inner collection.
     */
    public static <T> Collection<List<T>> permutations(List<Collection<T>> lists)
    {
        if (lists == null || lists.isEmpty())
        {
            return Collections.<List<T>>emptyList();
        }

        Collection<List<T>> resultLists = Lists.newLinkedList();
        permutationsImpl(lists, resultLists, 0, new LinkedList<T>());

        return resultLists;
    }
    private static <T> void permutationsImpl(List<Collection<T>> ori, Collection<List<T>> res, int depth, List<T> current)
    {
        // if depth equals number of original collections, final reached, add and return
        if (depth == ori.size())
        {
            // current is a copy owned by this branch, so no two results share a list.
            res.add(current);
            return;
        }

        // iterate from current collection and copy 'current' element N times, one for each element
        Collection<T> currentCollection = ori.get(depth);
        for (T element : currentCollection)
        {
            // Each sibling branch needs its own list; appending to current would mix elements of
            // different combinations.
            List<T> copy = Lists.newLinkedList(current);
            copy.add(element);
            permutationsImpl(ori, res, depth + 1, copy);
        }
    }
}
