/*
 * Supplies the single BackgroundExecutor field of ParallelActionTask: attach looks up the binding
 * by class name, getDependencies reports it as a members-injection dependency, and injectMembers
 * assigns its instance, so attach must run before the other two.
 */
package com.mirelix.French.content.overlays.binding;

import com.mirelix.French.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link OverlayActionTasks.ParallelActionTask}.
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter
    extends Binding<OverlayActionTasks.ParallelActionTask>
    implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    super(null, "members/com.mirelix.French.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.mirelix.French.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // Called from the task's constructor through the application graph, before the task ever runs
    // its actions on this executor.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
