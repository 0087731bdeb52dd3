/*
 * Bridges a WebView page to seven native services by registering each in the inherited _services
 * map under its own name, and names the ready and actions events the page exchanges.
 */
package com.mirelix.French.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class ReadingApiMediator extends JsApiMediator
{

	@Inject
	ReadingApi _readingApi;

	@Inject
	TransactionApi _transactionApi;

	@Inject
	DialogApi _dialogApi;
	
	@Inject
	DeviceApi _deviceApi;
	
	@Inject
	ConfigurationApi _configurationApi;
	
	@Inject
	AnalyticsApi _analyticsApi;

	@Inject
	FolioDataApi _folioDataApi;
	
	public ReadingApiMediator(WebView webView)
	{
		super(webView);

		// These calls read the injected fields right after the superclass constructor, so the
		// fields must already be filled at this point or getName() would fail on null.
		_services.put(_readingApi.getName(), _readingApi);
		_services.put(_transactionApi.getName(), _transactionApi);
		_services.put(_dialogApi.getName(), _dialogApi);
		_services.put(_deviceApi.getName(), _deviceApi);
		_services.put(_configurationApi.getName(), _configurationApi);
		_services.put(_analyticsApi.getName(), _analyticsApi);
		_services.put(_folioDataApi.getName(), _folioDataApi);
	}

	@Override
	protected String getJsApiReadyEventType()
	{
		return "ReadingAPIReady";
	}

	@Override
	protected String getJsApiActionsEventType()
	{
		return "ReadingAPIActions";
	}
}
