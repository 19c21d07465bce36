package weblogic.webservice.async;

/**
 * The callback settings of an asynchronous invocation.
 */
public interface AsyncInfo {
}
