/*
 * Holds the mutable state of one serialization run: the encoding style, the current pass, position
 * flags, a namespace prefix map and the identity table of objects met so far. Codecs read the
 * flags to decide what and how to write. Under SOAP, writing starts in FILL, where simple values
 * write nothing, and writeMultiRefs finishes the run.
 */
package weblogic.xml.schema.binding;

import java.util.HashMap;
import java.util.Map;

import weblogic.xml.schema.binding.util.runtime.ObjectRefTable;
import weblogic.xml.stream.XMLOutputStream;

/**
 * The state of one serialization: style, SOAP phase, flags, namespace prefixes and object table.
 */
public class SerializationContext {
	private final EncodingStyle encodingStyle;
	/**
	 * Starts in FILL, the counting pass, so SOAP callers must advance the phase before any real
	 * output.
	 */
	private SerializationPhase phase = SerializationPhase.FILL;
	private boolean inTopLevelElement = true;
	private boolean inAttribute;
	private boolean qualifyElements;
	private boolean includeXsiType;
	private final ObjectRefTable objectRefTable = new ObjectRefTable();
	/**
	 * Maps namespace URI to prefix, as getPrefixForUri reads it.
	 */
	private final Map<String, String> namespacePrefixMap = new HashMap<>();
	private int prefixCount;

	public SerializationContext(EncodingStyle encodingStyle) {
		this.encodingStyle = encodingStyle;
	}

	public EncodingStyle getEncodingStyle() {
		return encodingStyle;
	}

	public SerializationPhase getPhase() {
		return phase;
	}

	public void setPhase(SerializationPhase phase) {
		this.phase = phase;
	}

	public boolean isInTopLevelElement() {
		return inTopLevelElement;
	}

	public void setInTopLevelElement(boolean inTopLevelElement) {
		this.inTopLevelElement = inTopLevelElement;
	}

	public boolean isInAttribute() {
		return inAttribute;
	}

	public void setInAttribute(boolean inAttribute) {
		this.inAttribute = inAttribute;
	}

	public boolean isQualifyElements() {
		return qualifyElements;
	}

	public void setQualifyElements(boolean qualifyElements) {
		this.qualifyElements = qualifyElements;
	}

	public boolean isIncludeXsiType() {
		return includeXsiType;
	}

	public void setIncludeXsiType(boolean includeXsiType) {
		this.includeXsiType = includeXsiType;
	}

	public ObjectRefTable getObjectRefTable() {
		return objectRefTable;
	}

	public Map getNamespacePrefixMap() {
		return namespacePrefixMap;
	}

	public String getPrefixForUri(String uri) {
		return namespacePrefixMap.get(uri);
	}

	public String getNextRandomPrefix() {
		// Gives "ns0", then "ns1" and so on; the counter belongs to this context, so separate
		// contexts repeat the same prefixes.
		return "ns" + prefixCount++;
	}

	/**
	 * The FINAL_WRITE pass of SOAP encoding: writes each object referenced more than once as a
	 * top-level element, named by its type, that carries its id.
	 */
	public void writeMultiRefs(XMLOutputStream xmlos) throws SerializationException {
		phase = SerializationPhase.FINAL_WRITE;
		// Objects come out in the identity map's iteration order, which is unspecified.
		for (Map.Entry<Object, ObjectRefTable.Entry> e : objectRefTable.entrySet()) {
			ObjectRefTable.Entry entry = e.getValue();
			if (entry.getRefCnt() > 1) {
				// Reset before each object so every multi-reference starts as a top-level element,
				// whatever an earlier serializer left in the flag.
				inTopLevelElement = true;
				entry.getSerializer().serialize(e.getKey(), entry.getName(), xmlos, this);
			}
		}
	}
}
