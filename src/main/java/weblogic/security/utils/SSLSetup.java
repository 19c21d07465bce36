package weblogic.security.utils;

/**
 * Debug output of the SSL code, written to the "weblogic.security.SSL" system logger at level
 * DEBUG whatever the level number.
 */
public final class SSLSetup {
	private static final System.Logger LOG = System.getLogger("weblogic.security.SSL");

	private SSLSetup() {
	}

	public static void debug(int level, String message) {
		LOG.log(System.Logger.Level.DEBUG, message);
	}

	public static void debug(int level, Throwable t, String message) {
		LOG.log(System.Logger.Level.DEBUG, message, t);
	}
}
