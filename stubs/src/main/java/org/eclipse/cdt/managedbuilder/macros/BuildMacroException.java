/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;

/** A build macro's value error. */
public class BuildMacroException extends CdtVariableException {
	private static final long serialVersionUID = 1L;

	public BuildMacroException(CdtVariableException cause) {
		super(cause.getStatus());
		initCause(cause);
	}
}
