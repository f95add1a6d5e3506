/*
 * Holds the plug-in's texts: NLS.initializeMessages fills each public static String field from the
 * properties entry of the same name. It runs when the class is first used.
 */
package com.ti.common.project.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's messages, from messages.properties.
 */
public class CommonProjectCoreMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ti.common.project.core.internal.messages"; //$NON-NLS-1$

	public static String projectStateMonitor_msg_importFailed;
	public static String buildSecurityPolicy_strict;
	public static String buildSecurityPolicy_normal;

	static {
		NLS.initializeMessages(BUNDLE_NAME, CommonProjectCoreMessages.class);
	}

	private CommonProjectCoreMessages() {
	}
}
