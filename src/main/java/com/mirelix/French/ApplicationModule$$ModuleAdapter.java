/*
 * Registers ApplicationModule's two provider methods with Dagger's runtime graph. The constructor
 * reads the injects and staticInjections lists from the module's own @Module annotation, so
 * editing that annotation is enough to change them. getBindings adds one ProvidesBinding per
 * provider method, keyed by the provided type's full name, and each binding's get() calls back
 * into the module instance. The AuthenticationProvider binding needs its attach() call from the
 * Linker before get(), because attach() fills in the EntitlementService binding it depends on.
 */
package com.mirelix.French;

import android.content.Context;

import com.mirelix.French.auth.AuthenticationProvider;
import com.mirelix.French.entitlement.EntitlementService;

import dagger.Module;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * Written by hand in the form Dagger's code generator gives, since no generator runs here. The
 * injectable types are read from ApplicationModule's own @Module annotation.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule>
{
	public ApplicationModule$$ModuleAdapter()
	{
		// If ApplicationModule loses its @Module annotation, getAnnotation returns null and this
		// constructor throws a NullPointerException.
		super(ApplicationModule.class, injectableTypes(), ApplicationModule.class.getAnnotation(Module.class).staticInjections(),
				false, new Class<?>[0], true, false);
	}

	private static String[] injectableTypes()
	{
		Class<?>[] injects = ApplicationModule.class.getAnnotation(Module.class).injects();
		String[] keys = new String[injects.length];
		for (int i = 0; i < injects.length; i++)
		{
			// Members-injection keys take the "members/" prefix, so LibraryActivity becomes
			// "members/com.mirelix.French.LibraryActivity".
			keys[i] = "members/" + injects[i].getName();
		}
		return keys;
	}

	@Override
	public void getBindings(BindingsGroup bindings, ApplicationModule module)
	{
		// Each key must match the provided type's full name exactly, because requestBinding
		// elsewhere looks types up by that string.
		bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
		bindings.contributeProvidesBinding("com.mirelix.French.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
	}

	public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
	{
		private final ApplicationModule module;

		public ProvideContextProvidesAdapter(ApplicationModule module)
		{
			// NOT_SINGLETON means each get() calls provideContext again, which returns the same
			// application object every time.
			super("android.content.Context", NOT_SINGLETON, "com.mirelix.French.ApplicationModule", "provideContext");
			this.module = module;
			setLibrary(false);
		}

		@Override
		public Context get()
		{
			return module.provideContext();
		}
	}

	public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider>
	{
		private final ApplicationModule module;
		private Binding<EntitlementService> entitlementService;

		public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module)
		{
			// IS_SINGLETON matches the @Singleton on provideAuthenticationProvider, so the graph
			// keeps the first result and hands that out afterwards.
			super("com.mirelix.French.auth.AuthenticationProvider", IS_SINGLETON, "com.mirelix.French.ApplicationModule", "provideAuthenticationProvider");
			this.module = module;
			setLibrary(false);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void attach(Linker linker)
		{
			// Until this runs, entitlementService is null and get() would throw.
			entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.mirelix.French.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
		{
			// Reporting the dependency lets the graph check, while linking, that an
			// EntitlementService binding exists.
			getBindings.add(entitlementService);
		}

		@Override
		public AuthenticationProvider get()
		{
			// Resolves the EntitlementService first, then passes it through the module method,
			// which returns it unchanged.
			return module.provideAuthenticationProvider(entitlementService.get());
		}
	}
}
