/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** The C nature: it has nothing to configure. */
public class CProjectNature implements IProjectNature {
	public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature"; //$NON-NLS-1$

	private IProject project;

	@Override
	public void configure() {
		// nothing to set up
	}

	@Override
	public void deconfigure() {
		// nothing to take down
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
