/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.managedbuilder.core;

/** The managed build information kept for a project. */
public interface IManagedBuildInfo {
	IManagedProject getManagedProject();
}
