/*
 * Tests the build macro supplier inside the host. The tests check the location macros derived from
 * a configuration, the order in which getMacros lists them, a contributed delegate taking
 * precedence, and the null answers when there is no configuration or no project on disk. They also
 * check that a CTIBuildVar refuses to give a value of the other kind. Each test makes its own
 * project, with a single Debug configuration, through configuration(); the project names differ,
 * so projects from earlier tests do not interfere.
 */
package com.ti.common.project.core.test;

import static com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier.MACRO__BUILD_ARTIFACT_PATH;
import static com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier.MACRO__BUILD_DIRECTORY;
import static com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier.MACRO__PROJECT_ROOT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ti.common.project.core.example.Ide;
import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier;
import com.ti.common.project.core.internal.build.CTIConfigurationBuildMacroSupplier.CTIBuildVar;
import com.ti.common.project.core.internal.build.IConfigurationBuildMacroSupplierDelegate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * HostRunner loads this class through the plug-in's bundle, so the nested Delegate can be created
 * from the fragment's contribution.
 */
@RunWith(HostRunner.class)
public class BuildMacroSupplierTest {
	/** Contributed through fragment.xml: gives PROJECT_ROOT for the project named Delegated. */
	public static class Delegate implements IConfigurationBuildMacroSupplierDelegate {
		@Override
		public Map<String, IBuildMacro> getMacros(final IConfiguration configuration) {
			// For every other project it returns null, meaning no macros, so the supplier's own
			// values stand there.
			if (!configuration.getOwner().getName().equals("Delegated")) {
				return null;
			}
			final Map<String, IBuildMacro> macros = new HashMap<String, IBuildMacro>();
			CTIConfigurationBuildMacroSupplier.registerMacro(macros, MACRO__PROJECT_ROOT, "delegated");
			return macros;
		}
	}

	/**
	 * The subclass adds one macro named after the configuration to the map the base class builds,
	 * for example Dynamic_Debug with value dynamic.
	 */
	private final CTIConfigurationBuildMacroSupplier supplier = new CTIConfigurationBuildMacroSupplier() {
		@Override
		protected Map<String, IBuildMacro> getDynamicallyNamedMacros(final IConfiguration configuration) {
			final Map<String, IBuildMacro> macros = super.getDynamicallyNamedMacros(configuration);
			registerMacro(macros, "Dynamic_" + configuration.getName(), "dynamic");
			return macros;
		}
	};

	@Test
	public void macrosGiveTheLocationsOfTheConfiguration() throws Exception {
		final IConfiguration configuration = configuration("Macros");
		final String root = configuration.getOwner().getLocation().toString();
		assertEquals(root, value(MACRO__PROJECT_ROOT, configuration));
		// The build directory is the project location followed by the configuration name, so for
		// Debug it is <root>/Debug.
		assertEquals(root + "/Debug", value(MACRO__BUILD_DIRECTORY, configuration));
		assertEquals(root + "/Debug", value("PROJECT_BUILD_DIR", configuration));
		// The artifact name here equals the project name, Macros, and with no extension nothing is
		// appended.
		assertEquals(root + "/Debug/Macros", value(MACRO__BUILD_ARTIFACT_PATH, configuration));
		configuration.setArtifactExtension("out");
		// With extension "out", the name becomes Macros plus "." plus out.
		assertEquals(root + "/Debug/Macros.out", value(MACRO__BUILD_ARTIFACT_PATH, configuration));
		assertEquals("dynamic", value("Dynamic_Debug", configuration));
		// getMacros lists the dynamically named macro first, then the fixed ones in this order.
		assertEquals(Arrays.asList("Dynamic_Debug", MACRO__PROJECT_ROOT, MACRO__BUILD_DIRECTORY, "PROJECT_BUILD_DIR",
					MACRO__BUILD_ARTIFACT_PATH),
					Arrays.stream(supplier.getMacros(configuration, null)).map(IBuildMacro::getName).collect(Collectors.toList()));
	}

	@Test
	public void contributedDelegateWinsOverResolver() throws Exception {
		// The delegate's "delegated" replaces the project's location for PROJECT_ROOT.
		assertEquals("delegated", value(MACRO__PROJECT_ROOT, configuration("Delegated")));
	}

	@Test
	public void noMacrosWithoutConfigurationOrProjectOnDisk() throws Exception {
		assertNull(supplier.getMacro(MACRO__PROJECT_ROOT, null, null));
		assertNull(supplier.getMacros(null, null));
		final IConfiguration configuration = configuration("Gone");
		// Deleting the project removes its location, which the location macros are derived from.
		configuration.getOwner().getProject().delete(true, null);
		assertNull(supplier.getMacro(MACRO__PROJECT_ROOT, configuration, null));
		assertNull(supplier.getMacros(configuration, null));
	}

	@Test
	public void valueOfTheWrongKindIsRefused() throws Exception {
		// A CTIBuildVar holding a path array gives a string list, so asking it for a single string
		// throws; a text variable likewise refuses getStringListValue.
		final IBuildMacro list = new CTIBuildVar("list", new IPath[] { new Path("/a") }, false);
		assertArrayEquals(new String[] { "/a" }, list.getStringListValue());
		assertThrows(BuildMacroException.class, list::getStringValue);
		assertThrows(BuildMacroException.class, new CTIBuildVar("text", "a")::getStringListValue);
	}

	private static IConfiguration configuration(final String project) throws CoreException {
		return ManagedBuildManager.getConfigurationForDescription(CoreModel.getDefault()
					.getProjectDescription(Ide.createCProject(project, "Debug")).getActiveConfiguration());
	}

	private String value(final String name, final IConfiguration configuration) throws BuildMacroException {
		// Reads the macro's single string value; the tests call this only for names the supplier
		// answers.
		return supplier.getMacro(name, configuration, null).getStringValue();
	}
}
