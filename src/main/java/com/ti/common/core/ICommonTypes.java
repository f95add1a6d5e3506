package com.ti.common.core;

/**
 * Types shared across the plug-ins.
 */
public interface ICommonTypes {
	/** Tool chain family of a build. **/
	public static enum ToolChain {
		/**
		 * Example prints flags for each constant, in this order.
		 */
		TI,
		GNU
	}
}
