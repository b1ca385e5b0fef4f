/*
 * Runs the option-group admin screen, with a list pane and a form pane in the same container
 * layout. Picking a group in the list loads it into the form. Each create, update or delete
 * refreshes the list and clears the form. The assign button swaps the form pane for an
 * article-assignment fragment. That fragment either hands its chosen articles back to the form or
 * cancels, and both paths put the same form fragment object back in the pane.
 */
package com.galrolin.caisse;

import android.app.Fragment;
import android.os.Bundle;

import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.OptionGroup;
import com.galrolin.caisse.fragment.admin.ArticleAssignedFragment;
import com.galrolin.caisse.fragment.admin.option.OptionFormFragment;
import com.galrolin.caisse.fragment.admin.option.OptionListFragment;
import com.galrolin.caisse.listener.admin.ArticleAssignedEventListener;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.listener.admin.OnCRUDAdminListener;
import com.galrolin.caisse.utils.SessionManager;

import java.util.List;

public class OptionAdminActivity extends BaseMenuPosActivity implements OnAdminItemSelectedListener<OptionGroup>,
        OnCRUDAdminListener<OptionGroup>,
        ArticleAssignedEventListener,
        EntityCallback<OptionGroup>
{

    /**
     * One form instance is kept and reinserted by every switchFragment call, so the group and
     * assigned articles it holds survive a round trip through the assignment screen.
     */
    private OptionFormFragment optionFormFragment;
    private OptionListFragment optionListFragment;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_admin_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        this.optionFormFragment = new OptionFormFragment();

        this.optionListFragment = new OptionListFragment();

        // Adds the fragments only on a fresh start. After recreation the fragment manager restores
        // the ones it already added, and the fields take those back.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.list_container, optionListFragment)
                    .add(R.id.form_container, optionFormFragment)
                    .commit();
        } else {
            // On recreation the restored list is reused; the form field keeps its fresh instance
            // unless the form pane currently holds an OptionFormFragment.
            this.optionListFragment = (OptionListFragment) getFragmentManager().findFragmentById(R.id.list_container);
            Fragment form = getFragmentManager().findFragmentById(R.id.form_container);
            if (form instanceof OptionFormFragment)
                this.optionFormFragment = (OptionFormFragment) form;
        }

        SessionManager.saveLocation(getApplicationContext(), getClass());

        setHeader(R.string.options);
    }

    @Override
    public void onItemSelected(OptionGroup item)
    {
        // Assigned articles are reset to null so articles chosen for a previously selected group
        // do not carry over to this one.
        this.optionFormFragment.setOptionGroup(item);

        this.optionFormFragment.setAssigned(null);

        // Switching is needed even when the form is already shown, because the assignment fragment
        // may be occupying the form pane.
        switchFragment(this.optionFormFragment);
    }

    @Override
    public void onEntityDeleted(OptionGroup optionGroup)
    {
        refreshAndCancel();
    }

    @Override
    public void onEntityCreated(OptionGroup optionGroup)
    {
        refreshAndCancel();
    }

    @Override
    public void onEntityUpdated(OptionGroup optionGroup)
    {
        refreshAndCancel();
    }

    /**
     * Shared by all three entity callbacks: the list reloads to reflect the change and the form is
     * emptied by giving it a null group.
     */
    private void refreshAndCancel()
    {
        this.optionListFragment.refreshList();

        this.optionFormFragment.setOptionGroup(null);
    }

    @Override
    public void onAssignedCancel()
    {
        switchFragment(this.optionFormFragment);
    }

    /**
     * replace removes whatever fragment is in the form pane, so only one of the form or the
     * assignment screen is attached there at a time.
     */
    private void switchFragment(Fragment fragment)
    {
        getFragmentManager().beginTransaction()
                .replace(R.id.form_container, fragment)
                .commit();
    }

    @Override
    public void onArticlesAssignedValidate(List<Article> articles)
    {
        // The articles validated in the assignment fragment go into the form before it is shown
        // again, so the form displays them on return.
        this.optionFormFragment.setAssigned(articles);

        switchFragment(this.optionFormFragment);
    }

    @Override
    public void onButtonAssignClick(ArticleAssignable assignable)
    {
        ArticleAssignedFragment articleAssignedFragment = new ArticleAssignedFragment();

        // Registering this activity routes the fragment's validate and cancel events to
        // onArticlesAssignedValidate and onAssignedCancel.
        articleAssignedFragment.setListener(this);

        articleAssignedFragment.setAssignable(assignable);

        switchFragment(articleAssignedFragment);
    }

    @Override
    public void onError(String message)
    {

    }

    @Override
    public void onSuccess(OptionGroup elem)
    {

    }
}
