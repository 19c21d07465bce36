package weblogic.xml.schema.binding;

import weblogic.xml.schema.binding.util.runtime.PropertyInfo;

/**
 * The properties of the type that a codec handles, by index.
 */
public interface CodecPropertyInfo {
	int getPropertyCount();

	PropertyInfo getPropertyInfo(int i);
}
