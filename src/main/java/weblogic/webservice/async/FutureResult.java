package weblogic.webservice.async;

/**
 * The pending result of an asynchronous invocation.
 */
public interface FutureResult {
}
