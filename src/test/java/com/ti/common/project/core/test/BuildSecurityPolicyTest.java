/*
 * Tests the build security policy inside the host, which HostRunner starts with the limit
 * arguments in ARGS. INSTANCE is expected to follow the level preference at each call, while
 * getPolicyForLevel is fixed to one level. STRICT has its own flags per tool chain, and the level
 * names come from the messages. The preference is removed after each test, so every test starts at
 * the default, NORMAL.
 */
package com.ti.common.project.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy;
import com.ti.common.project.core.internal.build.BuildSecurityPolicy.Level;

import java.util.Arrays;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class BuildSecurityPolicyTest {
	/**
	 * This is the instance scope node of the plug-in, which the preferences service reads first
	 * when getBuildSecurityLevel looks up the key.
	 */
	private static final IEclipsePreferences PREFERENCES = InstanceScope.INSTANCE.getNode(CommonProjectCorePlugin.PLUGIN_ID);

	@After
	public void unsetLevel() {
		PREFERENCES.remove(CommonProjectCorePreferences.BUILD_SECURITY_LEVEL);
	}

	/* HostRunner.ARGS: totalTimeLimit:42, perFileTimeLimit:7, perFileStackLimit without a value, an unknown name, perFileErrorLimit:1:2. */
	@Test
	public void instanceFollowsPreferenceWithLimitsFromArguments() {
		final BuildSecurityPolicy policy = BuildSecurityPolicy.INSTANCE;
		// At NORMAL there is no total time limit (0), no per-file limits and no extra flags.
		assertEquals(0, policy.limitTotalBuildTime());
		assertNull(policy.limitPerFileResources());
		assertNull(policy.appendCompilerFlags(ToolChain.TI));
		assertNull(policy.appendLinkerFlags(ToolChain.GNU));

		PREFERENCES.put(CommonProjectCorePreferences.BUILD_SECURITY_LEVEL, Level.STRICT.name());
		// The same INSTANCE object changes its answers once the preference says STRICT, and takes
		// 42 from totalTimeLimit:42.
		assertEquals(42, policy.limitTotalBuildTime());
		// perFileTimeLimit:7 gives "ulimit -t 7", and perFileStackLimit without a value still
		// gives a stack limit of 1024. The unknown name and the malformed perFileErrorLimit:1:2
		// add nothing to the string.
		assertEquals("ulimit -t 7 ; ulimit -s 1024 ; ", policy.limitPerFileResources());
		// A policy fixed to NORMAL ignores the STRICT preference.
		assertEquals(0, BuildSecurityPolicy.getPolicyForLevel(Level.NORMAL).limitTotalBuildTime());
	}

	@Test
	public void strictFlagsPerToolChain() {
		final BuildSecurityPolicy strict = BuildSecurityPolicy.getPolicyForLevel(Level.STRICT);
		// The TI compiler gets an extra diagnostic option on top of the error limit that its
		// linker also gets; GNU gets the same -fmax-errors=10 for both.
		assertEquals(Arrays.asList("--diag_error=66", "--set_error_limit=10"), strict.appendCompilerFlags(ToolChain.TI));
		assertEquals(Arrays.asList("--set_error_limit=10"), strict.appendLinkerFlags(ToolChain.TI));
		assertEquals(Arrays.asList("-fmax-errors=10"), strict.appendCompilerFlags(ToolChain.GNU));
		assertEquals(Arrays.asList("-fmax-errors=10"), strict.appendLinkerFlags(ToolChain.GNU));
	}

	@Test
	public void levelNamesComeFromMessages() {
		// toString gives the display names, not the constant names.
		assertEquals("Strict", Level.STRICT.toString());
		assertEquals("Normal", Level.NORMAL.toString());
	}
}
