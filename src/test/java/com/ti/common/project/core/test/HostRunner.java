package com.ti.common.project.core.test;

import com.ti.common.project.core.example.Host;

import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * Runs a test class inside the host, loaded through the plug-in's bundle (this folder is its fragment).
 */
public class HostRunner extends BlockJUnit4ClassRunner {
	/** The application arguments the host is started with. **/
	static final String[] ARGS = { "-ccs.buildSecurityPolicy", "totalTimeLimit:42,perFileTimeLimit:7,perFileStackLimit,noSuchLimit:3,perFileErrorLimit:1:2" }; //$NON-NLS-1$ //$NON-NLS-2$

	public HostRunner(final Class<?> testClass) throws Exception {
		// The test class is loaded through the plug-in's bundle. The host starts only once, so the
		// ARGS of the first runner apply to every test class in the JVM.
		super(Host.start(ARGS).loadClass(testClass.getName()));
	}
}
