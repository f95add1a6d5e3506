/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/** A managed build configuration of a project. */
public interface IConfiguration {
	IResource getOwner();

	String getName();

	String getArtifactName();

	String getArtifactExtension();

	void setArtifactExtension(String extension);
}
