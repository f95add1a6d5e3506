package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Mechanism for internal plug-ins to plug into existing build paths in a controlled manner.
 */
public interface IBuildDelegate {
	/**
	 * Performs build validation.
	 *
	 * @param project - {@link IProject} to validate
	 * @param configuration - {@link IConfiguration} for which validation is to be performed
	 *
	 * @return {@link IStatus} declaring build readiness
	 * @throws CoreException if unexpected problems occur
	 */
	IStatus preBuildValidate (IProject project, final IConfiguration configuration) throws CoreException;
	/**
	 * Performs pre-build hooks.
	 *
	 * @param project - {@link IProject} beginning build
	 * @param configuration - {@link IConfiguration} to be built
	 *
	 * @throws CoreException if unexpected problems occur
	 */
	void preBuildHook (IProject project, final IConfiguration configuration) throws CoreException;
	/**
	 * Performs post-build hooks.
	 *
	 * @param project - {@link IProject} finished building
	 * @param configuration - {@link IConfiguration} that was built
	 *
	 * @throws CoreException if unexpected problems occur
	 */
	void postBuildHook (IProject project, final IConfiguration configuration) throws CoreException;
}
