package weblogic.webservice.binding;

/**
 * The protocol binding that carries a port's messages.
 */
public interface Binding {
}
