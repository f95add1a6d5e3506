package com.ti.common.project.core.internal.build;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

/**
 * Contributed through the extension point {@code configurationBuildMacroSupplierDelegates}: its macros win over
 * those of every {@link CTIConfigurationBuildMacroSupplier}.
 */
public interface IConfigurationBuildMacroSupplierDelegate {
	/**
	 * @param configuration - configuration for which macros are being created
	 *
	 * @return the macros mapped by name, or {@code null} for none
	 */
	Map<String, IBuildMacro> getMacros(IConfiguration configuration);
}
