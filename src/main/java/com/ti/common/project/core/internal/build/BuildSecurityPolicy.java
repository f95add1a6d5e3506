package com.ti.common.project.core.internal.build;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * Security policies to be used for project building.
 */
public class BuildSecurityPolicy {
	/** Application argument overriding the limits used by the build security policy. **/
	public static String ARG__BUILD_SECURITY_POLICY = "-ccs.buildSecurityPolicy"; //$NON-NLS-1$
	//
	// <name>:<int>[,<name>:<int>]* where <name> is one of totalTimeLimit, perFileTimeLimit, perFileErrorLimit, perFileStackLimit

	// Configurable default limits for:
	// - total time
	private static int TOTAL_TIME_LIMIT = 5*60;
	// - allocated time per source file build (compiling/linking)
	private static int PER_FILE_TIME_LIMIT = 10;
	// - allocated stack per source file build (compiling/linking)
	private static int PER_FILE_STACK_LIMIT = 1024;
	// - allocated errors threshold beyond which building fails immediately
	private static int PER_FILE_ERROR_LIMIT = 10;

	/** Default build policy. **/
	public static final BuildSecurityPolicy INSTANCE = new BuildSecurityPolicy(null);

	/**
	 * Creates {@link BuildSecurityPolicy} from the given {@link Level}.<br>
	 * Instance will use this level absolutely, overriding any settings in "Preferences".
	 *
	 * @param securityLevel - level to build {@link BuildSecurityPolicy} accordingly
	 */
	public static BuildSecurityPolicy getPolicyForLevel(final Level securityLevel) {
		return new BuildSecurityPolicy(securityLevel);
	}
	/**
	 * Build security {@link Level}.
	 */
	public static enum Level {
		/** Long build times, etc. will be stopped by the configured limits. **/
		STRICT,
		/** No build limits are applied. **/
		NORMAL;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			String result = super.toString();
			if (this == Level.STRICT) {
				result = CommonProjectCoreMessages.buildSecurityPolicy_strict;
			} else if (this == Level.NORMAL) {
				result = CommonProjectCoreMessages.buildSecurityPolicy_normal;
			}

			return result;
		}
	}

	private final Level securityLevel;


	/* limits in effect */
	private int totalTimeLimit = TOTAL_TIME_LIMIT; // allotted total amount of time to be spent during build

	private int perFileTimeLimit = PER_FILE_TIME_LIMIT; // allotted amount of time to be spent per build item
	private int perFileErrorLimit = PER_FILE_ERROR_LIMIT; // allotted amount of errors, per build item, that should cause the build to error out
	private int perFileStackLimit = PER_FILE_STACK_LIMIT; // allotted amount of stack to be spent per build item


	/**
	 * Constructor.
	 *
	 * @param securityLevel - the level to build using; {@code null} to base the level on user "Preferences"
	 * @see BuildSecurityPolicy#getPolicyForLevel(Level)
	 */
	private BuildSecurityPolicy(final Level securityLevel) {
		this.securityLevel = securityLevel;

		// Limits are fixed here, so command-line overrides apply even to the shared INSTANCE built
		// during class initialization; the level itself stays unresolved until each query.
		parseArguments(Platform.getApplicationArgs());
	}

	/** @return {@code true} to inhibit the entire build as soon as an error occurs; otherwise {@code false} **/
	public boolean stopAtFirstError () {
		final boolean result = false;

		return result;
	}

	/** @return !0 to limit the total amount of time spent on the build to that amount, otherwise <= 0 **/
	public int limitTotalBuildTime () {
		// Zero means no total limit; only STRICT returns the configured value, 5*60 = 300 by
		// default.
		int result = 0;

		// A null level from both the constructor and Preferences makes this switch throw
		// NullPointerException.
		switch (getSecurityLevel()) {
			case STRICT:
				result = this.totalTimeLimit;
				break;
			default:
				break;
		}

		return result;
	}
	/** @return allocated resources (in the format of bash scripting) to limit build of each source file to; otherwise {@code null} **/
	public String limitPerFileResources () {
		final String result;

		// Per-file limits are emitted only on Linux, since the result is shell text meant to
		// prefix each compile or link command.
		if (!"linux".equals(Platform.getOS())) { //$NON-NLS-1$
			result = null;
		} else {
			switch (getSecurityLevel()) {
				case STRICT:
					// With the defaults this yields "ulimit -t 10 ; ulimit -s 1024 ; ", the
					// trailing separator letting the tool command follow directly.
					result = MessageFormat.format("ulimit -t {0} ; ulimit -s {1} ; ", //$NON-NLS-1$
								Integer.toString(this.perFileTimeLimit), Integer.toString(this.perFileStackLimit));
					break;
				default:
					result = null;
					break;
			}
		}

		return result;
	}

	/** @return {@code List<String>} containing all flags to be appended to compiler command-line invocation, for selected build security policy; otherwise {@code null} **/
	public List<String> appendCompilerFlags (final ICommonTypes.ToolChain toolChain) {
		List<String> result = null;

		switch (getSecurityLevel()) {
			case STRICT:
				// Toolchains other than TI and GNU get null even under STRICT, so callers must
				// handle null rather than an empty list.
				if (toolChain == ICommonTypes.ToolChain.TI) {
					// Arrays.asList gives a fixed-size list; callers cannot add to it.
					result = Arrays.asList(
								"--diag_error=66", //$NON-NLS-1$
								// abort build after the specified number of errors have been encountered
								"--set_error_limit=" + this.perFileErrorLimit); //$NON-NLS-1$
				} else if (toolChain == ICommonTypes.ToolChain.GNU) {
					result = Arrays.asList(
								// abort build after the specified number of errors have been encountered
								"-fmax-errors=" + this.perFileErrorLimit); //$NON-NLS-1$
				}

				break;
			default:
				break;
		}

		return result;
	}
	/** @return {@code List<String>} containing all flags to be appended to linking command-line invocation, for selected build security policy; otherwise {@code null} **/
	public List<String> appendLinkerFlags (final ICommonTypes.ToolChain toolChain) {
		List<String> result = null;

		switch (getSecurityLevel()) {
			case STRICT:
				if (toolChain == ICommonTypes.ToolChain.TI) {
					result = Arrays.asList(
								// abort build after the specified number of errors have been encountered
								"--set_error_limit=" + this.perFileErrorLimit); //$NON-NLS-1$
				} else if (toolChain == ICommonTypes.ToolChain.GNU) {
					result = Arrays.asList(
								// abort build after the specified number of errors have been encountered
								"-fmax-errors=" + this.perFileErrorLimit); //$NON-NLS-1$
				}

				break;
			default:
				break;
		}

		return result;
	}

	/** @return {@link Level} to be honored; if 'this' was created using non-null {@link Level} upon construction, that value is returned here, otherwise the value from "Preferences" is returned **/
	private Level getSecurityLevel() {
		// The Preferences lookup happens on every call, so a policy built with a null level
		// follows later preference changes.
		Level result = this.securityLevel;
		if (result == null) {
			result = CommonProjectCorePreferences.getBuildSecurityLevel();
		}

		return result;
	}

	/**
	 * @param args - all known application arguments, used to override limit value(s) of this class
	 *
	 * @see #ARG__BUILD_SECURITY_POLICY
	 */
	private void parseArguments(final String[] args) {
		for (int argCount = 0; argCount < args.length; argCount++) {
			final String currentArg = args[argCount];

			if (
					BuildSecurityPolicy.ARG__BUILD_SECURITY_POLICY.equals(currentArg) &&
					isParameterAvailable(args, argCount)) {
				// The pre-increment consumes the value so the outer loop skips it; only the first
				// occurrence of the flag is honored because of the break below.
				final String policySets = args[++argCount];
				final String[] params = policySets.split(","); //$NON-NLS-1$
				for (final String param : params) {
					// The split limit of 2 keeps anything after the first colon in the value, so
					// "totalTimeLimit:5:6" hands "5:6" to parseInt; a value that is no number
					// leaves that limit as it was.
					final String[] pair = param.split(":", 2); //$NON-NLS-1$
					// Entries without a colon and unknown names are ignored silently, leaving that
					// limit at its default.
					if (pair.length == 2) {
						try {
							if ("totalTimeLimit".equals(pair[0])) { //$NON-NLS-1$
								this.totalTimeLimit = Integer.parseInt(pair[1]);

							} else if ("perFileTimeLimit".equals(pair[0])) { //$NON-NLS-1$
								this.perFileTimeLimit = Integer.parseInt(pair[1]);

							} else if ("perFileErrorLimit".equals(pair[0])) { //$NON-NLS-1$
								this.perFileErrorLimit = Integer.parseInt(pair[1]);

							} else if ("perFileStackLimit".equals(pair[0])) { //$NON-NLS-1$
								this.perFileStackLimit = Integer.parseInt(pair[1]);
							}
						} catch (final NumberFormatException e) {
							// ignored like any other malformed entry
						}
					}
				}

				break;
			}
		}
	}
	/** @return {@code true} if argument exists, {@code false} otherwise
	 * @see #parseArguments(String[]) */
	private static boolean isParameterAvailable(final String[] args, final int argIndex) {
		// *assumes* one param is required
		if (argIndex >= (args.length - 1)) {
			return false;
		}

		return true;
	}
}
