package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.build.IConfigurationBuildMacroSupplierDelegate;
import com.ti.common.project.core.internal.events.IProjectStateListener;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: starts the project state monitor and reads the plug-in's extension points.
 */
public class CommonProjectCorePlugin extends Plugin {
	public static final String PLUGIN_ID = "com.ti.common.project.core"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop, so getDefault() is null while the bundle is stopped.
	 */
	private static CommonProjectCorePlugin plugin;

	// contributions, created once on first use
	private static List<IProjectStateListener> projectStateListeners;
	private static List<IConfigurationBuildMacroSupplierDelegate> buildMacroSupplierDelegates;

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		// Set before the monitor initializes, so getDefault() is already non-null during
		// initialize().
		plugin = this;
		ProjectStateMonitor.INSTANCE.initialize();
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// Reverse of start: the monitor is disposed while getDefault() still answers.
		ProjectStateMonitor.INSTANCE.dispose();
		plugin = null;
		super.stop(context);
	}

	public static CommonProjectCorePlugin getDefault() {
		return plugin;
	}

	/** Logs an error to the platform log. */
	public static void log(final Throwable e) {
		// The message may be null when the throwable has none.
		log(e.getMessage(), e);
	}

	/** Logs an error to the platform log. */
	public static void log(final String message, final Throwable e) {
		Platform.getLog(CommonProjectCorePlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}

	/** @return the listeners contributed through the extension point {@code projectStateListeners} */
	public synchronized List<IProjectStateListener> getProjectStateListeners() {
		// Read on first call only, so a contribution that failed then is not retried.
		if (projectStateListeners == null) {
			projectStateListeners = createContributions("projectStateListeners", IProjectStateListener.class); //$NON-NLS-1$
		}
		return projectStateListeners;
	}

	/** @return the delegates contributed through the extension point {@code configurationBuildMacroSupplierDelegates} */
	public static synchronized List<IConfigurationBuildMacroSupplierDelegate> getConfigurationBuildMacroSupplierDelegates() {
		if (buildMacroSupplierDelegates == null) {
			buildMacroSupplierDelegates = createContributions("configurationBuildMacroSupplierDelegates", //$NON-NLS-1$
						IConfigurationBuildMacroSupplierDelegate.class);
		}
		return buildMacroSupplierDelegates;
	}

	/* Creates the class of each element contributed to the extension point; failures are logged. */
	private static <T> List<T> createContributions(final String extensionPoint, final Class<T> type) {
		final List<T> contributions = new ArrayList<T>();
		// Contributions keep the registry's order, and the list is empty when none are
		// contributed.
		for (final IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, extensionPoint)) {
			try {
				contributions.add(type.cast(element.createExecutableExtension("class"))); //$NON-NLS-1$
			} catch (final CoreException | ClassCastException e) {
				log(e);
			}
		}
		return contributions;
	}
}
