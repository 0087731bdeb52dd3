/*
 * Wires the six injected fields of SignOut into the runtime dependency graph. attach looks up one
 * binding per dependency, plus the members binding of the Operation superclass. getDependencies
 * reports all seven so the linker can check the graph, and get builds a SignOut and fills it
 * through injectMembers. attach must run before get or injectMembers, because both read the
 * bindings it stores.
 */
package com.mirelix.French.library.operation;

import com.mirelix.French.auth.AuthenticationProvider;
import com.mirelix.French.configuration.SettingsService;
import com.mirelix.French.entitlement.EntitlementService;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.persistence.PersistenceManager;
import com.mirelix.French.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that understands how to inject fields into {@link SignOut}.
 */
public final class SignOut$$InjectAdapter extends Binding<SignOut> implements MembersInjector<SignOut>, Provider<SignOut> {
  /**
   * Each field holds the linked binding for the SignOut field of the same name, and all of them
   * stay null until attach runs.
   */
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<EntitlementService> _entitlementService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SettingsService> _settingsService;
  /**
   * Members binding of Operation, requested under the "members/" key so that Operation's own
   * injected fields are filled as well.
   */
  private Binding<Operation> supertype;

  public SignOut$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so every get call builds a new SignOut.
    super("com.mirelix.French.library.operation.SignOut", "members/com.mirelix.French.library.operation.SignOut", false, SignOut.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.mirelix.French.auth.AuthenticationProvider", SignOut.class);
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.mirelix.French.entitlement.EntitlementService", SignOut.class);
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("com.mirelix.French.library.model.LibraryModel", SignOut.class);
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.mirelix.French.utils.NetworkUtils", SignOut.class);
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.mirelix.French.persistence.PersistenceManager", SignOut.class);
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.mirelix.French.configuration.SettingsService", SignOut.class);
    // The two extra flags relax this lookup so that Operation is not required to have injectable
    // members of its own.
    supertype = (Binding<Operation>)linker.requestBinding("members/com.mirelix.French.library.operation.Operation", SignOut.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into injectMembersBindings rather than getBindings because they are used only
    // for field injection, since the constructor takes no arguments.
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public SignOut get() {
    // The constructor is protected, and this adapter can call it only because it sits in the same
    // package.
    SignOut result = new SignOut();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@link javax.inject.Inject} annotated fields in the given instance,
   * satisfying the dependencies of all jsr330 bindings known to the factory.
   */
  @Override
  public void injectMembers(SignOut object) {
    object._authenticationProvider = _authenticationProvider.get();
    object._entitlementService = _entitlementService.get();
    object._libraryModel = _libraryModel.get();
    object._networkUtils = _networkUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._settingsService = _settingsService.get();
    // Superclass members are injected last, after the fields of SignOut itself are set.
    supertype.injectMembers(object);
  }
}
