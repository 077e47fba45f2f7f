/*
 * Stand-in for the IAIK JCE toolkit, which no registry serves: only what this program calls,
 * with the work handed to Bouncy Castle and the JDK.
 */
package iaik.utils;

import java.util.Arrays;

/** Byte block helpers. */
public final class CryptoUtils {

	private CryptoUtils() {
	}

	public static boolean equalsBlock(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
