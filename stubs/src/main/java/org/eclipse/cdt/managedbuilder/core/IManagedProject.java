/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.managedbuilder.core;

/** The managed build part of a project. */
public interface IManagedProject {
	IProjectType getProjectType();
}
