package com.galrolin.caisse.fragment.admin.declinationTemplate;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrolin.caisse.ManageDeclinationActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.AdminSearchAddHelper;
import com.galrolin.caisse.adapter.ListViewDeclinationTemplateAdapter;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.generic.FindAllAsyncTask;
import com.galrolin.caisse.beans.article.DeclinationTemplate;
import com.galrolin.caisse.beans.article.DeclinationTemplateValue;
import com.galrolin.caisse.beans.article.DeclinationTemplateVersion;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.utils.WS.Routes;

import java.util.ArrayList;
import java.util.List;

/**
 * First declination step: the article's templates (sizes, colours...), edited in place by the
 * form. Templates without a name are not listed: a new one shows once the form names it, a
 * deleted one loses its name. With the REFRESH_LIST argument the templates of the article's last
 * saved version are loaded.
 */
public class DeclinationTemplateListFragment extends Fragment implements AdminSearchAddHelper.OnAdminActionListener {

    public static final String REFRESH_LIST = "REFRESH_LIST";

    private ListView listView;
    private OnAdminItemSelectedListener<DeclinationTemplate> listener;
    private ListViewDeclinationTemplateAdapter adapter;
    private List<DeclinationTemplate> declinationTemplates = new ArrayList<>();

    public DeclinationTemplateListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_admin_list, null, false);
        listView = root.findViewById(R.id.admin_item_list);
        new AdminSearchAddHelper(getActivity(), root, this);
        adapter = new ListViewDeclinationTemplateAdapter(getActivity(), namedTemplates(), listener);
        listView.setAdapter(adapter);

        if (getArguments() != null && getArguments().getBoolean(REFRESH_LIST)) {
            // Only once: a list rebuilt later keeps the templates handed to it.
            getArguments().putBoolean(REFRESH_LIST, false);
            fetchDeclinationTemplates();
        }
        return root;
    }

    /**
     * Any failure, such as an article without a saved version, leaves the list empty.
     */
    private void fetchDeclinationTemplates() {
        String url = String.format(Routes.getUrlFor(DeclinationTemplateVersion.class), ManageDeclinationActivity.articleId);
        new FindAllAsyncTask<DeclinationTemplateVersion>(DeclinationTemplateVersion.class, getActivity(), new EntitiesCallback<DeclinationTemplateVersion>() {
            @Override
            public void onSuccess(List<DeclinationTemplateVersion> versions) {
                if (!versions.isEmpty() && versions.get(versions.size() - 1).getDeclinationTemplates() != null) {
                    setDeclinationTemplates(versions.get(versions.size() - 1).getDeclinationTemplates());
                }
            }

            @Override
            public void onError(String error) {

            }
        }).setFullUrl(url).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (OnAdminItemSelectedListener<DeclinationTemplate>) activity;
    }

    @Override
    public void onButtonAddClicked() {
        // A new template starts with the value row the form types into. It is kept here but
        // listed only once the form gives it a name.
        DeclinationTemplate declinationTemplate = new DeclinationTemplate();
        declinationTemplate.getDeclinationTemplateValues().add(new DeclinationTemplateValue());
        declinationTemplates.add(declinationTemplate);
        listener.onItemSelected(declinationTemplate);
    }

    @Override
    public void onTextSearched(String searchTerm) {
        if (adapter != null)
            adapter.filter(searchTerm);
    }

    /**
     * Drops the templates left without a name and shows the others again.
     */
    public void refreshList() {
        declinationTemplates = namedTemplates();
        if (adapter != null) {
            adapter.setEntities(namedTemplates());
        }
    }

    public List<DeclinationTemplate> getDeclinationTemplates() {
        return declinationTemplates;
    }

    /**
     * Each template gets the unnamed first value row that the value list uses to add a value and
     * to select them all.
     */
    public void setDeclinationTemplates(List<DeclinationTemplate> declinationTemplates) {
        this.declinationTemplates = new ArrayList<>(declinationTemplates);
        for (DeclinationTemplate declinationTemplate : this.declinationTemplates) {
            List<DeclinationTemplateValue> values = declinationTemplate.getDeclinationTemplateValues();
            if (values.isEmpty() || values.get(0).getName() != null) {
                values.add(0, new DeclinationTemplateValue());
            }
        }
        if (adapter != null) {
            adapter.setEntities(namedTemplates());
        }
    }

    private List<DeclinationTemplate> namedTemplates() {
        List<DeclinationTemplate> named = new ArrayList<>();
        for (DeclinationTemplate declinationTemplate : declinationTemplates) {
            if (declinationTemplate.getName() != null) {
                named.add(declinationTemplate);
            }
        }
        return named;
    }
}
