/*
 * Supplies Dagger with a members-only binding for JsApiMediator that fills its injected
 * ThreadUtils field but cannot construct the class. The linker must call attach before
 * injectMembers, because injectMembers reads the binding that attach stores.
 */
package com.mirelix.French.jsapi;

import com.mirelix.French.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} for members-injection-only of {@link com.mirelix.French.jsapi.JsApiMediator}.
 *
 */
public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator>
    implements MembersInjector<JsApiMediator> {
  private Binding<ThreadUtils> _threadUtils;

  public JsApiMediator$$InjectAdapter() {
    // A null provide key with only the members key means the graph can inject an existing mediator
    // but never create one, and false marks the binding as not a singleton.
    super(null, "members/com.mirelix.French.jsapi.JsApiMediator", false, JsApiMediator.class);
  }

  /**
   * Links the binding with its linked bindings.
   */
  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.mirelix.French.utils.concurrent.ThreadUtils", JsApiMediator.class);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(JsApiMediator object) {
    object._threadUtils = _threadUtils.get();
  }

}
