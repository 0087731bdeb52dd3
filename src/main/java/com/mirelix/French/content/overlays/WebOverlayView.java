package com.mirelix.French.content.overlays;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirelix.French.foliomodel.Overlay;
import com.mirelix.French.jsapi.ReadingApiMediator;
import com.mirelix.French.library.EntitlementBannerView;
import com.mirelix.French.model.Article;

/**
 * Web content of an article: loads the overlay's HTML asset, joined to the app through the
 * reading bridge under the same name as the library page's bridge.
 */
public class WebOverlayView extends WebView implements IOverlayView
{
	private final Article _article;
	private final ReadingApiMediator _mediator;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public WebOverlayView(Context context, Article article, Overlay overlay)
	{
		super(context);
		_article = article;

		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		setWebViewClient(new WebViewClient());
		_mediator = new ReadingApiMediator(this);
		addJavascriptInterface(_mediator, EntitlementBannerView.BRIDGE_NAME);

		if (!overlay.assets.isEmpty())
		{
			loadUrl(overlay.assets.get(0).uri.toString());
		}
	}

	/** The page leaves the window with its article view, when the reader moves off the article. */
	@Override
	protected void onDetachedFromWindow()
	{
		_mediator.deactivateServices();
		super.onDetachedFromWindow();
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}
}
