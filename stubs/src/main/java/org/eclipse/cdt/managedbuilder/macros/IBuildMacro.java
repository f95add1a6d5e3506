/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.managedbuilder.macros;

/** A build macro: a named, typed value. */
public interface IBuildMacro {
	String getName();

	int getMacroValueType();

	String getStringValue() throws BuildMacroException;

	String[] getStringListValue() throws BuildMacroException;
}
