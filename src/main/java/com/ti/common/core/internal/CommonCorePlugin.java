package com.ti.common.core.internal;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Gives the services of the IDE.
 */
public class CommonCorePlugin {
	/**
	 * Created when the class loads, independent of any bundle's start or stop.
	 */
	private static final CommonCorePlugin INSTANCE = new CommonCorePlugin();

	private final IDEServices ideServices = new IDEServices();

	public static CommonCorePlugin getDefault() {
		return INSTANCE;
	}

	public IDEServices getIDEServices() {
		return ideServices;
	}

	/**
	 * The IDE's answers on projects and its readiness.
	 */
	public static class IDEServices {
		/** @return whether the project is one the IDE handles: an open C/C++ project */
		public boolean handlesProject(final IProject project) {
			try {
				return project.isOpen() && project.hasNature(CProjectNature.C_NATURE_ID);
			} catch (final CoreException e) {
				// A project whose natures cannot be read counts as not handled.
				return false;
			}
		}

		/** Runs the work once the IDE is ready; without a user interface it is ready at once. */
		public void runWhenReady(final Runnable runnable) {
			// Runs on the caller's thread before returning.
			runnable.run();
		}
	}
}
