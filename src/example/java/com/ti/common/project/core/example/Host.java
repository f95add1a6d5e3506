package com.ti.common.project.core.example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;

/**
 * Starts the host once per JVM: Equinox with every bundle on the class path (the platform, the CDT stand-in, the
 * plug-in and, from test-classes, its fragment), in a fresh workspace, with the plug-in's trace option on.
 */
public final class Host {
	private static final String PLUGIN_ID = "com.ti.common.project.core"; //$NON-NLS-1$
	private static Bundle plugin;

	/** @return the plug-in's bundle, active; the arguments reach the host as application arguments */
	public static synchronized Bundle start(final String... applicationArgs) throws Exception {
		// The host starts once per JVM. Later calls return the same bundle, and their arguments
		// are ignored.
		if (plugin == null) {
			final Path area = Files.createTempDirectory("host"); //$NON-NLS-1$
			// Turns on the plug-in's debug flag and the projectState option that
			// CommonProjectCoreTracing reads.
			final Path options = Files.writeString(area.resolve(".options"), //$NON-NLS-1$
						PLUGIN_ID + "/debug=true\n" + PLUGIN_ID + "/trace/projectState=true\n"); //$NON-NLS-1$ //$NON-NLS-2$
			final Map<String, String> properties = new HashMap<String, String>();
			properties.put("osgi.bundles", bundles()); //$NON-NLS-1$
			properties.put("osgi.configuration.area", area.resolve("configuration").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("osgi.instance.area", area.resolve("workspace").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("osgi.debug", options.toString()); //$NON-NLS-1$
			// JUnit and Hamcrest go to the application class loader, so test classes loaded
			// through the bundle share the launcher's Assert and runner classes.
			properties.put("osgi.parentClassloader", "app"); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*"); //$NON-NLS-1$ //$NON-NLS-2$
			// No application is launched. The caller runs its own code once startup returns.
			properties.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			EclipseStarter.setInitialProperties(properties);
			for (final Bundle bundle : EclipseStarter.startup(applicationArgs, null).getBundles()) {
				if (PLUGIN_ID.equals(bundle.getSymbolicName())) {
					plugin = bundle;
				}
			}
			// A bundle that is present but unresolved or failed to start counts as not started.
			if (plugin == null || plugin.getState() != Bundle.ACTIVE) {
				throw new IllegalStateException("The plug-in did not start"); //$NON-NLS-1$
			}
		}
		return plugin;
	}

	/* The bundles on the class path, the framework's own aside, with the start levels the platform needs. */
	private static String bundles() throws Exception {
		final StringBuilder bundles = new StringBuilder();
		for (final String entry : System.getProperty("java.class.path").split(File.pathSeparator)) { //$NON-NLS-1$
			final File file = new File(entry);
			final String name = symbolicName(file);
			// The framework is already running from the class path and is not installed a second
			// time.
			if (name == null || name.equals("org.eclipse.osgi")) { //$NON-NLS-1$
				continue;
			}
			// "reference:" installs the entry in place, without copying it into the configuration
			// area.
			bundles.append(bundles.length() == 0 ? "" : ",").append("reference:").append(file.toURI()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// scr starts at level 1 and equinox.common at level 2. The runtime and the plug-in
			// start at the default level, and every other bundle is only installed.
			bundles.append(name.equals("org.apache.felix.scr") ? "@1:start" //$NON-NLS-1$ //$NON-NLS-2$
						: name.equals("org.eclipse.equinox.common") ? "@2:start" //$NON-NLS-1$ //$NON-NLS-2$
						: name.equals("org.eclipse.core.runtime") || name.equals(PLUGIN_ID) ? "@start" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return bundles.toString();
	}

	/* The bundle's symbolic name, or null for a class path entry that is no bundle. */
	private static String symbolicName(final File entry) throws Exception {
		Manifest manifest = null;
		if (entry.isDirectory()) {
			final File file = new File(entry, "META-INF/MANIFEST.MF"); //$NON-NLS-1$
			manifest = file.isFile() ? new Manifest(Files.newInputStream(file.toPath())) : null;
		} else if (entry.isFile()) {
			try (JarFile jar = new JarFile(entry)) {
				manifest = jar.getManifest();
			}
		}
		final String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
		// Drops directives: "com.x; singleton:=true" gives "com.x".
		return name == null ? null : name.split(";")[0].trim(); //$NON-NLS-1$
	}
}
