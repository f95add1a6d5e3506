/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/** A project description was loaded, is about to be applied, or has been applied. */
public class CProjectDescriptionEvent {
	public static final int LOADED = 1;
	public static final int ABOUT_TO_APPLY = 1 << 1;
	public static final int APPLIED = 1 << 2;

	private final int type;
	private final IProject project;
	private final ICProjectDescription oldDescription;
	private final ICProjectDescription newDescription;

	/** The new description is the loaded one, the one to apply, or the one applied. */
	public CProjectDescriptionEvent(int type, IProject project, ICProjectDescription oldDescription,
		ICProjectDescription newDescription) {
		this.type = type;
		this.project = project;
		this.oldDescription = oldDescription;
		this.newDescription = newDescription;
	}

	public int getEventType() {
		return type;
	}

	public IProject getProject() {
		return project;
	}

	public ICProjectDescription getOldCProjectDescription() {
		return oldDescription;
	}

	public ICProjectDescription getNewCProjectDescription() {
		return type == APPLIED ? null : newDescription;
	}

	public ICProjectDescription getAppliedCProjectDescription() {
		return type == APPLIED ? newDescription : null;
	}
}
