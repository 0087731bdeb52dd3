/*
 * Fills the six collaborator fields of OpenLinkActionTask through Dagger's binding protocol.
 * attach asks the linker for one binding per dependency, getDependencies reports those bindings to
 * the graph, and injectMembers copies each binding's instance into the task. attach must run
 * first, because the binding fields stay null until it does.
 */
package com.mirelix.French.content.overlays.binding;

import com.mirelix.French.analytics.TrackerService;
import com.mirelix.French.folioview.controller.NavigationController;
import com.mirelix.French.folioview.model.FolioViewModel;
import com.mirelix.French.utils.ExternalIntentHandler;
import com.mirelix.French.utils.FileUtils;
import com.mirelix.French.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injector for {@link OverlayActionTasks.OpenLinkActionTask}.
 */
public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter
    extends Binding<OverlayActionTasks.OpenLinkActionTask>
    implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  private Binding<NavigationController> _navigationController;
  private Binding<TrackerService> _trackerService;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<FileUtils> _fileUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ThreadUtils> _threadUtils;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // Passes no provide key and a non-singleton flag, so the adapter is registered only under the
    // members key and fills fields of an object that already exists.
    super(null, "members/com.mirelix.French.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names the dependency by its fully qualified class name and gives the task class
    // as the requester, so a failed lookup can be traced to this task.
    _navigationController = (Binding<NavigationController>) linker.<NavigationController>requestBinding("com.mirelix.French.folioview.controller.NavigationController", OverlayActionTasks.OpenLinkActionTask.class);
    _trackerService = (Binding<TrackerService>) linker.<TrackerService>requestBinding("com.mirelix.French.analytics.TrackerService", OverlayActionTasks.OpenLinkActionTask.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.<ExternalIntentHandler>requestBinding("com.mirelix.French.utils.ExternalIntentHandler", OverlayActionTasks.OpenLinkActionTask.class);
    _fileUtils = (Binding<FileUtils>) linker.<FileUtils>requestBinding("com.mirelix.French.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.<FolioViewModel>requestBinding("com.mirelix.French.folioview.model.FolioViewModel", OverlayActionTasks.OpenLinkActionTask.class);
    _threadUtils = (Binding<ThreadUtils>) linker.<ThreadUtils>requestBinding("com.mirelix.French.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set and none into getBindings, since they only fill
    // fields and are never needed to construct the task.
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // Each get() returns what the linked binding supplies; the fields are package-private on the
    // task, which is why the adapter lives in the same package.
    object._navigationController = _navigationController.get();
    object._trackerService = _trackerService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._fileUtils = _fileUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
  }
}
