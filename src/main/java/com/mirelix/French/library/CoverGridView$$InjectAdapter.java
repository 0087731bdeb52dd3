/*
 * Fills the four injected fields of an existing CoverGridView, whose constructors pass the view to
 * the application graph for injection. processAttributes reads the settings service and asset
 * utilities right after that call, so all four fields have to be set before injectMembers returns.
 */
package com.mirelix.French.library;

import com.mirelix.French.configuration.SettingsService;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.utils.AssetUtils;
import com.mirelix.French.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding for CoverGridView.
 */
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView>
   implements MembersInjector<CoverGridView> {

	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<LibraryModel> _libraryModel;
	private Binding<AssetUtils> _assetUtils;

	public CoverGridView$$InjectAdapter() {
		// With no provide key the graph can only inject an existing view and never construct one;
		// CoverGridView has no injected constructor for it to use.
		super(null, "members/com.mirelix.French.library.CoverGridView", false, CoverGridView.class);
	}

	/**
	 * The binding's dependencies are linked here. Any reference that is used within the Binding's methods
	 * or any references to other bindings that are required are requested using the Linker.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.mirelix.French.utils.DeviceUtils", CoverGridView.class);

		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.mirelix.French.configuration.SettingsService", CoverGridView.class);
		_libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.mirelix.French.library.model.LibraryModel", CoverGridView.class);
		_assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.mirelix.French.utils.AssetUtils", CoverGridView.class);
	}


	@Override
	public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> dependencies)
	{
		dependencies.add(_deviceUtils);
		dependencies.add(_settingsService);
		dependencies.add(_libraryModel);
		dependencies.add(_assetUtils);
	}


	/**
	 * There is no supertype binding here, unlike the mediator adapters, so only these four fields
	 * are injected.
	 */
	@Override
	public void injectMembers(CoverGridView object)
	{
		object._deviceUtils = _deviceUtils.get();
		object._settingsService = _settingsService.get();
		object._libraryModel = _libraryModel.get();
		object._assetUtils = _assetUtils.get();
	}
}
