/*
 * Lets the dependency graph fill a ReadingApiMediator's seven service fields and then those of its
 * JsApiMediator superclass. attach resolves each dependency by key through the linker,
 * getDependencies reports the bindings so the graph can check them, and injectMembers copies each
 * binding's value into the matching package-private field. It offers no way to construct the
 * object, so the mediator has to be built with its WebView elsewhere and then handed in for
 * injection.
 */
package com.mirelix.French.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding for ReadingApiMediator. Also handles injection of its supertype.
 */
public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator>
   implements MembersInjector<ReadingApiMediator> {

	/**
	 * Each field holds the resolved binding for one service and stays null until attach runs, so
	 * injectMembers may only be called after linking.
	 */
	private Binding<TransactionApi> _transactionApi;
	private Binding<DialogApi> _dialogApi;
	private Binding<DeviceApi> _deviceApi;
	private Binding<ConfigurationApi> _configurationApi;
	private Binding<AnalyticsApi> _analyticsApi;
	private Binding<ReadingApi> _readingApi;
	private Binding<FolioDataApi> _folioDataApi;
	private Binding<JsApiMediator> supertype;

	public ReadingApiMediator$$InjectAdapter() {
		// The null provide key makes this a members-only binding for an existing instance, looked
		// up by its members/ key; false marks it as not a singleton.
		super(null, "members/com.mirelix.French.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
	}

	/**
	 * The binding's dependencies are linked here. Any reference that is used within the Binding's methods
	 * or any references to other bindings that are required are requested using the Linker.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		_transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.mirelix.French.jsapi.TransactionApi", ReadingApiMediator.class);
		_dialogApi = (Binding<DialogApi>) linker.requestBinding("com.mirelix.French.jsapi.DialogApi", ReadingApiMediator.class);
		_deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.mirelix.French.jsapi.DeviceApi", ReadingApiMediator.class);
		_configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.mirelix.French.jsapi.ConfigurationApi", ReadingApiMediator.class);
		_analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.mirelix.French.jsapi.AnalyticsApi", ReadingApiMediator.class);
		_readingApi = (Binding<ReadingApi>) linker.requestBinding("com.mirelix.French.jsapi.ReadingApi", ReadingApiMediator.class);
		_folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.mirelix.French.jsapi.FolioDataApi", ReadingApiMediator.class);
		// The superclass is requested by its members/ key, not its type key, so only its field
		// injection is asked for and not a way to build it.
		supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.mirelix.French.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
	}


	@Override
	public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> dependencies)
	{
		dependencies.add(_transactionApi);
		dependencies.add(_dialogApi);
		dependencies.add(_deviceApi);
		dependencies.add(_configurationApi);
		dependencies.add(_analyticsApi);
		dependencies.add(_readingApi);
		dependencies.add(_folioDataApi);
		dependencies.add(supertype);
	}


	@Override
	public void injectMembers(ReadingApiMediator object)
	{
		object._transactionApi = _transactionApi.get();
		object._dialogApi = _dialogApi.get();
		object._deviceApi = _deviceApi.get();
		object._configurationApi = _configurationApi.get();
		object._analyticsApi = _analyticsApi.get();
		object._readingApi = _readingApi.get();
		object._folioDataApi = _folioDataApi.get();
		// This runs after the subclass fields are set, so JsApiMediator's own injected fields are
		// filled last.
		supertype.injectMembers(object);
	}
}
