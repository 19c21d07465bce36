package weblogic.xml.stream;

/**
 * Text content of an element.
 */
public interface Characters extends XMLEvent {
	String getContent();
}
