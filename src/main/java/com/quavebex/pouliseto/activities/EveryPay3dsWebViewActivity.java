package com.quavebex.pouliseto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.custom.PoulisetoActivity;
import com.quavebex.pouliseto.utilities.payment.EveryPayForm;

/**
 * Runs the EveryPay 3-D Secure page from everypay_data. The page hands the gateway's answer to
 * Android.onData, which returns it as the everypay_response extra with RESULT_OK.
 */
public class EveryPay3dsWebViewActivity extends PoulisetoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everypay_3ds);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "Android");
        // The page loads its script from js.everypay.gr, so it is given an https origin there.
        webView.loadDataWithBaseURL("https://js.everypay.gr/", getIntent().getStringExtra("everypay_data"),
                "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the page with JSON.stringify of the gateway's response
     * {response, token, uuid, msg: {status, code, message}}.
     */
    @JavascriptInterface
    public void onData(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EveryPayForm everyPayForm = new Gson().fromJson(json, EveryPayForm.class);
                Intent intent = new Intent();
                intent.putExtra("everypay_response", everyPayForm);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
