/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/** The C/C++ settings of a project: its configurations and the active one. */
public interface ICProjectDescription {
	IProject getProject();

	ICConfigurationDescription[] getConfigurations();

	ICConfigurationDescription getActiveConfiguration();

	void setActiveConfiguration(ICConfigurationDescription configuration);

	ICConfigurationDescription getConfigurationByName(String name);

	/** Adds a configuration; the first one added becomes the active one. */
	ICConfigurationDescription createConfiguration(String id, String name);
}
