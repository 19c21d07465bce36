package weblogic.webservice;

/**
 * Invokes the implementation behind an operation.
 */
public interface InvocationHandler {
}
