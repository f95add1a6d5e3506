/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.managedbuilder.core;

/** The kind of project a managed project was made from. */
public interface IProjectType {
}
