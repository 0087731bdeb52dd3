/*
 * Dagger binding that constructs LibraryApi with the graph's LibraryModel and then injects the
 * fields it inherits from FolioApiService. Because it is a provider as well as a members injector,
 * the graph can create the service itself. The true flag makes the binding a singleton, matching
 * the class's annotation, so all mediators receive the same instance.
 */
package com.mirelix.French.jsapi;

import com.mirelix.French.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation which uses
 * constructor injection for {@link com.mirelix.French.jsapi.LibraryApi}.
 *
 */
public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi>
    implements MembersInjector<LibraryApi>, Provider<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    super("com.mirelix.French.jsapi.LibraryApi", "members/com.mirelix.French.jsapi.LibraryApi", true, LibraryApi.class);
  }

  /**
   * Links the binding with its linked bindings.
   */
  @Override
  public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.mirelix.French.library.model.LibraryModel", LibraryApi.class);
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.mirelix.French.jsapi.FolioApiService", LibraryApi.class, false, true);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(libraryModel);
    // The model is a constructor argument and so is listed among the get dependencies, while the
    // superclass binding only injects fields.
    injectMembersBindings.add(supertype);
  }

  @Override
  public LibraryApi get() {
    LibraryApi result = new LibraryApi(libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryApi object) {
    supertype.injectMembers(object);
  }

}
