package com.tool;

/**
 * The Class ToolException.
 */
public final class ToolException extends java.lang.Exception {

	/**
	 * Instantiates a new tool exception.
	 *
	 * @param msg the msg
	 */
	public ToolException(final String msg) {
		// Carries only a message. This class has no constructor that keeps a cause.
		super(msg);
	}
}
