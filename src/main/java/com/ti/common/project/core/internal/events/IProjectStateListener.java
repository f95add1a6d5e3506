package com.ti.common.project.core.internal.events;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Interface implemented by clients desiring event notification on project
 * state changes.
 */
public interface IProjectStateListener {
  /**
   * Identifier passed as eventId to onCustomEvent when build options change. Listeners compare
   * against this constant, so changing its text breaks every listener that matches on it, even
   * though the compiler will not report it.
   */
  public static final String EVENT__BUILD_OPTIONS_CHANGED = "BUILD_OPTIONS_CHANGED";//$NON-NLS-1$


  /**
   * Called whenever a project is created.
   * 
   * @param projectDescription description for the CDT project
   * @exception CoreException if this method fails. Reasons include:
   * <ul>
   * <li> An internal error occurs while receiving the notification </li>
   * </ul>
   */
  public void onProjectCreated(ICProjectDescription projectDescription) throws CoreException;

  /**
   * Called whenever a project is imported into the IDE.  
   * 
   * @param projectDescription description for the CDT project
   * @exception CoreException if this method fails. Reasons include:
   * <ul>
   * <li> An internal error occurs while receiving the notification </li>
   * </ul>
   */
  public void onProjectImported(ICProjectDescription projectDescription) throws CoreException;  

  /**
   * Called whenever a CCS project is loaded into the IDE.
   * 
   * @param projectDescription
   *            the description ICProjectDescription for the CCS project being
   *            loaded
   * @exception CoreException
   *              if this method fails. Reasons include:
   *              <ul>
   *              <li>An internal error occurs while receiving the
   *              notification</li>
   *              </ul>
   */
  public void onProjectLoaded(ICProjectDescription projectDescription) throws CoreException;
  

  /**
   * Called whenever a CCS project is unloaded from the IDE. Only the
   * IProject of the unloaded project is passed.
   * 
   * @param project the IProject for the CCS project just unloaded.
   * @exception CoreException
   *              if this method fails. Reasons include:
   *              <ul>
   *              <li>An internal error occurs while receiving the
   *              notification</li>
   *              </ul>
   */
  public void onProjectUnloaded(IProject project) throws CoreException;


  /**
   * Called whenever a build is started on a CCS project.
   * 
   * @param projectDescription
   *            the ICProjectDescription for the CCS project
   *            being built
   * @param buildType
   *          The type of the build. Possible values are 
   *          <ul>
   *          <li>{@link IncrementalProjectBuilder#INCREMENTAL_BUILD}</li>
   *          <li>{@link IncrementalProjectBuilder#FULL_BUILD}</li>
   *          <li>{@link IncrementalProjectBuilder#CLEAN_BUILD}</li>
   *          </ul> 
   * @exception CoreException
   *              if this method fails. Reasons include:
   *              <ul>
   *              <li>An internal error occurs while receiving the
   *              notification</li>
   *              </ul>
   */
  public void onProjectBuild_Pre(ICProjectDescription projectDescription, int buildType)
      throws CoreException;

  
  /**
   * Called whenever a CCS project is built and finished.
   * This is the opposite call to {@link #onProjectBuild_Pre(ICProjectDescription, int)
   * onProjectBuild_Pre(ICProjectDescription, int)}.
   * 
   * @param projectDescription
   *          the ICProjectDescription for the CCS project
   *          being built
   * @param buildType
   *          The type of the build. Possible values are 
   *          <ul>
   *          <li>{@link IncrementalProjectBuilder#INCREMENTAL_BUILD}</li>
   *          <li>{@link IncrementalProjectBuilder#FULL_BUILD}</li>
   *          <li>{@link IncrementalProjectBuilder#CLEAN_BUILD}</li>
   *          </ul> 
   * @throws CoreException
   */
  public void onProjectBuild_Post(ICProjectDescription projectDescription, int buildType) 
      throws CoreException;

  /**
   * Called whenever a configuration of a CCS project is modified.
   * 
   * @param projectDescription
   *            the ICProjectDescription for the CCS project being
   *            modified
   * @param configuration
   *          the configuration description being fired from
   * @exception CoreException
   *              if this method fails. Reasons include:
   *              <ul>
   *              <li>An internal error occurs while receiving the
   *              notification</li>
   *              </ul>
   */
  public void onConfigurationModified(ICProjectDescription projectDescription, 
      ICConfigurationDescription configuration) throws CoreException;

  /**
   * Called whenever an active configuration change happens.
   * 
   * @param projectDescription
   *            the ProjectDescription for the CCS project being
   *            modified
   * @param newconfiguration
   *            the new active configuration description
   * @param previousConfiguration
   *            the previous active configuration description
   * @exception CoreException
   *              if this method fails. Reasons include:
   *              <ul>
   *              <li>An internal error occurs while receiving the
   *              notification</li>
   *              </ul>
   */
  public void onActiveConfigurationChanged(ICProjectDescription projectDescription,
      ICConfigurationDescription newconfiguration, ICConfigurationDescription previousConfiguration)
      throws CoreException;


  /**
   * Called whenever a file is added to an open CCS project.
   * 
   * @param item
   *            the IFile being added
   * @param project
   *            the IProject the operation is taking place on
   * @exception CoreException
   *            if this method fails. Reasons include:
   *            <ul>
   *            <li>An internal error occurs while receiving the notification</li>
   *            </ul>
   */
  public void onFileAdded(IFile item, IProject project) throws CoreException;

  /**
   * Called whenever a file is removed from an open CCS project.
   * 
   * @param item
   *            the IFile being removed
   * @param project
   *            the IProject the operation is taking place on
   * @exception CoreException
   *            if this method fails. Reasons include:
   *            <ul>
   *            <li>An internal error occurs while receiving the notification</li>
   *            </ul>
   */
  public void onFileRemoved(IFile item, IProject project) throws CoreException;
  
  /**
   * Called when a custom event is published by clients.
   * 
   * @param eventId the ID for custom event
   * @param project an IProject object, or NULL if the event is not
   * regarding a project
   * @exception CoreException if this method fails. Reasons include:
   * <ul>
   *   <li>An internal error occurs while receiving the notification</li>
   * </ul>
   */
  public void onCustomEvent(String eventId, IProject project) throws CoreException;
}
