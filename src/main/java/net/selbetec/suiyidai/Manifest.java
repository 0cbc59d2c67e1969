/*
 * Holds the app's custom push-message permission name as a constant string for use in code.
 */
package net.selbetec.suiyidai;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "net.selbetec.suiyidai.permission.JPUSH_MESSAGE";
	}
}
