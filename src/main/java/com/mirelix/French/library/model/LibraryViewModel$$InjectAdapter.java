/*
 * Builds LibraryViewModel instances for Dagger's linker and fills in their injected fields. The
 * attach method resolves one binding per dependency by key. The getDependencies method reports the
 * two constructor bindings as needed by get and the five field bindings as needed by member
 * injection. The get method constructs the object from the two constructor values and then calls
 * injectMembers, which assigns the five package-private fields. The attach method must run before
 * any other method, because the binding fields stay null until then.
 */
package com.mirelix.French.library.model;

import com.mirelix.French.configuration.SettingsService;
import com.mirelix.French.library.operation.OperationManager;
import com.mirelix.French.signal.SignalFactory;
import com.mirelix.French.utils.RenditionUtils;
import com.mirelix.French.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding Binding} for {@link LibraryViewModel} to support dependency injection
 */
public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel> implements MembersInjector<LibraryViewModel>, Provider<LibraryViewModel>
{
	private Binding<SignalFactory> parameter_signalFactory;

	private Binding<LibraryModel> parameter_libraryModel;

	private Binding<LibraryModel> field__libraryModel;

	private Binding<BackgroundExecutor> field__executor;

	private Binding<RenditionUtils> field__renditionUtils;

	private Binding<SettingsService> field__settingsService;

	private Binding<OperationManager> field__operationManager;

	public LibraryViewModel$$InjectAdapter()
	{
		// The first key lets the object be provided and the second lets members be injected into
		// an existing instance. The true flag marks the binding as a singleton, matching the
		// @Singleton annotation on the class.
		super("com.mirelix.French.library.model.LibraryViewModel", "members/com.mirelix.French.library.model.LibraryViewModel", true, LibraryViewModel.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.mirelix.French.signal.SignalFactory", LibraryViewModel.class);
		// The LibraryModel key is requested twice, once for the constructor argument and once for
		// the _libraryModel field, so each use holds its own binding reference.
		parameter_libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.mirelix.French.library.model.LibraryModel", LibraryViewModel.class);
		field__libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.mirelix.French.library.model.LibraryModel", LibraryViewModel.class);
		field__executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.mirelix.French.utils.concurrent.BackgroundExecutor", LibraryViewModel.class);
		field__renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.mirelix.French.utils.RenditionUtils", LibraryViewModel.class);
		field__settingsService = (Binding<SettingsService>) linker.requestBinding("com.mirelix.French.configuration.SettingsService", LibraryViewModel.class);
		field__operationManager = (Binding<OperationManager>) linker.requestBinding("com.mirelix.French.library.operation.OperationManager", LibraryViewModel.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		getBindings.add(parameter_signalFactory);
		getBindings.add(parameter_libraryModel);
		injectMembersBindings.add(field__libraryModel);
		injectMembersBindings.add(field__executor);
		injectMembersBindings.add(field__renditionUtils);
		injectMembersBindings.add(field__settingsService);
		injectMembersBindings.add(field__operationManager);
	}

	@Override
	public LibraryViewModel get()
	{
		// The LibraryViewModel constructor itself calls the application graph's inject(this) and
		// already reads _operationManager. The injectMembers call that follows therefore assigns
		// the same five fields a second time.
		LibraryViewModel result = new LibraryViewModel(parameter_signalFactory.get(), parameter_libraryModel.get());
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(LibraryViewModel object) 
	{
		object._libraryModel = field__libraryModel.get();
		object._executor = field__executor.get();
		object._renditionUtils = field__renditionUtils.get();
		object._settingsService = field__settingsService.get();
		object._operationManager = field__operationManager.get();
	}
}
