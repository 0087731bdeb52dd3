/*
 * Dagger binding that constructs ReadingApi with the graph's FolioViewModel and then injects the
 * fields inherited from FolioApiService. The true flag makes it a singleton, matching the class's
 * annotation, so all mediators share one ReadingApi.
 */
package com.mirelix.French.jsapi;

import com.mirelix.French.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation which uses
 * constructor injection for {@link com.mirelix.French.jsapi.ReadingApi}.
 *
 */
public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi>
    implements MembersInjector<ReadingApi>, Provider<ReadingApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioApiService> supertype;

  public ReadingApi$$InjectAdapter() {
    super("com.mirelix.French.jsapi.ReadingApi", "members/com.mirelix.French.jsapi.ReadingApi", true, ReadingApi.class);
  }

  /**
   * Links the binding with its linked bindings.
   */
  @Override
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.mirelix.French.folioview.model.FolioViewModel", ReadingApi.class);
    // Requested by its members key, so this binding only injects FolioApiService's fields into an
    // existing object and never builds one.
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.mirelix.French.jsapi.FolioApiService", ReadingApi.class, false, true);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ReadingApi get() {
    // Construction comes first and field injection second, so the constructor cannot rely on the
    // inherited injected fields.
    ReadingApi result = new ReadingApi(folioViewModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReadingApi object) {
    supertype.injectMembers(object);
  }

}
