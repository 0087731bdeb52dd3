/*
 * Declares the application's Dagger module. The injects list names the types the graph may
 * members-inject or hand out, and staticInjections marks BitmapFactory for injectStatics. Context
 * resolves to the MainApplication passed in, and AuthenticationProvider resolves to the
 * EntitlementService itself, kept as a singleton. The adapter reads both lists from this
 * annotation, but any new @Provides method also needs a matching binding in the adapter's
 * getBindings.
 */
package com.mirelix.French;

import android.content.Context;

import com.mirelix.French.auth.AuthenticationProvider;
import com.mirelix.French.content.overlays.binding.OverlayActionTasks;
import com.mirelix.French.entitlement.EntitlementService;
import com.mirelix.French.folioview.FolioActivity;
import com.mirelix.French.folioview.model.FolioViewModel;
import com.mirelix.French.image.BitmapFactory;
import com.mirelix.French.jsapi.LibraryApiMediator;
import com.mirelix.French.jsapi.ReadingApiMediator;
import com.mirelix.French.library.CoverGridView;
import com.mirelix.French.library.CoverView;
import com.mirelix.French.library.preview.FolioPreviewProvider;
import com.mirelix.French.library.settings.SettingsActivity;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.library.model.LibraryViewModel;
import com.mirelix.French.library.operation.ArticleParse;
import com.mirelix.French.library.operation.OperationManager;
import com.mirelix.French.library.operation.FolioArchive;
import com.mirelix.French.library.operation.FolioDownload;
import com.mirelix.French.library.operation.LibraryUpdate;
import com.mirelix.French.library.operation.SignOut;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The application's object graph. Every class that injects itself, or is taken from the graph,
 * is listed in injects. Loaded through the hand-written ApplicationModule$$ModuleAdapter.
 */
@Module(
		injects = {
				LibraryViewModel.class,
				CoverGridView.class,
				LibraryActivity.class,
				CoverView.class,
				FolioPreviewProvider.class,
				SettingsActivity.class,
				LibraryApiMediator.class,
				ReadingApiMediator.class,
				BitmapFactory.class,
				OverlayActionTasks.OpenLinkActionTask.class,
				OverlayActionTasks.ParallelActionTask.class,
				ArticleParse.class,
				FolioActivity.class,
				FolioViewModel.class,
				OperationManager.class,
				SignOut.class,
				LibraryUpdate.class,
				FolioDownload.class,
				FolioArchive.class,
				EntitlementService.class,
				LibraryModel.class,
		},
		staticInjections = BitmapFactory.class
)
public class ApplicationModule
{
	// Held for the graph's lifetime, because the graph keeps this module instance.
	private final MainApplication _application;

	public ApplicationModule(MainApplication application)
	{
		_application = application;
	}

	@Provides
	Context provideContext()
	{
		// Returns the application rather than an activity, so an injected Context is not tied to
		// any screen.
		return _application;
	}

	@Provides
	@Singleton
	AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService)
	{
		// Code that asks for an AuthenticationProvider therefore gets the entitlement service and
		// sees its sign-in state and signal.
		return entitlementService;
	}
}
