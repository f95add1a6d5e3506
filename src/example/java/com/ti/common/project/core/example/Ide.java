package com.ti.common.project.core.example;

import java.io.ByteArrayInputStream;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The IDE user's part, run inside the host: creating C/C++ projects, adding files, building, switching
 * configurations. Auto-building is off, so only the builds asked for run; the workspace still sends build notifications
 * (kind AUTO_BUILD) from a job of its own a moment after each change, which take the changes that no build took yet.
 */
public final class Ide {
	public static final IWorkspace WORKSPACE = ResourcesPlugin.getWorkspace();

	static {
		final IWorkspaceDescription description = WORKSPACE.getDescription();
		description.setAutoBuilding(false);
		try {
			WORKSPACE.setDescription(description);
		} catch (final CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates a C/C++ project with the named configurations, the first one active, in one workspace operation. */
	public static IProject createCProject(final String name, final String... configurations) throws CoreException {
		final IProject project = WORKSPACE.getRoot().getProject(name);
		// One workspace operation, so the creation, the nature and the CDT description reach
		// listeners as a single change.
		WORKSPACE.run(monitor -> {
			project.create(null);
			project.open(null);
			addCNature(project);
			final ICProjectDescription description = CoreModel.getDefault().createProjectDescription(project, false);
			for (final String configuration : configurations) {
				// The id is the project name, a dot and the configuration: "Demo" and "Debug" give
				// "Demo.Debug".
				description.createConfiguration(name + '.' + configuration, configuration);
			}
			CoreModel.getDefault().setProjectDescription(project, description);
		}, null);
		return project;
	}

	public static void addCNature(final IProject project) throws CoreException {
		final IProjectDescription description = project.getDescription();
		// Replaces every nature the project had with the C nature alone.
		description.setNatureIds(new String[] { CProjectNature.C_NATURE_ID });
		project.setDescription(description, null);
	}

	public static IFile addFile(final IProject project, final String name) throws CoreException {
		final IFile file = project.getFile(name);
		// Creates the file with empty content. It fails if the file already exists.
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		return file;
	}

	public static void build() throws CoreException {
		WORKSPACE.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
	}

	/**
	 * Runs the steps holding the whole workspace, so that its build notifications wait until they are done (each change
	 * still sends its POST_CHANGE at its end): for steps, such as loading a project's description, that must come before
	 * the next build notification.
	 */
	public static void beforeBuildNotifications(final ICoreRunnable steps) throws CoreException {
		// The rule is on the root, so every workspace change and build notification waits.
		// beginRule and endRule must pair on this thread, hence the finally.
		Job.getJobManager().beginRule(WORKSPACE.getRoot(), null);
		try {
			steps.run(null);
		} finally {
			Job.getJobManager().endRule(WORKSPACE.getRoot());
		}
	}

	public static void setActiveConfiguration(final IProject project, final String name) throws CoreException {
		// A writable copy; nothing changes until it is set back.
		final ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, true);
		description.setActiveConfiguration(description.getConfigurationByName(name));
		CoreModel.getDefault().setProjectDescription(project, description);
	}
}
