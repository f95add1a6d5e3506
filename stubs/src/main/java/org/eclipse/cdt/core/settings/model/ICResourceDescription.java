/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.core.settings.model;

/** The settings of one resource in a configuration. */
public interface ICResourceDescription {
	/** @return whether the resource, or a folder above it, is left out of the build */
	boolean isExcluded();

	void setExcluded(boolean excluded);
}
