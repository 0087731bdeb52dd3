/*
 * Builds SettingsApi through its injected constructor and then injects the fields of its
 * JsApiService superclass. It has a type key and implements Provider, so the graph can create
 * instances itself as well as inject existing ones.
 */
package com.mirelix.French.jsapi;

import com.mirelix.French.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for SettingsApi. Also handles injection of its supertype.
 */
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi>
   implements MembersInjector<SettingsApi>, Provider<SettingsApi> {

	private Binding<TrackerService> trackerService;
	private Binding<JsApiService> supertype;

	public SettingsApi$$InjectAdapter() {
		super("com.mirelix.French.jsapi.SettingsApi", "members/com.mirelix.French.jsapi.SettingsApi", false, SettingsApi.class);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		trackerService = (Binding<TrackerService>) linker.requestBinding("com.mirelix.French.analytics.TrackerService", SettingsApi.class);
		supertype = (Binding<JsApiService>) linker.requestBinding("members/com.mirelix.French.jsapi.JsApiService", SettingsApi.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> dependencies)
	{
		// The tracker binding goes in the first set because only get() uses it, while the
		// supertype binding is needed only by injectMembers.
		injectionBindings.add(trackerService);
		dependencies.add(supertype);
	}

	@Override
	public SettingsApi get()
	{
		SettingsApi result = new SettingsApi(trackerService.get());
		// The tracker is passed in first, then superclass field injection runs on the new object
		// before it is returned.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SettingsApi object)
	{
		supertype.injectMembers(object);
	}
}
