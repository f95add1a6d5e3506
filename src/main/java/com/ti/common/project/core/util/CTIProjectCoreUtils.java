package com.ti.common.project.core.util;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Answers on projects, their configurations and resources.
 */
public class CTIProjectCoreUtils {
	/** @return the configuration's build directory: the project's location, then the configuration's name */
	public static IPath getBuildDirectory(final IConfiguration configuration) {
		// A project at /ws/Demo with configuration Debug gives /ws/Demo/Debug.
		return configuration.getOwner().getProject().getLocation().append(configuration.getName());
	}

	/** @return the build artifact in the build directory: its name, then {@code .} and its extension if it has one */
	public static IPath getBuildArtifactLocation(final IConfiguration configuration) {
		// With artifact "Demo" and extension "out" the result is /ws/Demo/Debug/Demo.out. A null
		// or empty extension adds no dot.
		String fileName = configuration.getArtifactName();
		final String extension = configuration.getArtifactExtension();
		if (extension != null && !extension.isEmpty()) {
			fileName += '.' + extension;
		}
		return getBuildDirectory(configuration).append(fileName);
	}

	/** @return the managed build part of the project, or {@code null} if it is not a managed project */
	public static IManagedProject getManagedProject(final IProject project) {
		final IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		// Returns null for a project without managed build info.
		return buildInfo == null ? null : buildInfo.getManagedProject();
	}

	/** @return whether the resource is generated (derived), by a build for example */
	public static boolean isGeneratedResource(final IResource resource) {
		return resource.isDerived();
	}

	/** @return whether the resource is excluded from the build in its project's active configuration */
	public static boolean isExcludedFromBuild(final IResource resource) {
		final ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(resource.getProject());
		// A project without a CDT description counts as not excluded. With exactPath false the
		// nearest enclosing resource description is used, so files inside an excluded folder count
		// as excluded.
		return projectDescription != null && projectDescription.getActiveConfiguration()
					.getResourceDescription(resource.getProjectRelativePath(), false).isExcluded();
	}
}
