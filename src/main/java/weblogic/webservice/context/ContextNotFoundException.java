package weblogic.webservice.context;

/**
 * Thrown when a message names a conversation that is not known.
 */
public class ContextNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
}
