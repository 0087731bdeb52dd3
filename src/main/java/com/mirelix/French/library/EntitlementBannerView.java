package com.mirelix.French.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.mirelix.French.jsapi.LibraryApiMediator;
import com.mirelix.French.utils.AssetUtils;

/**
 * The library page shown above the covers. Its JavaScript reaches the app's services through a
 * LibraryApiMediator registered as "dpsBridge".
 */
public class EntitlementBannerView extends WebView
{
	public static final String BRIDGE_NAME = "dpsBridge";
	private static final String BANNER_URL = "file:///android_asset/" + AssetUtils.BANNER_PAGE;
	private final LibraryApiMediator _mediator;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public EntitlementBannerView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		getSettings().setJavaScriptEnabled(true);
		_mediator = new LibraryApiMediator(this);
		addJavascriptInterface(_mediator, BRIDGE_NAME);
		loadUrl(BANNER_URL);
	}

	/** The grid calls this when it leaves the window with the library screen. */
	@Override
	public void destroy()
	{
		_mediator.deactivateServices();
		super.destroy();
	}
}
