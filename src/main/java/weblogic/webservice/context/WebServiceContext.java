package weblogic.webservice.context;

/**
 * The context of a conversational web-service invocation.
 */
public interface WebServiceContext {
}
