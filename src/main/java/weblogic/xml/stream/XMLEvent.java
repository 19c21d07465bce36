package weblogic.xml.stream;

/**
 * An event of an XML stream: an element start or end, text, a comment or a processing instruction.
 */
public interface XMLEvent {
	int START_ELEMENT = 2;
	int END_ELEMENT = 4;
	int PROCESSING_INSTRUCTION = 8;
	int CHARACTERS = 16;
	int COMMENT = 32;

	int getType();
}
