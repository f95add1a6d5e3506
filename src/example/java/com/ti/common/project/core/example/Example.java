/*
 * Runs a scripted session inside the host and prints what the plug-in answers. main starts Equinox
 * with the command line as application arguments, loads this class again through the plug-in's
 * bundle, runs run there, and then shuts the framework down. run creates one C/C++ project per
 * named argument and builds them, adds a file to each and builds again, and switches the first
 * project's configuration. It then prints the build security limits and flags and the first
 * project's build macros.
 */
package com.ti.common.project.core.example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier;
import com.ti.common.project.core.internal.events.IProjectStateListener;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * The example: starts the host with the command line as its application arguments and does the IDE user's part
 * on the projects it names. The project events are printed by the plug-in's own trace listener.
 */
public final class Example {
	public static void main(final String[] args) throws Exception {
		// Host.start returns the plug-in's bundle, so the class is loaded by that bundle's loader,
		// not the application one. run is static, so invoke takes null as its target.
		Host.start(args).loadClass(Example.class.getName()).getMethod("run").invoke(null); //$NON-NLS-1$
		EclipseStarter.shutdown();
		System.exit(0);
	}

	/** Runs inside the host. */
	public static void run() throws Exception {
		final List<IProject> projects = new ArrayList<IProject>();
		final String[] args = Platform.getApplicationArgs();
		for (int i = 0; i < args.length; i++) {
			// The policy option takes the next argument as its value, and i++ skips it. For
			// example, "A <option> v B" creates only A and B.
			if (BuildSecurityPolicy.ARG__BUILD_SECURITY_POLICY.equals(args[i])) {
				i++;
			} else {
				// Each project gets Debug and Release; Ide.createCProject makes the first of them,
				// Debug, the active one.
				projects.add(Ide.createCProject(args[i], "Debug", "Release")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Without a project there is no first one to switch or read macros from.
		if (projects.isEmpty()) {
			System.out.println("Name the projects to create."); //$NON-NLS-1$
			return;
		}
		final IProject first = projects.get(0);
		// Auto-building is off in Ide, so only these explicit builds run; this one takes the newly
		// created projects.
		Ide.build();
		for (final IProject project : projects) {
			Ide.addFile(project, "main.c"); //$NON-NLS-1$
		}
		// This second build takes the main.c files added to every project since the first.
		Ide.build();
		Ide.setActiveConfiguration(first, "Release"); //$NON-NLS-1$
		// The event names the first project, whose active configuration changed just before.
		ProjectStateMonitor.INSTANCE.fireCustomEvent(IProjectStateListener.EVENT__BUILD_OPTIONS_CHANGED, first);
		// Closes the last named project; with a single name this is also the first.
		projects.get(projects.size() - 1).close(null);

		final BuildSecurityPolicy policy = BuildSecurityPolicy.INSTANCE;
		System.out.println("Total build time limit: " + policy.limitTotalBuildTime()); //$NON-NLS-1$
		System.out.println("Per-file limits: " + policy.limitPerFileResources()); //$NON-NLS-1$
		// Unlike INSTANCE, this policy is fixed to STRICT, whatever the preference says.
		final BuildSecurityPolicy strict = BuildSecurityPolicy.getPolicyForLevel(BuildSecurityPolicy.Level.STRICT);
		System.out.println(BuildSecurityPolicy.Level.STRICT + " total build time limit: " + strict.limitTotalBuildTime()); //$NON-NLS-1$
		System.out.println(BuildSecurityPolicy.Level.STRICT + " per-file limits: " + strict.limitPerFileResources()); //$NON-NLS-1$
		for (final ICommonTypes.ToolChain toolChain : ICommonTypes.ToolChain.values()) {
			System.out.println(BuildSecurityPolicy.Level.STRICT + " " + toolChain + " compiler flags: " + strict.appendCompilerFlags(toolChain) //$NON-NLS-1$ //$NON-NLS-2$
						+ ", linker flags: " + strict.appendLinkerFlags(toolChain)); //$NON-NLS-1$
		}

		final IConfiguration configuration = ManagedBuildManager.getConfigurationForDescription(
					CoreModel.getDefault().getProjectDescription(first).getActiveConfiguration());
		// The macros are read from the first project's active configuration, now Release.
		for (final IBuildMacro macro : new CTIConfigurationBuildMacroSupplier() {}.getMacros(configuration, null)) {
			System.out.println("Macro " + macro.getName() + " = " + macro.getStringValue()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
