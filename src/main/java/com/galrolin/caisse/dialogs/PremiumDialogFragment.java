/*
 * Premium subscription dialog. The premium button is disabled while the shop's employees are
 * fetched for the stored shop id. The current owner's access token is taken from that list and
 * placed in an auto-login URL, which is opened in the browser. The close button dismisses the
 * dialog.
 */
package com.galrolin.caisse.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.ShopEmployeesAsyncTask;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.fragment.CustomDialogFragment;
import com.galrolin.caisse.utils.SessionManager;

import java.util.List;

public class PremiumDialogFragment extends CustomDialogFragment implements View.OnClickListener {

    /**
     * Passed as the origin_action query value; when it is null, an empty value is sent.
     */
    private String originAction;
    /**
     * Set through setShopId before the premium button is used; it stays 0 if it is never set.
     */
    private int shopId;
    Button buttonValidate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        buttonValidate = view.findViewById(R.id.btn_premium);
        buttonValidate.setOnClickListener(this);
        view.findViewById(R.id.close_premium).setOnClickListener(this);
        return view;
    }

    @Override
    protected String setTitle() {
        return getString(R.string.premium_subscription);
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    /**
     * Fetches the employees of shopId and looks for the entry whose employee id equals the session
     * owner's id, to get that entry's access token.
     */
    private void fetchShopEmployeeAccessTokenAndOpenBrowser() {
        final Employee currentOwner = SessionManager.getOwner(getActivity());
        ShopEmployeesAsyncTask asyncTask = new ShopEmployeesAsyncTask(getActivity(), shopId, new EntitiesCallback<ShopEmployee>() {
            @Override
            public void onError(String msg) {
                // On error the button is enabled again so the user can retry. Nothing else is
                // shown.
                buttonValidate.setEnabled(true);
            }

            @Override
            public void onSuccess(List<ShopEmployee> list) {
                String ownerAccessToken = null;
                // The whole list is scanned, so if several entries match, the last one's token is
                // used.
                for (ShopEmployee shopEmployee : list) {
                    if (shopEmployee.getEmployee().getId().equals(currentOwner.getId())) {
                        ownerAccessToken = shopEmployee.getAccessToken();
                    }
                }

                // The three slots take the back-office base, the owner's token and the origin
                // action, in that order.
                String urlFormat = "%s/auto-login/%s?next=premium&origin=android&origin_action=%s";
                String url = String.format(urlFormat, "https://backoffice.pos-vendor.example", ownerAccessToken, originAction != null ? originAction : "");
                // The URL carries the access token, so it is not logged
                Log.i("FRE", "Opening premium auto-login page");
                buttonValidate.setEnabled(true);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        asyncTask.execute();
    }

    public void setOriginAction(String originAction) {
        this.originAction = originAction;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_premium:
                // Disabled until the fetch calls back, so repeated taps do not start parallel
                // requests.
                buttonValidate.setEnabled(false);
                fetchShopEmployeeAccessTokenAndOpenBrowser();
                break;
            case R.id.close_premium:
                dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_premium;
    }
}
