package weblogic.webservice.binding;

/**
 * The settings of a port's protocol binding.
 */
public interface BindingInfo {
}
