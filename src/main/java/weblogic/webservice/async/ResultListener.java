package weblogic.webservice.async;

/**
 * Is told when the result of an invocation arrives.
 */
public interface ResultListener {
}
