package com.ti.common.project.core.internal.events;

import java.util.List;

import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The interface Project event interceptor allows you to run events or
 * operations when projects events are happening, 
 * such as build or import. The {@link #onProjectImportIntercepted(IProject)} and 
 * {@link #onProjectBuildIntercepted(List, int)} are called while the operation
 * is running, allowing you to run code in the middle of it. The functionality
 * provided by the interceptor is very similar to the 
 * {@link IProjectStateListener}, except it is very limited to 
 * import and build operations only. In addition, the interceptor does
 * not report any events, it only offers the possibility
 * of running custom code when the code is inside an import, or build.
 */
public interface IProjectEventInterceptor {
 /**
  * Called whenever a project is imported into the IDE.  
  * 
  * @param project The project after being imported
  * @throws CoreException an exception to be thrown should a low-level problem occur.
  * @return A message as diagnose from your import, or null if all is OK
  */
 String onProjectImportIntercepted(IProject project) throws CoreException;
 
 
 /**
  * Called whenever a build is run on a project.
  * There is no additional information passed to clients.
  * 
  * @param configurations The list of configurations for the build
  * @param buildType The type of the build. Possible values are 
  * <ul>
  * <li>{@link IncrementalProjectBuilder#INCREMENTAL_BUILD}</li>
  * <li>{@link IncrementalProjectBuilder#FULL_BUILD}</li>
  * <li>{@link IncrementalProjectBuilder#CLEAN_BUILD}</li>
  * </ul>
  * @throws CoreException
  */
   void onProjectBuildIntercepted(List<IBuildConfiguration> configurations, int buildType)
      throws CoreException;
 
}
