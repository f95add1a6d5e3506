package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.build.BuildSecurityPolicy;

import org.eclipse.core.runtime.Platform;

/**
 * The plug-in's preferences.
 */
public class CommonProjectCorePreferences {
	/** Preference key: the name of the {@link BuildSecurityPolicy.Level} to build with. **/
	public static final String BUILD_SECURITY_LEVEL = "buildSecurityLevel"; //$NON-NLS-1$

	/** @return the build security level from the preferences, NORMAL when unset */
	public static BuildSecurityPolicy.Level getBuildSecurityLevel() {
		// Read on every call, so a preference change applies at the next call. A stored name that
		// matches no constant makes valueOf throw IllegalArgumentException.
		return BuildSecurityPolicy.Level.valueOf(Platform.getPreferencesService().getString(
					CommonProjectCorePlugin.PLUGIN_ID, BUILD_SECURITY_LEVEL, BuildSecurityPolicy.Level.NORMAL.name(), null));
	}
}
