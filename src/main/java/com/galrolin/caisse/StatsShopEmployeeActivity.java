/*
 * Shows the same statistics dashboard as the owner screen, but under the POS menu. It still builds
 * the URL from the stored owner's token and email, not from the shop employee's. The page is
 * reloaded on every resume.
 */
package com.galrolin.caisse;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.galrolin.caisse.baseActivity.BaseMenuPosActivity;
import com.galrolin.caisse.beans.user.Employee;
import com.galrolin.caisse.utils.SessionManager;

import java.util.Locale;

public class StatsShopEmployeeActivity extends BaseMenuPosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeader(R.string.stats);
        loadStats();
    }

    private void loadStats() {
        WebView webView = findViewById(R.id.stats_webview);
        Employee owner = SessionManager.getOwner(this);
        if (owner == null) {
            Toast.makeText(this, "Veuillez vous reconnecter", Toast.LENGTH_LONG).show();
            return;
        }
        String url = String.format("%s/#dashboard?token=%s&lang=%s&owner_email=%s",
                "https://backoffice.pos-vendor.example", owner.getAccessToken(), Locale.getDefault().getLanguage(), owner.getEmail());
        webView.setWebChromeClient(new WebChromeClient());
        // clearCache(true) also deletes the disk cache files, so the page is fetched again.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((WebView) findViewById(R.id.stats_webview)).reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stats;
    }
}
