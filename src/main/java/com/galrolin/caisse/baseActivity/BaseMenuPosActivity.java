/*
 * Point-of-sale drawer menu for a shop employee, with entries for the register, the catalogue
 * admin screens, activity reports, settings, help, the back office and leaving. The header shows
 * the current employee's short name and is refreshed by a "profile.name_change" bus event while
 * the activity lives. onItemMenuClick turns an entry into an intent. Catalogue entries pass their
 * extra as the screen to open, the leave entry clears the employee session, and the help and
 * back-office entries open outside apps instead.
 */
package com.galrolin.caisse.baseActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.CatalogueAdminActivity;
import com.galrolin.caisse.ChooseEmployeesActivity;
import com.galrolin.caisse.CreditNoteActivity;
import com.galrolin.caisse.CustomerActivity;
import com.galrolin.caisse.OptionAdminActivity;
import com.galrolin.caisse.OrderActivity;
import com.galrolin.caisse.POSActivity;
import com.galrolin.caisse.PosCashFlowActivity;
import com.galrolin.caisse.PosSessionActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.SettingActivity;
import com.galrolin.caisse.StatsShopEmployeeActivity;
import com.galrolin.caisse.TaxAdminActivity;
import com.galrolin.caisse.beans.business.FeedBack;
import com.galrolin.caisse.beans.user.ShopEmployee;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.helpers.PosEventTracker;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.cache.MemoryCache;

public abstract class BaseMenuPosActivity extends BaseMenuActivity {
    // Kept so that onDestroy removes it from the bus.
    private Listener<ShopEmployee> onNameChange;

    @Override
    protected void fillMenu() {

        menuItems.add(new ItemMenu(R.string.pos, POSActivity.class, R.drawable.ic_menu_pos));
        // The first three catalogue children share one activity and differ only by their extra
        // string, which onItemMenuClick passes on as targetCrud.
        menuItems.add(new ItemMenu(R.drawable.ic_menu_taxes, R.string.catalog)
                .addChild(R.string.articles, CatalogueAdminActivity.class, "article")
                .addChild(R.string.categories, CatalogueAdminActivity.class, "custom_category")
                .addChild(R.string.discounts, CatalogueAdminActivity.class, "discount")
                .addChild(R.string.taxes, TaxAdminActivity.class)
                .addChild(R.string.option_groups, OptionAdminActivity.class));

        menuItems.add(new ItemMenu(R.drawable.ic_menu_commandes, R.string.activity)
                .addChild(R.string.sales, OrderActivity.class)
                .addChild(R.string.sessions, PosSessionActivity.class)
                .addChild(R.string.credit_notes, CreditNoteActivity.class)
                .addChild(R.string.dashboard, StatsShopEmployeeActivity.class)
                .addChild(R.string.poscashflows, PosCashFlowActivity.class)
                .addChild(R.string.customers, CustomerActivity.class));

        menuItems.add(new ItemMenu(R.string.settings, SettingActivity.class, R.drawable.ic_menu_parametres));
        // Help children carry FeedBack.class as a marker so that they have a class;
        // onItemMenuClick picks them out by text id.
        menuItems.add(new ItemMenu(R.drawable.ic_menu_commandes, R.string.help)
                .addChild(R.string.support, FeedBack.class)
                .addChild(R.string.contact_us, FeedBack.class)
                .addChild(R.string.rate_app, FeedBack.class));
        menuItems.add(new ItemMenu(R.string.backoffice, FeedBack.class, R.drawable.ic_feedback));
        // This entry is matched by its class in onItemMenuClick and ends the employee's session
        // rather than just opening the screen.
        menuItems.add(new ItemMenu(R.string.leave, ChooseEmployeesActivity.class, R.drawable.ic_feedback));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on each onCreate and removed in onDestroy. The header's owner_name view is
        // found through the list, because the header is a child of it.
        EventBus.getInstance().add("profile.name_change", onNameChange = new Listener<ShopEmployee>() {
            @Override
            public void onEvent(String eventName, com.galrolin.caisse.event.Error error, ShopEmployee element) {
                if ( listView != null ) {
                    TextView ownerName = listView.findViewById(R.id.owner_name);
                    ownerName.setText(element.getEmployee().getShortName());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the same listener instance that was added stops the bus from keeping a
        // reference to this destroyed activity.
        EventBus.getInstance().remove("profile.name_change", onNameChange);
    }

    @Override
    protected View getHeaderView() {
        View header = View.inflate(this, R.layout.menu_owner_info, null);
        TextView ownerName = header.findViewById(R.id.owner_name);
        // A shop employee with an employee must be in the session when the menu is built.
        ownerName.setText(SessionManager.getShopEmployee(this).getEmployee().getShortName());
        return header;
    }

    @Override
    public void onItemMenuClick(ItemMenu item) {
        // Groups without a class never get here because onGroupClick filters them, so only a child
        // without a class shows this toast.
        if (item.getClazz() == null) {
            Toast.makeText(this, "Unable to find the class ", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, item.getClazz());
            if (item.getClazz() == CatalogueAdminActivity.class) {
                // The extra is cast to String, so catalogue entries must be added with a String
                // extra, as fillMenu does.
                intent.putExtra("targetCrud", (String) item.getExtra());
            } else if (item.getClazz() == ChooseEmployeesActivity.class) {
                // Clears the saved shop employee and the memory cache before returning to employee
                // choice; finish removes this screen so Back does not return to it.
                SessionManager.saveShopEmployee(null, this);
                MemoryCache.clear();
                startActivity(new Intent(this, ChooseEmployeesActivity.class));
                finish();
                return;
            } else if (item.getTextResourceId() == R.string.contact_us) {
                launchEmailSupportIntent();
                return;
            } else if (item.getTextResourceId() == R.string.rate_app) {
                rateApp();
                return;
            } else if (item.getTextResourceId() == R.string.backoffice) {
                // The back-office URL carries the employee's session token.
                String url = "https://backoffice.vendor-site.example/auto-login/" + SessionManager.getSEAccessToken(this);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            } else if (item.getTextResourceId() == R.string.support) {
                // Records an FAQ consultation event before the support page opens.
                PosEventTracker tracker = new PosEventTracker(this);
                tracker.trackEvent(PosEventTracker.EventType.CONSULT_FAQ,SessionManager.getShopEmployee(this),null);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor-site.example/support")));
                return;
            } else {
                // For every other entry, an existing instance of the target activity in the task
                // is brought to the front instead of a new one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            startActivity(intent);
        }
    }
}
