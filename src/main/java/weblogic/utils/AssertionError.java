package weblogic.utils;

/**
 * Thrown when an internal invariant does not hold.
 */
public class AssertionError extends java.lang.AssertionError {
	private static final long serialVersionUID = 1L;

	public AssertionError(String msg) {
		super(msg);
	}

	public AssertionError(String msg, Throwable cause) {
		super(msg, cause);
	}
}
