package com.ti.common.project.core.internal;

import org.eclipse.core.runtime.Platform;

/**
 * The plug-in's trace options, read once from the platform's debug options (see .options).
 */
public class CommonProjectCoreTracing {
	/** Print every project state event. **/
	public static final boolean TRACE__PROJECT_STATE = isTracing("/trace/projectState"); //$NON-NLS-1$

	private static boolean isTracing(final String option) {
		// Evaluated once at class initialization. An unset option parses as false.
		return Boolean.parseBoolean(Platform.getDebugOption(CommonProjectCorePlugin.PLUGIN_ID + option));
	}
}
