/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.managedbuilder.macros;

/** A build macro: a named, typed value. */
public interface IBuildMacro {
	int VALUE_TEXT = 1;
	int VALUE_PATH_FILE = 3;
	int VALUE_PATH_FILE_LIST = 4;
	int VALUE_PATH_DIR = 5;
	int VALUE_PATH_DIR_LIST = 6;
	int VALUE_PATH_ANY = 7;

	String getName();

	int getMacroValueType();

	String getStringValue() throws BuildMacroException;

	String[] getStringListValue() throws BuildMacroException;
}
