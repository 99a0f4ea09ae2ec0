/*
 * Shows the chat page in the layout's WebView with JavaScript on, then requests a banner ad into
 * the layout's AdView, both while the activity is being created.
 */
package com.syvatra.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The chat page, loaded in a WebView from the chat_url string.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getResources().getString(R.string.chat_url));

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
	}
}
