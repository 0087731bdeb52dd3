package com.mirelix.French.folioview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser for links opened in the app: shows the intent's data uri, and follows links
 * inside itself.
 */
public class BrowserActivity extends Activity
{
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Relative links of a folio open as file: uris.
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		if (getIntent().getData() != null)
		{
			webView.loadUrl(getIntent().getData().toString());
		}
	}
}
