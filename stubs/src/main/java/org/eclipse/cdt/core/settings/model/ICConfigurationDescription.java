/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/** One build configuration of a C/C++ project. */
public interface ICConfigurationDescription {
	String getId();

	String getName();

	/** @return whether the configuration was changed since its description was taken */
	boolean isModified();

	ICProjectDescription getProjectDescription();

	/** @return the settings of the resource at the project-relative path */
	ICResourceDescription getResourceDescription(IPath path, boolean exactPath);
}
