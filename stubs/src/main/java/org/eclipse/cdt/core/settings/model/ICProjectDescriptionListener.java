/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.core.settings.model;

/** Told of the project description events it asked for. */
public interface ICProjectDescriptionListener {
	void handleEvent(CProjectDescriptionEvent event);
}
