/* Stands in for CDT (see README): only what the plug-in and its host part call. */
package org.eclipse.cdt.managedbuilder.macros;

/** Evaluates macros for suppliers; the plug-in only passes it on. */
public interface IBuildMacroProvider {
}
