package weblogic.xml.schema.binding;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one deserialization: objects read under their ids and name validation.
 */
public class DeserializationContext {
	private static final Object NULL_OBJECT = new Object();

	private final Map<String, Object> references = new HashMap<>();
	private boolean validateNames = true;
	private Map currentPrefixToNamespaceMap;

	public Object getObjectFromReference(String id) {
		return references.get(id);
	}

	/** Stores the object read under the id; a null object is stored as a marker that resolveNullObject turns back. */
	public void storeObjectWithReference(String id, Object obj) {
		references.put(id, obj == null ? NULL_OBJECT : obj);
	}

	public Object resolveNullObject(Object obj) {
		return obj == NULL_OBJECT ? null : obj;
	}

	public boolean isValidateNames() {
		return validateNames;
	}

	public void setValidateNames(boolean validateNames) {
		this.validateNames = validateNames;
	}

	public void setCurrentPrefixToNamespaceMap(Map map) {
		currentPrefixToNamespaceMap = map;
	}
}
