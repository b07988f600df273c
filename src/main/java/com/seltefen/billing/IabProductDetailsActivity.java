/*
 * Opens a WebView on the first URL of the intent's "ProductDetailsURL" list; with a missing or
 * empty list the view stays blank.
 */
package com.seltefen.billing;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

/**
 * Shows a product's web page: the first entry of the "ProductDetailsURL" list the purchase screen
 * sends. Links on the page open in the same view.
 */
public class IabProductDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        page.setWebViewClient(new WebViewClient());
        setContentView(page);

        ArrayList<String> urls = getIntent().getStringArrayListExtra("ProductDetailsURL");
        if (urls != null && !urls.isEmpty()) {
            page.loadUrl(urls.get(0));
        }
    }
}
