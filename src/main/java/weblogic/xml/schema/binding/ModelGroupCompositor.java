package weblogic.xml.schema.binding;

/**
 * The model group of a type's elements.
 */
public enum ModelGroupCompositor {
	SEQUENCE, ALL, CHOICE
}
