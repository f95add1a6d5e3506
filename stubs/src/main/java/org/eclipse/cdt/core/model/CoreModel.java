/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.core.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Keeps the C/C++ project descriptions. A description is loaded (LOADED) when it is first asked
 * for after the project was opened; a project that has none yet gets a default configuration.
 * Applying one fires ABOUT_TO_APPLY and APPLIED, and keeps it as the project's description.
 */
public class CoreModel {
	private static final String DEFAULT_CONFIGURATION = "org.eclipse.cdt.core.default.config."; //$NON-NLS-1$
	private static final CoreModel INSTANCE = new CoreModel();

	private final AtomicInteger defaults = new AtomicInteger();
	private final Map<ICProjectDescriptionListener, Integer> listeners = new ConcurrentHashMap<>();
	private final Map<IProject, Description> stored = new ConcurrentHashMap<>();
	private final Set<IProject> loaded = ConcurrentHashMap.newKeySet();

	private CoreModel() {
		// a closed or deleted project's description is loaded again when next asked for
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> loaded.remove(event.getResource()),
			IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
	}

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
		listeners.put(listener, eventTypes);
	}

	public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
		listeners.remove(listener);
	}

	/** @return the project's description, or null for a project that is not an open C/C++ one */
	public ICProjectDescription getProjectDescription(IProject project) {
		return getProjectDescription(project, false);
	}

	/** @param write whether a copy to change and apply is wanted */
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		if (!isCProject(project)) {
			return null;
		}
		Description description = stored.computeIfAbsent(project, key -> {
			Description created = new Description(key);
			created.createConfiguration(DEFAULT_CONFIGURATION + defaults.incrementAndGet(), "Default"); //$NON-NLS-1$
			return created;
		});
		if (loaded.add(project)) {
			fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.LOADED, project, null, description));
		}
		// A writable copy made here fires no event, whereas CDT tells listeners of a COPY_CREATED
		// event when it hands out a writable description.
		return write ? new Description(description) : description;
	}

	/** @return a new, empty description for the project, or a copy of its own if asked and it has one */
	public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) {
		ICProjectDescription existing = loadIfExists ? getProjectDescription(project, true) : null;
		return existing != null ? existing : new Description(project);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		ICProjectDescription old = getProjectDescription(project);
		if (old == null) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", //$NON-NLS-1$
				project.getName() + " is not an open C/C++ project")); //$NON-NLS-1$
		}
		fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.ABOUT_TO_APPLY, project, old, description));
		stored.put(project, (Description) description);
		fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.APPLIED, project, old, description));
	}

	private static boolean isCProject(IProject project) {
		try {
			return project.isOpen() && project.hasNature(CProjectNature.C_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	private void fire(CProjectDescriptionEvent event) {
		listeners.forEach((listener, eventTypes) -> {
			if ((eventTypes & event.getEventType()) != 0) {
				listener.handleEvent(event);
			}
		});
	}

	private static class Description implements ICProjectDescription {
		private final IProject project;
		private final List<Configuration> configurations = new ArrayList<>();
		private Configuration active;

		Description(IProject project) {
			this.project = project;
		}

		/* A copy to change: its configurations count as unmodified. */
		Description(Description original) {
			this(original.project);
			for (Configuration configuration : original.configurations) {
				Configuration copy = new Configuration(this, configuration);
				configurations.add(copy);
				if (configuration == original.active) {
					active = copy;
				}
			}
		}

		@Override
		public IProject getProject() {
			return project;
		}

		@Override
		public ICConfigurationDescription[] getConfigurations() {
			return configurations.toArray(new ICConfigurationDescription[0]);
		}

		@Override
		public ICConfigurationDescription getActiveConfiguration() {
			return active;
		}

		@Override
		public void setActiveConfiguration(ICConfigurationDescription configuration) {
			active = (Configuration) configuration;
		}

		@Override
		public ICConfigurationDescription getConfigurationByName(String name) {
			return configurations.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
		}

		@Override
		public ICConfigurationDescription createConfiguration(String id, String name) {
			Configuration configuration = new Configuration(this, id, name, new HashSet<>());
			configuration.modified = true;
			configurations.add(configuration);
			if (active == null) {
				active = configuration;
			}
			return configuration;
		}
	}

	private static class Configuration implements ICConfigurationDescription {
		private final Description owner;
		private final String id;
		private final String name;
		private final Set<IPath> excluded;
		private boolean modified;

		Configuration(Description owner, String id, String name, Set<IPath> excluded) {
			this.owner = owner;
			this.id = id;
			this.name = name;
			this.excluded = excluded;
		}

		Configuration(Description owner, Configuration original) {
			this(owner, original.id, original.name, new HashSet<>(original.excluded));
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isModified() {
			return modified;
		}

		@Override
		public ICProjectDescription getProjectDescription() {
			return owner;
		}

		@Override
		public ICResourceDescription getResourceDescription(IPath path, boolean exactPath) {
			return new ICResourceDescription() {
				@Override
				public boolean isExcluded() {
					for (IPath folder = path; ; folder = folder.removeLastSegments(1)) {
						if (excluded.contains(folder)) {
							return true;
						}
						if (folder.segmentCount() == 0) {
							return false;
						}
					}
				}

				@Override
				public void setExcluded(boolean exclude) {
					modified |= exclude ? excluded.add(path) : excluded.remove(path);
				}
			};
		}
	}
}
