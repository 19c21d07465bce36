package weblogic.xml.security.specs;

/**
 * The security model of a web service.
 */
public interface SecurityDD {
}
