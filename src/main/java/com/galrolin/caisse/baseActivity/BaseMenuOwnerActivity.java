/*
 * Owner-side drawer menu with entries for choosing a shop, the dashboard, the back office, an
 * about group, password change and logout; the header shows the owner's short name.
 * onItemMenuClick checks the entry's class first and then its text resource id, because several
 * entries share FeedBack.class as a marker and differ only in their text. Logout first asks for
 * confirmation in a dialog, then clears the session and returns to the login screen.
 */
package com.galrolin.caisse.baseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrolin.caisse.BuildConfig;
import com.galrolin.caisse.ChooseShopActivity;
import com.galrolin.caisse.LoginActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.StatsActivity;
import com.galrolin.caisse.beans.business.FeedBack;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.dialogs.ChangePasswordDialogFragment;
import com.galrolin.caisse.dialogs.LogoutOwnerDialogFragment;
import com.galrolin.caisse.utils.SessionManager;

public abstract class BaseMenuOwnerActivity extends BaseMenuActivity {

    @Override
    protected void fillMenu() {
        menuItems.add(new ItemMenu(R.string.home, ChooseShopActivity.class, R.drawable.ic_home));
        menuItems.add(new ItemMenu(R.string.dashboard, StatsActivity.class, R.drawable.ic_menu_dashboard));
        // FeedBack.class only marks entries that onItemMenuClick handles by text id; every such
        // entry added here is caught before the final branch, so the class is never started from
        // this menu.
        menuItems.add(new ItemMenu(R.string.backoffice, FeedBack.class, R.drawable.ic_menu_dashboard));
        // The last child shows a literal version text, and its BuildConfig.class marker makes
        // onItemMenuClick ignore a tap on it.
        menuItems.add(new ItemMenu(R.drawable.ic_menu_commandes, R.string.about)
                .addChild(R.string.contact_us, FeedBack.class)
                .addChild(R.string.rate_app, FeedBack.class)
                .addChild(R.string.cgucgv, FeedBack.class)
                .addChild(R.string.legal_mentions, FeedBack.class)
                .addChild(R.string.chart, FeedBack.class)
                .addChild("Version 1.1.8", BuildConfig.class));
        menuItems.add(new ItemMenu(R.string.changer_pwd, ChangePasswordDialogFragment.class, R.drawable.ic_menu_parametres));
        menuItems.add(new ItemMenu(R.string.logout, LogoutOwnerDialogFragment.class, R.drawable.ic_logout));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getHeaderView() {
        View header = View.inflate(this, R.layout.menu_owner_info, null);
        TextView ownerName = header.findViewById(R.id.owner_name);
        Employee owner = SessionManager.getOwner(this);
        // With no owner in the session the header keeps the text from its layout.
        if (owner != null)
            ownerName.setText(owner.getShortName());
        return header;
    }

    @Override
    public void onItemMenuClick(ItemMenu item) {
        // The drawer closes first on every tap, whatever the entry then does.
        toggleMenu();
        // Only entries with a class get here, since onGroupClick filters out groups without one,
        // so getClazz is non-null.
        if (item.getClazz().equals(ChangePasswordDialogFragment.class)) {
            ChangePasswordDialogFragment changePasswordDialogFragment = new ChangePasswordDialogFragment();
            changePasswordDialogFragment.show(getFragmentManager(), "ChangePasswordDialogFragment");
        } else if (item.getClazz().equals(LogoutOwnerDialogFragment.class)) {
            showConfirmationLogout();
        } else if (item.getTextResourceId() == R.string.contact_us) {
            launchEmailSupportIntent();
        } else if (item.getTextResourceId() == R.string.cgucgv) {
            openWebPage("https://vendor-site.example/conditions-generales-de-vente-et-dutilisation");
        } else if (item.getTextResourceId() == R.string.chart) {
            openWebPage("https://vendor-site.example/protection-des-donnees-personnelles");
        } else if (item.getTextResourceId() == R.string.legal_mentions) {
            openWebPage("https://vendor-site.example/mentions-legales");
        } else if (item.getTextResourceId() == R.string.roadmap) {
            openWebPage("https://trello.com/b/T7CtV9AT/public-roadmap");
            return;
        } else if (item.getTextResourceId() == R.string.support_us) {
            openWebPage("https://www.patreon.com/vendorpos");
            return;
        } else if (item.getTextResourceId() == R.string.backoffice) {
            // The back-office URL carries the owner's access token so the page can log in
            // automatically.
            String url = "https://backoffice.vendor-site.example/auto-login/" + SessionManager.getOwner(this).getAccessToken() + "&auth_type=employee&next=list_shops";
            openWebPage(url);
            return;
        } else if (item.getTextResourceId() == R.string.rate_app) {
            rateApp();
            return;
        }  else {
            // Every remaining entry is started as an activity, except the version row.
            if ( !item.getClazz().equals(BuildConfig.class) ) {
                Intent intent = new Intent(this, item.getClazz());
                startActivity(intent);
            }

        }
    }

    /**
     * logout runs only from the dialog's confirmation callback.
     */
    protected void showConfirmationLogout() {
        LogoutOwnerDialogFragment logoutOwnerDialogFragment = new LogoutOwnerDialogFragment();
        logoutOwnerDialogFragment.setLogoutConfirmedListener(new LogoutOwnerDialogFragment.OnLogoutConfirmedListener() {
            @Override
            public void onLogoutConfirmed() {
                logout();
            }
        });
        logoutOwnerDialogFragment.show(getFragmentManager(), "LogoutOwnerDialogFragment");
    }

    protected void logout() {
        SessionManager.logout(getApplicationContext());
        Intent intent = new Intent(BaseMenuOwnerActivity.this, LoginActivity.class);
        // CLEAR_TOP removes the activities above an existing login screen in the task, if there is
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
