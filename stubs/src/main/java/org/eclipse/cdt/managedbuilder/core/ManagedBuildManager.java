/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/** Keeps the managed projects and the managed side of each configuration. */
public class ManagedBuildManager {
	private static final Map<IResource, IManagedProject> managedProjects = new ConcurrentHashMap<>();
	private static final Map<String, IConfiguration> configurations = new ConcurrentHashMap<>();

	/** Makes the project a managed one, of the given type (null: none). */
	public static IManagedProject createManagedProject(IResource owner, IProjectType type) {
		IManagedProject managedProject = () -> type;
		managedProjects.put(owner, managedProject);
		return managedProject;
	}

	/** @return the project's managed build information, or null for a project that is not managed */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		IManagedProject managedProject = managedProjects.get(resource.getProject());
		return managedProject == null ? null : () -> managedProject;
	}

	/** @return the managed configuration behind a configuration description */
	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description) {
		IProject project = description.getProjectDescription().getProject();
		return configurations.computeIfAbsent(project.getName() + '/' + description.getId(),
			key -> new Configuration(project, description.getName()));
	}

	/**
	 * Brings the managed settings of the configurations (null: all) into the core settings. The
	 * stand-in keeps no managed settings apart from the core ones, so there is nothing to bring.
	 */
	public static void updateCoreSettings(IProject project, IConfiguration[] configurations, boolean avoidSerialization) {
		// nothing kept apart
	}

	/* A configuration builds an artifact named after its project, with no extension until one is set. */
	private static class Configuration implements IConfiguration {
		private final IProject project;
		private final String name;
		private String artifactExtension = ""; //$NON-NLS-1$

		Configuration(IProject project, String name) {
			this.project = project;
			this.name = name;
		}

		@Override
		public IResource getOwner() {
			return project;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getArtifactName() {
			return project.getName();
		}

		@Override
		public String getArtifactExtension() {
			return artifactExtension;
		}

		@Override
		public void setArtifactExtension(String extension) {
			artifactExtension = extension;
		}
	}
}
