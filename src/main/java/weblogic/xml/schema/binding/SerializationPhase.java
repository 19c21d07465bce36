package weblogic.xml.schema.binding;

/**
 * The passes of SOAP encoding: count references, write the top element, write multi-references.
 */
public enum SerializationPhase {
	FILL, INITIAL_WRITE, FINAL_WRITE
}
