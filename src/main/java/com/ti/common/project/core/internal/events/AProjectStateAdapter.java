/*
 * Supplies empty bodies for all eleven IProjectStateListener callbacks, so a subclass overrides
 * only the events it cares about. Each method returns at once and throws nothing, so any event a
 * subclass leaves alone is ignored. The class is abstract but has no abstract methods, so it
 * cannot be instantiated directly.
 */
package com.ti.common.project.core.internal.events;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Abstract implementation for {@link IProjectStateListener}.
 */
public abstract class AProjectStateAdapter implements IProjectStateListener {
  @Override
  public void onProjectCreated(final ICProjectDescription projectDescription) throws CoreException {
    // Dummy
  }

  @Override
  public void onProjectImported(final ICProjectDescription projectDescription) throws CoreException {
    // Dummy
  }

  @Override
  public void onProjectLoaded(final ICProjectDescription projectDescription) throws CoreException {
    // Dummy
  }

  @Override
  public void onProjectUnloaded(final IProject project) throws CoreException {
    // Dummy
  }

  /**
   * Paired with onProjectBuild_Post for the same build type, so a subclass that sets state up here
   * should also override the post hook to release it.
   */
  @Override
  public void onProjectBuild_Pre(final ICProjectDescription projectDescription, final int buildType)
      throws CoreException {
    // Dummy
  }

  @Override
  public void onProjectBuild_Post(final ICProjectDescription projectDescription, final int buildType)
      throws CoreException {
    // Dummy
  }

  @Override
  public void onConfigurationModified(final ICProjectDescription projectDescription,
      final ICConfigurationDescription configuration) throws CoreException {
    // Dummy
  }

  /**
   * Both the new and the previous active configuration arrive together, so an override can compare
   * them without keeping its own record.
   */
  @Override
  public void onActiveConfigurationChanged(final ICProjectDescription projectDescription,
      final ICConfigurationDescription newConfiguration, final ICConfigurationDescription previousConfiguration)
      throws CoreException {
    // Dummy
  }

  @Override
  public void onFileAdded(final IFile file, final IProject project) throws CoreException {
    // Dummy
  }

  @Override
  public void onFileRemoved(final IFile file, final IProject project) throws CoreException {
    // Dummy
  }

  /**
   * An override should match eventId, for example against EVENT__BUILD_OPTIONS_CHANGED, and handle
   * a null project for events not tied to a project.
   */
  @Override
  public void onCustomEvent(final String eventId, final IProject project) throws CoreException {
    // Dummy
  }
}
