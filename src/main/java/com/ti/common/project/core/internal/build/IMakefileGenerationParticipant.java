package com.ti.common.project.core.internal.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;

/**
 * Mechanism for internal plugins to plug into makefile generation in a controlled manner.
 */
public interface IMakefileGenerationParticipant {

	/* general info */
	/**
	 * Generates any makefile fragments which should be generated as part of makefile INIT block.
	 *
	 * @param configuration - {@link IConfiguration} being generated
	 *
	 * @return the makefile fragment
	 */
	String generateMakefileInit (IConfiguration configuration);
	/**
	 * Generates any makefile fragments which should be generated as part of makefile DEFS block.
	 *
	 * @param configuration - {@link IConfiguration} being generated
	 *
	 * @return the makefile fragment
	 */
	String generateMakefileDefs (IConfiguration configuration);
	/**
	 * Generates any targets to be built by the makefile.
	 *
	 * @param configuration - {@link IConfiguration} being generated
	 *
	 * @return the makefile fragment
	 */
	String generateMakefileTargets (IConfiguration configuration);

	/* compile-time <build artifact> */
	/**
	 * Gets the path of the generated compiler options file.
	 *
	 * @param configuration - {@link IConfiguration} being considered
	 *
	 * @return {@link IPath} of the generated compiler options file
	 */
	IPath getGeneratedCompilerOptionsFilePath(IConfiguration configuration);
	/**
	 * Gets the path of the generated linker command file.
	 *
	 * @param configuration - {@link IConfiguration} being considered
	 *
	 * @return {@link IPath} of the generated linker command file
	 */
	IPath getGeneratedLinkerCommandFilePath(IConfiguration configuration);
}
