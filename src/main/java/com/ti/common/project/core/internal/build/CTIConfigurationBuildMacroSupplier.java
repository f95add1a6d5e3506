package com.ti.common.project.core.internal.build;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.cdtvariables.CdtVariable;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.core.runtime.IPath;

@SuppressWarnings("restriction")
public abstract class CTIConfigurationBuildMacroSupplier implements IConfigurationBuildMacroSupplier {
	public static final String MACRO__PROJECT_ROOT = "PROJECT_ROOT"; //$NON-NLS-1$
	public static final String MACRO__BUILD_DIRECTORY = "BuildDirectory"; //$NON-NLS-1$
	public static final String MACRO__BUILD_ARTIFACT_PATH = "BuildArtifactFilePath"; //$NON-NLS-1$

	public static final String MACRO__COMPILER_FLAGS = "COMPILER_FLAGS"; //$NON-NLS-1$
	public static final String MACRO__LINKER_FLAGS = "LINKER_FLAGS"; //$NON-NLS-1$

	public static final String MACRO__CG_TOOL_ROOT = "CG_TOOL_ROOT"; //$NON-NLS-1$
	public static final String MACRO__CG_TOOL_INCLUDE_PATH = "CG_TOOL_INCLUDE_PATH"; //$NON-NLS-1$
	public static final String MACRO__CG_TOOL_SEARCH_PATH = "CG_TOOL_SEARCH_PATH"; //$NON-NLS-1$
	public static final String MACRO__CG_GCC_SEARCH_PATH = "CG_GCC_SEARCH_PATH"; //$NON-NLS-1$

	private static final String LEGACY__PROJECT_BUILD_DIR = "PROJECT_BUILD_DIR"; //$NON-NLS-1$


	public static class CTIBuildVar extends CdtVariable implements IBuildMacro {

		/**
		 * Creates a non-path, string value macro.
		 */
		public CTIBuildVar (final String name, final String value) {
			super(name, IBuildMacro.VALUE_TEXT, value);
		}

		/**
		 * Creates a path macro.
		 */
		public CTIBuildVar (final String name, final IPath value) {
			super(name, IBuildMacro.VALUE_PATH_ANY, value.toString());
		}

		/** Creates a directory path macro if not a file, and a file path macro if it is. */
		public CTIBuildVar (final String name, final IPath value, final boolean isFile) {
			super(name, isFile ? IBuildMacro.VALUE_PATH_FILE : IBuildMacro.VALUE_PATH_DIR, value.toString());
		}

		/** Creates a directory path list macro if not a file, and a file path list macro if it is. */
		public CTIBuildVar (final String name, final IPath[] value, final boolean isFile) {
			// A null path array gives an empty list macro rather than failing.
			super(name, isFile ? IBuildMacro.VALUE_PATH_FILE_LIST : IBuildMacro.VALUE_PATH_DIR_LIST, toStringList(value));
		}


		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getMacroValueType() {
			return getValueType();
		}
		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getStringValue() throws BuildMacroException {
			// CDT reports value errors as CdtVariableException, while IBuildMacro callers expect
			// BuildMacroException, so the cause is wrapped and rethrown.
			try {
				return super.getStringValue();
			} catch (final CdtVariableException e) {
				throw new BuildMacroException(e);
			}
		}
		/**
		 * {@inheritDoc}
		 */
		@Override
		public String[] getStringListValue() throws BuildMacroException {
			try {
				return super.getStringListValue();
			} catch (final CdtVariableException e) {
				throw new BuildMacroException(e);
			}
		}


		/**
		 * Converts a path array to a String array for storage in the macro.
		 */
		private static String[] toStringList (final IPath[] paths) {
			// Null entries inside the array are not skipped and will throw when toString is
			// called.
			final List<String> stringList = new LinkedList<String>();

			if (paths != null) {
				for (final IPath path : paths) {
					stringList.add(path.toString());
				}
			}

			return stringList.toArray(new String[stringList.size()]);
		}
	}

	/**
	 * Generates a single build macro based on name and configuration.
	 */
	protected abstract class AResolver {
		private final String[] names; // equivalent names, all mapped to the same macro value

		/**
		 * Constructor.
		 *
		 * @param names - list of equivalent macros (same value) to be named by this resolver
		 */
		protected AResolver (final String... names) {
			this.names = names;
		}

		/**
		 * Resolves a single build macro.
		 *
		 * @param name - build variable name
		 * @param configuration - configuration for which macro is being created
		 *
		 * @return build macro for the given name, or {@code null}
		 */
		public IBuildMacro resolve (final String name, final IConfiguration configuration) {
			// Each anonymous resolver overrides this method; calling the base version as well
			// would recurse endlessly through resolveAll.
			return resolveAll(configuration).get(name);
		}

		/**
		 * Resolves all names related to this macro, returns them as a list.
		 *
		 * @param configuration - configuration for which macros are being created
		 *
		 * @return list of all the shared macros registered to this resolver instance (mapped by name)
		 * @see #resolve(String, IConfiguration)
		 */
		public Map<String, IBuildMacro> resolveAll (final IConfiguration configuration) {
			// Insertion order follows the constructor's name order, and names that resolve to null
			// are left out of the map.
			final Map<String, IBuildMacro> vars = new LinkedHashMap<String, IBuildMacro>();

			for (final String name : this.names) {
				final IBuildMacro macro = resolve(name, configuration);
				if (macro != null) {
					vars.put(name, macro);
				}
			}

			return vars;
		}
	}

	/**
	 * Keyed by every equivalent name, so one resolver may appear under several keys; a later
	 * registration for the same name replaces the earlier one.
	 */
	private final Map<String, AResolver> resolvers = new LinkedHashMap<String, AResolver>();

	protected CTIConfigurationBuildMacroSupplier () {
		registerResolver(new AResolver(
					// equivalent macros to resolve
					MACRO__PROJECT_ROOT) {

			@Override
			public IBuildMacro resolve (final String name, final IConfiguration configuration) {
				return createDirMacro(name,
							configuration.getOwner().getProject().getLocation());
			}
		});

		// The legacy name maps to the same build directory value so older projects that use it
		// keep resolving.
		registerResolver(new AResolver(
					// equivalent macros to resolve
					MACRO__BUILD_DIRECTORY,
					LEGACY__PROJECT_BUILD_DIR) {

			@Override
			public IBuildMacro resolve (final String name, final IConfiguration configuration) {
				return createDirMacro(name,
							CTIProjectCoreUtils.getBuildDirectory(configuration));
			}
		});

		registerResolver(new AResolver(
					// equivalent macros to resolve
					MACRO__BUILD_ARTIFACT_PATH) {

			@Override
			public IBuildMacro resolve (final String name, final IConfiguration configuration) {
				return createFileMacro(name,
							CTIProjectCoreUtils.getBuildArtifactLocation(configuration));
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IBuildMacro getMacro (final String macroName, final IConfiguration configuration, final IBuildMacroProvider evaluator) {

		// Macros are never offered for a missing configuration or a project that no longer exists
		// on disk.
		if ((configuration == null) || !configuration.getOwner().getProject().exists()) {
			return null;
		}

		// static global delegates
		IBuildMacro result = getDelegateMacros(configuration).get(macroName);
		if (result != null) {
			return result;
		}

		// resolvers
		final AResolver resolver = this.resolvers.get(macroName);
		// Once a resolver claims the name its result is returned even when null, so dynamic macros
		// never see that name.
		if (resolver != null) {
			return resolver.resolve(macroName, configuration);
		}

		// dynamically named macros framework
		result = getDynamicallyNamedMacros(configuration).get(macroName);
		if (result != null) {
			return result;
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IBuildMacro[] getMacros (final IConfiguration configuration, final IBuildMacroProvider provider) {

		if ((configuration == null) || !configuration.getOwner().getProject().exists()) {
			return null;
		}

		final List<IBuildMacro> macros = new LinkedList<IBuildMacro>();

		// dynamically named macros framework
		macros.addAll(getDynamicallyNamedMacros(configuration).values());

		// resolvers
		for (final AResolver resolver : new LinkedHashSet<AResolver>(this.resolvers.values())) {
			// A resolver registered under several names is visited once, for all its names.
			macros.addAll(resolver.resolveAll(configuration).values());
		}

		// static global delegates
		macros.addAll(getDelegateMacros(configuration).values());

		return macros.toArray(new IBuildMacro[macros.size()]);
	}

	private Map<String, IBuildMacro> getDelegateMacros (final IConfiguration configuration) {
		// Delegates are merged in plugin order; a later delegate overwrites an earlier one's macro
		// of the same name.
		final Map<String, IBuildMacro> allMacros = new LinkedHashMap<String, IBuildMacro>();
		for (final IConfigurationBuildMacroSupplierDelegate delegate : CommonProjectCorePlugin.getConfigurationBuildMacroSupplierDelegates() ) {
			final Map<String, IBuildMacro> delegateMacros = delegate.getMacros(configuration);
			if (delegateMacros != null) {
				allMacros.putAll(delegateMacros);
			}
		}
		return allMacros;
	}

	/**
	 * Returns a Map of dynamically-named build macros.
	 * <p>
	 * This is an extension hook which can be overridden by subclasses.
	 */
	protected Map<String, IBuildMacro> getDynamicallyNamedMacros (final IConfiguration configuration) {
		// A fresh map is returned on every call, so callers may change it freely.
		return new HashMap<String, IBuildMacro>();
	}

	/**
	 * Registers an {@link AResolver} implementation that delegates resolution of a build macro.
	 */
	protected void registerResolver (final AResolver resolver) {
		// This reads the names field of AResolver directly, which the enclosing class can do with
		// a private member of its inner class.
		for (final String name : resolver.names) {
			this.resolvers.put(name, resolver);
		}
	}


	/**
	 * Creates a build "directory"-type macro variable (to be auto-resolved by Eclipse build framework)
	 *
	 * @param name - name of macro variable
	 * @param value - macro variable value
	 *
	 * @return macro variable
	 * @see #registerDirMacro(Map, String, IPath)
	 * @see #createMacro(String, String)
	 * @see #createFileMacro(String, IPath)
	 */
	protected static IBuildMacro createDirMacro (final String name, final IPath value) {
		return new CTIBuildVar(name, value, false);
	}
	/**
	 * Creates a build "directory list"-type macro variable (to be auto-resolved by Eclipse build framework)
	 *
	 * @param name - name of macro variable
	 * @param value - macro variable value
	 *
	 * @return macro variable
	 * @see #registerDirListMacro(Map, String, IPath[])
	 * @see #createMacro(String, String)
	 * @see #createFileMacro(String, IPath)
	 */
	protected static IBuildMacro createDirListMacro (final String name, final IPath[] value) {
		return new CTIBuildVar(name, value, false);
	}
	/**
	 * Creates a build "file"-type macro variable (to be auto-resolved by Eclipse build framework)
	 *
	 * @param name - name of macro variable
	 * @param value - macro variable value
	 *
	 * @return macro variable
	 * @see #registerFileMacro(Map, String, IPath)
	 * @see #createDirMacro(String, IPath)
	 * @see #createMacro(String, String)
	 */
	protected static IBuildMacro createFileMacro (final String name, final IPath value) {
		return new CTIBuildVar(name, value, true);
	}
	/**
	 * Creates a build "path" macro variable (to be auto-resolved by Eclipse build framework)
	 *
	 * @param name - name of macro variable
	 * @param value - macro variable value
	 *
	 * @return macro variable
	 * @see #registerPathMacro(Map, String, IPath)
	 * @see #createDirMacro(String, IPath)
	 * @see #createMacro(String, String)
	 */
	protected static IBuildMacro createPathMacro (final String name, final IPath value) {
		return new CTIBuildVar(name, value);
	}
	/**
	 * Creates a non-path build macro variable (to be auto-resolved by Eclipse build framework)
	 *
	 * @param name - name of macro variable
	 * @param value - macro variable value
	 *
	 * @return macro variable
	 * @see #registerMacro(Map, String, String)
	 * @see #createDirMacro(String, IPath)
	 */
	protected static IBuildMacro createMacro (final String name, final String value) {
		return new CTIBuildVar(name, value);
	}


	/**
	 * Registers a directory-type build macro
	 *
	 * @param registry - "Map" implementor that hosts resolved build macros
	 * @param macroName - name of build macro
	 * @param macroValue - macro variable value
	 *
	 * @see #registerDirListMacro(Map, String, IPath[])
	 * @see #createDirMacro(String, IPath)
	 * @see #registerMacro(Map, String, String)
	 */
	public static void registerDirMacro (final Map<String, IBuildMacro> registry,
				final String macroName, final IPath macroValue) {

		registry.put(macroName, createDirMacro(macroName, macroValue));
	}
	/**
	 * Registers a directory-list-type build macro
	 *
	 * @param registry - "Map" implementor that hosts resolved build macros
	 * @param macroName - name of build macro
	 * @param macroValue - macro variable value
	 *
	 * @see #registerDirMacro(Map, String, IPath)
	 * @see #createDirListMacro(String, IPath[])
	 * @see #registerMacro(Map, String, String)
	 */
	public static void registerDirListMacro (final Map<String, IBuildMacro> registry,
				final String macroName, final IPath[] macroValue) {

		registry.put(macroName, createDirListMacro(macroName, macroValue));
	}
	/**
	 * Registers a file-type build macro
	 *
	 * @param registry - "Map" implementor that hosts resolved build macros
	 * @param macroName - name of build macro
	 * @param macroValue - macro variable value
	 *
	 * @see #registerDirMacro(Map, String, IPath)
	 * @see #createFileMacro(String, IPath)
	 * @see #registerMacro(Map, String, String)
	 */
	public static void registerFileMacro (final Map<String, IBuildMacro> registry,
				final String macroName, final IPath macroValue) {

		registry.put(macroName, createFileMacro(macroName, macroValue));
	}
	/**
	 * Registers a path-type build macro
	 *
	 * @param registry - "Map" implementor that hosts resolved build macros
	 * @param macroName - name of build macro
	 * @param macroValue - macro variable value
	 *
	 * @see #registerDirMacro(Map, String, IPath)
	 * @see #createPathMacro(String, IPath)
	 * @see #registerMacro(Map, String, String)
	 */
	public static void registerPathMacro (final Map<String, IBuildMacro> registry,
				final String macroName, final IPath macroValue) {

		registry.put(macroName, createPathMacro(macroName, macroValue));
	}
	/**
	 * Registers a non-path build macro
	 *
	 * @param registry - "Map" implementor that hosts resolved build macros
	 * @param macroName - name of build macro
	 * @param macroValue - macro variable value
	 *
	 * @see #registerDirMacro(Map, String, IPath)
	 * @see #createMacro(String, String)
	 */
	public static void registerMacro (final Map<String, IBuildMacro> registry,
				final String macroName, final String macroValue) {

		registry.put(macroName, createMacro(macroName, macroValue));
	}
}
